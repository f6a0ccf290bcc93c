/*
 * Gives an ArrayList of PhonebookContact its own named type, adding nothing.
 */
package mobi.eldaren.models;

import java.util.ArrayList;

public class PhonebookContactList extends ArrayList<PhonebookContact> {

}

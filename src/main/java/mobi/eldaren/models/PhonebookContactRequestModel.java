/*
 * Gives an ArrayList of PhonebookContactBasic its own named type, adding nothing.
 */
package mobi.eldaren.models;

import java.util.ArrayList;

public class PhonebookContactRequestModel extends
		ArrayList<PhonebookContactBasic> {

}

/*
 * Holds a list of server strings in a single field.
 */
package mobi.eldaren.models;

import java.util.List;

public class SocketServersList {

	public List<String> servers;

}

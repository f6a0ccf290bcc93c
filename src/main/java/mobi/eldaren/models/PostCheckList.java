/*
 * Holds two lists of Long ids, named upped and wished.
 */
package mobi.eldaren.models;

import java.util.List;

public class PostCheckList {

	public List<Long>	upped;

	public List<Long>	wished;

}

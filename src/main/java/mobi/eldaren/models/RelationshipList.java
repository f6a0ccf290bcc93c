/*
 * A HashMap from Long keys to Relationship values, given its own named type.
 */
package mobi.eldaren.models;

import java.util.HashMap;

public class RelationshipList extends HashMap<Long, Relationship> {

}

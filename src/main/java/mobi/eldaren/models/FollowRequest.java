/*
 * Holds a follower, a status string and a pending flag under a numeric id. Equality and hashing
 * look only at that id.
 */
package mobi.eldaren.models;

public class FollowRequest {

	public long		id;
	public User		follower;
	public String	status;
	public boolean requestPending;
	
	 @Override
	    public boolean equals(Object o) {
	        // The exact class must match, so an instance of a subclass never equals a
	        // FollowRequest.
	        if (o == null || getClass() != o.getClass()) return false;

	        return id == ((FollowRequest)o).id;
	    }

    @Override
    public int hashCode() {
        int result = 18;

        // An id of 0 adds nothing, so every such request hashes to 9 * 18 = 162.
        result = 9 * result + (id != 0? Long.toString(id).hashCode() : 0);

        return result;

	}
}

/*
 * Plain data holder with two public fields and no behaviour.
 */
package mobi.eldaren.models;

/**
 * Socket payload of CHAT_ROOM_LEFT: the user who left the private chat room with this token.
 */
public class RoomUser {

	public String	roomToken;

	public User	user;

}

package mobi.eldaren.fragments;

public interface RoomNameFragmentDialog$RoomNameListener {
    /**
     * The name may be null or empty and is passed untrimmed.
     */
    void onSubmit(String str);
}

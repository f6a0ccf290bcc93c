package mobi.eldaren.fragments;

/**
 * Callbacks for ShareArchiveDialog rows; the dialog is dismissed right after each one.
 */
public interface ShareArchiveDialog$Listener {
    void shareArchive();

    void showTable();
}

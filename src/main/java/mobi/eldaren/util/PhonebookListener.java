/*
 * Callback pair telling the caller whether the phonebook upload succeeded or failed.
 */
package mobi.eldaren.util;

/**
 * Result of the phonebook upload that BaseActionBarActivity sends.
 */
public interface PhonebookListener {

    void onPhonebookUploaded();

    void onPhonebookFailed();
}

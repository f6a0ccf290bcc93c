package mobi.eldaren.fragments;

/**
 * takePhoto and selectFromGallery come from rows 0 and 1; cancelDialog comes from the cancel
 * listener.
 */
public interface TakePhotoDalog$TakePhotoListener {
    void cancelDialog();

    void selectFromGallery();

    void takePhoto();
}

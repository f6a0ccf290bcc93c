/*
 * Serves one fixed internal file to other apps through a content uri. openFile maps every uri to
 * that same file, while query, insert, delete and update do nothing and report no rows. getType
 * answers image/jpeg for any uri. Clients reach the provider through CONTENT_URI's authority.
 */
package mobi.eldaren;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;
import android.os.ParcelFileDescriptor;

import java.io.File;
import java.io.FileNotFoundException;

import mobi.eldaren.activities.BaseActionBarActivity;

/**
 * Lets the camera app write the photo into the app's internal files when there is no external
 * storage: every uri of this provider opens getFilesDir()/temp_photo.jpg, the file the crop step
 * then reads (BaseActionBarActivity.tempPhotoFile).
 */
public class InternalStorageContentProvider extends ContentProvider {

    public static final Uri CONTENT_URI = Uri.parse("content://mobi.eldaren.internal/");

    @Override
    public boolean onCreate() {
        // There is nothing to set up, and returning true tells the system the provider has loaded.
        return true;
    }

    /**
     * Read-write, created when missing. Mode "w" (or one with "t") empties the file first, so a
     * shorter new photo leaves nothing of the previous one.
     */
    @Override
    public ParcelFileDescriptor openFile(Uri uri, String mode) throws FileNotFoundException {
        File file = new File(getContext().getFilesDir(), BaseActionBarActivity.TEMP_PHOTO_FILE_NAME);
        int fileMode = ParcelFileDescriptor.MODE_READ_WRITE | ParcelFileDescriptor.MODE_CREATE;
        // For example, "w" and "wt" truncate the file while "rw" and "r" keep its bytes. Every
        // mode still gets read-write access with creation.
        if ("w".equals(mode) || mode.contains("t")) {
            fileMode |= ParcelFileDescriptor.MODE_TRUNCATE;
        }
        return ParcelFileDescriptor.open(file, fileMode);
    }

    @Override
    public String getType(Uri uri) {
        return "image/jpeg";
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        // There is no cursor, so callers that query this provider for a name or size get null.
        return null;
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        return null;
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        // Reports zero rows, and the photo file is never removed through the provider.
        return 0;
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        return 0;
    }
}

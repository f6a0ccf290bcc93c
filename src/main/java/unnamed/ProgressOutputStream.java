package unnamed;

import java.io.OutputStream;

/**
 * Adds only the task field; the task and stream also go to UploadOutputStream.
 */
class ProgressOutputStream extends UploadOutputStream {

    public ProgressOutputStream(UploadTask task1, OutputStream outputstream) {
        super(task1, outputstream);
        task = task1;
    }

    final UploadTask task;
}

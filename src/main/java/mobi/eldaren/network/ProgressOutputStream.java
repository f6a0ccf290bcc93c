/*
 * UploadOutputStream subclass that also keeps its own reference to the UploadTask it passes to
 * super.
 */
package mobi.eldaren.network;

import java.io.OutputStream;

class ProgressOutputStream extends UploadOutputStream {

    public ProgressOutputStream(UploadTask task, OutputStream outputstream) {
        super(task, outputstream);
        this.task = task;
    }

    final UploadTask task;
}

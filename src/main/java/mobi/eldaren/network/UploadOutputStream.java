/*
 * Wraps the output stream of an upload request body so that each write can also report progress
 * through the UploadService notification. UploadTask supplies the request, whose action decides
 * whether progress is shown, along with the service and the photo's length. The static
 * UploadService helpers return the builder, manager and id that every update reuses.
 */
package mobi.eldaren.network;

import java.io.FilterOutputStream;
import java.io.IOException;
import java.io.OutputStream;

import mobi.eldaren.models.UploadRequest;

/**
 * Request body stream of an upload that counts the bytes written. For a post (action 1) it shows
 * the upload notification on the first write and moves its progress bar as the photo goes out,
 * as the file stream of PublishPostTask does.
 */
class UploadOutputStream extends FilterOutputStream {

    private final UploadTask uploadTask;
    /**
     * A double so that the ratio in onWritten is computed in floating point rather than by integer
     * division.
     */
    private double bytesWritten;
    /**
     * Starts at -1 so the first counted write always posts an update, even at 0%.
     */
    private int lastPercent = -1;
    private boolean notificationShown;

    UploadOutputStream(UploadTask task, OutputStream out) {
        super(out);
        uploadTask = task;
    }

    @Override
    public void write(int oneByte) throws IOException {
        out.write(oneByte);
        onWritten(1);
    }

    @Override
    public void write(byte[] buffer, int offset, int count) throws IOException {
        // Passed on whole; FilterOutputStream would write byte by byte.
        out.write(buffer, offset, count);
        onWritten(count);
    }

    private void onWritten(int count) {
        // For any other action, bytes pass straight through with no counting and no notification.
        if (uploadTask.request.action != UploadRequest.ACTION_POST) {
            return;
        }
        UploadService service = uploadTask.service;
        if (!notificationShown) {
            notificationShown = true;
            UploadService.showNotification(service);
        }
        bytesWritten = bytesWritten + count;
        // The body also holds the text and the multipart headers, so it can pass the photo's
        // length (and a post without a photo has length 0); above 99 the bar turns indeterminate.
        double progress = (bytesWritten / uploadTask.fileLength) * 100D;
        // For example, with fileLength 200000, 50000 bytes written give progress 25.0 and percent
        // 25. At 199000 bytes, progress is 99.5, so percent is 99 and the bar turns indeterminate.
        int percent = (int) Math.min(progress, 100D);
        // The notification is updated only when the whole percentage changes.
        if (percent != lastPercent) {
            lastPercent = percent;
            // The maximum is fixed at 100 so that percent maps directly onto the bar.
            UploadService.getNotificationBuilder(service).setProgress(100, percent, progress > 99D);
            UploadService.getNotificationManager(service).notify(UploadService.getNotificationId(service),
                    UploadService.getNotificationBuilder(service).build());
        }
    }
}

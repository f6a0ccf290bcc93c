/*
 * Publishes a post for PublishPostService. In the background it sends the service's text, and the
 * image file when a path is set, as a multipart request, and turns a 201 reply into a Post.
 * Reading the image through ProgressFileInputStream updates the service's progress notification as
 * bytes are read. Back on the UI thread, notifyPublished broadcasts success or failure locally,
 * closes the file stream, deletes the image file, cancels the notification and stops the service.
 */
package mobi.eldaren.network;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.text.TextUtils;

import com.google.gson.Gson;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.Charset;

import mobi.eldaren.TerenApp;
import mobi.eldaren.models.Post;

import org.apache.commons.io.IOUtils;
import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.mime.HttpMultipartMode;
import org.apache.http.entity.mime.MultipartEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.entity.mime.content.StringBody;
import org.apache.http.entity.mime.content.InputStreamBody;

public class PublishPostTask extends AsyncTask<Void, Void, Post> {

    /**
     * Status of the response, kept for the failure broadcast; it stays 0 when no response arrived.
     */
    private int statusCode;
    /**
     * Kept so notifyPublished can close the image stream after the upload; it is null when no path
     * was set.
     */
    private FileInputStream fileStream;

    public PublishPostTask(PublishPostService service) {
        this.service = service;
    }


    @Override
    protected void onPreExecute() {
        super.onPreExecute();

        // Shown on the UI thread before the upload starts; publishPost shows it again from the
        // background thread.
        PublishPostService.showNotification(service);
    }

    @Override
    protected Post doInBackground(Void... path) {
        return publishPost(path);
    }

    @Override
    protected void onPostExecute(Post post) {
        notifyPublished(post);
    }

    protected Post publishPost(Void... path) {
        HttpClient client = new DefaultHttpClient();
        try {
            PublishPostService.showNotification(service);

            // The base URL comes from a system property, with a default used when the property is
            // unset.
            HttpPost post = new HttpPost(System.getProperty("eldaren.backend", "https://api.app.example/") + "posts/create");

            post.addHeader("session-id", TerenApp.getApp().getToken());
            post.addHeader("api-version", "1");
            // This boundary must match the one given to the MultipartEntity below, because the
            // body's parts are separated by it.
            post.addHeader("Content-Type", "multipart/form-data;boundary=uB74BhUr3HBQzL8vAPHZOCIF8WjzMN6Z6");

            MultipartEntity entity = new MultipartEntity(HttpMultipartMode.BROWSER_COMPATIBLE, "uB74BhUr3HBQzL8vAPHZOCIF8WjzMN6Z6", Charset.forName("UTF-8"));

            if (!TextUtils.isEmpty(PublishPostService.getPath(service))) {
                File file = new File(PublishPostService.getPath(service));
                // The length is read once and serves both as the progress denominator and as the
                // part's declared length.
                final long contentLength = file.length();
                // stream that reports upload progress to the notification
                fileStream = new ProgressFileInputStream(this, file, contentLength);
                // A plain InputStreamBody reports an unknown length (-1); this subclass reports
                // the file size instead.
                KnownLengthInputStreamBody body = new KnownLengthInputStreamBody(this, fileStream, "image/jpeg", "photo", contentLength);
                entity.addPart("photo", body);
            }

            entity.addPart("text", new StringBody(PublishPostService.getText(service), Charset.forName("UTF-8")));

            post.setEntity(entity);

            HttpResponse response = client.execute(post);

            statusCode = response.getStatusLine().getStatusCode();

            HttpEntity httpEntity = response.getEntity();

            // Only 201 is parsed into a Post. Any other status, or any exception below, ends in
            // null, which notifyPublished treats as failure.
            if (statusCode == 201) {
                String postString = IOUtils.toString(httpEntity.getContent());
                return new Gson().fromJson(postString, Post.class);
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            // Closes this client's connection whether or not the body was read.
            client.getConnectionManager().shutdown();
        }
        return null;
    }

    protected void notifyPublished(Post post) {
        super.onPostExecute(post);

        Intent intent = new Intent("mobi.eldaren.postBroadcast");
        Bundle extras = new Bundle();
        // A null post means failure, so the broadcast then carries the status code instead of the
        // post and the share flag.
        if (post != null) {
            extras.putParcelable("post", post);
            extras.putBoolean("share", PublishPostService.isShare(service));
            extras.putString("action", "mobi.eldaren.postPublished");
        } else {
            extras.putString("action", "mobi.eldaren.postPublishedFailed");
            extras.putInt("status", statusCode);
        }
        intent.putExtras(extras);
        // A local broadcast, so only receivers registered inside this app's process receive it.
        LocalBroadcastManager.getInstance(service).sendBroadcast(intent);

        try {
            if (fileStream != null) {
                fileStream.close();
            }
        } catch (IOException e) {
            e.printStackTrace();
        }

        // The image file is deleted whether or not the upload succeeded.
        if (!TextUtils.isEmpty(PublishPostService.getPath(service))) {
            PublishPostService.deleteFile(service, PublishPostService.getPath(service));
        }

        PublishPostService.getNotificationManager(service).cancel(PublishPostService.getNotificationId(service));

        // Stops the service once this task has finished.
        service.stopSelf();
    }

    final PublishPostService service;

    /**
     * FileInputStream that updates the service's notification progress each time read(byte[]) is
     * called.
     */
    static final class ProgressFileInputStream extends FileInputStream {

        final PublishPostTask task;
        final long contentLength;

        ProgressFileInputStream(PublishPostTask task, File file, long contentLength)
            throws FileNotFoundException {

            super(file);

            this.task = task;
            this.contentLength = contentLength;
        }
        /**
         * Running total, held as a double so the division below keeps fractions.
         */
        double bytesRead;

        public int read(byte buffer[])
            throws IOException {

            int readCount = super.read(buffer);
            bytesRead = bytesRead + readCount;
            // Percent read: 500,000 of 2,000,000 bytes gives 25.0, shown as 25 of 100. Above 99
            // the bar switches to indeterminate.
            double progress = (bytesRead / contentLength) * 100D;
            PublishPostService.getNotificationBuilder(task.service).setProgress(100, (int)progress, progress > 99D);
            PublishPostService.getNotificationManager(task.service).notify(PublishPostService.getNotificationId(task.service), PublishPostService.getNotificationBuilder(task.service).build());
            return readCount;
        }

        /**
         * This overload forwards without touching the progress, so progress is updated only
         * through read(byte[]).
         */
        public int read(byte buffer[], int offset, int count)
            throws IOException {
            return super.read(buffer, offset, count);
        }

    }

    /**
     * InputStreamBody that reports the length it was given instead of an unknown length.
     */
    static final class KnownLengthInputStreamBody extends InputStreamBody {

        final PublishPostTask task;
        final long contentLength;

        KnownLengthInputStreamBody(PublishPostTask task, InputStream inputstream, String mimeType, String fileName, long contentLength) {
            super(inputstream, mimeType, fileName);
            this.task = task;
            this.contentLength = contentLength;
        }

        public long getContentLength() {
            return contentLength;
        }
    }
}

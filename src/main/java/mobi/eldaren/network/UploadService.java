/*
 * Runs as a started service that turns each start intent into an UploadRequest (action, message
 * text, image path, share and notify flags) and runs it on a new UploadTask. It keeps an ongoing
 * notification keyed by a hash of the text or path; other code can show, fetch and update it
 * through the static accessors. Other code can also cancel the latest task or delete a local file.
 * Binding is refused, so only start commands drive the service.
 */
package mobi.eldaren.network;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.IBinder;
import android.support.v4.app.NotificationCompat;

import java.io.File;
import java.net.URI;

import mobi.eldaren.R;
import mobi.eldaren.models.UploadRequest;

public class UploadService extends Service {

    private NotificationManager notificationManager;
    private NotificationCompat.Builder notificationBuilder;

    /**
     * Only the most recent task is kept, because each start replaces it, so cancelUpload can reach
     * only the latest one.
     */
    private UploadTask uploadTask;

    /**
     * Taken from the message hash, or else from the image path hash. If an intent has neither, the
     * value from the previous start command remains, which is 0 on the first start.
     */
    private int notificationId;

    @Override
    public void onCreate() {
        super.onCreate();

        notificationManager = (NotificationManager) getApplicationContext().getSystemService(Context.NOTIFICATION_SERVICE);
    }

    @Override
    public IBinder onBind(Intent intent) {
        // Throwing here makes any bind attempt fail.
        throw new UnsupportedOperationException("Not yet implemented");
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {

        if(intent != null) {
            try {
                UploadRequest request = new UploadRequest();
                // A missing action defaults to 0.
                request.setAction(intent.getIntExtra("action", 0));

                if (intent.getStringExtra("text") != null) {
                    request.message = intent.getStringExtra("text");
                    notificationId = request.message.hashCode();
                }
                if (intent.getStringExtra("path") != null) {
                    String path = intent.getStringExtra("path");
                    if (path.toLowerCase().startsWith("file://")) {
                        File f = new File(URI.create(path));
                        path = f.getAbsolutePath();
                    }
                    request.imgPath = path;
                    // The path hash is used only when there is no message, so the text decides the
                    // notification slot when both are present.
                    if (request.message == null) {
                        notificationId = request.imgPath.hashCode();
                    }
                }

                request.share = intent.getBooleanExtra("share", false);
                request.notify = intent.getBooleanExtra("notify", false);

                // Any exception while reading the intent, such as one from a malformed URI, is
                // logged by the catch below and no upload starts.
                this.doUpload(request);
            }catch (Exception ex) {
                ex.printStackTrace();
            }
        }

        // Returns the platform's default start mode.
        return super.onStartCommand(intent, flags, startId);
    }

    public void doUpload(UploadRequest req) {
        uploadTask = new UploadTask(this);
        uploadTask.execute(req);
    }

    public void cancelUpload(){
        if (uploadTask != null){
            // Passing true allows a running task to be interrupted. Nothing happens if no upload
            // was ever started.
            uploadTask.cancel(true);
        }
    }

    private void showNotification() {
        PendingIntent resultPendingIntent = PendingIntent.getActivity(
                this,
                0,
                new Intent(),
                PendingIntent.FLAG_UPDATE_CURRENT
        );

        // Kept in a field so other code can get the builder through getNotificationBuilder and
        // update the same notification later.
        notificationBuilder = new NotificationCompat.Builder(this)
                .setAutoCancel(false)
                .setContentTitle(getString(R.string.notification_title))
                .setContentText(getString(R.string.notification_publishing_post))
                .setTicker(getString(R.string.notification_publishing_post))
                .setWhen(System.currentTimeMillis())
                .setSmallIcon(R.drawable.notification)
                .setContentIntent(resultPendingIntent);

        Notification notification = notificationBuilder.build();
        // Keep the notification from being cleared by the user
        notification.flags |= Notification.FLAG_NO_CLEAR;

        // Reposting under the same id replaces the earlier notification.
        notificationManager.notify(notificationId, notification);
    }

    /**
     * Returns null until showNotification has been called.
     */
    public static NotificationCompat.Builder getNotificationBuilder(UploadService service) {
        return service.notificationBuilder;
    }

    public static NotificationManager getNotificationManager(UploadService service) {
        return service.notificationManager;
    }

    public static int getNotificationId(UploadService service) {
        return service.notificationId;
    }

    public static void showNotification(UploadService service) {
        service.showNotification();
    }

    /**
     * A failed delete is ignored, and exceptions are only logged.
     */
    private void deleteLocalFile(String path) {
        try {
            File file = new File(path);
            file.delete();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static void deleteFile(UploadService service, String path) {
        service.deleteLocalFile(path);
    }

}

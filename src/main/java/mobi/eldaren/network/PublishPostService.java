/*
 * Runs as a started Android service. Each start reads a post's text, an optional file path and a
 * share flag from the intent, stores them in fields, and executes a new PublishPostTask that is
 * given this service. Any holder of the service reads those fields and the notification objects
 * through the static accessors, and can call showNotification and deleteFile.
 * getNotificationBuilder returns null until showNotification has run. State lives on the one
 * service instance, so each start command overwrites the values an earlier start stored.
 */
package mobi.eldaren.network;

import android.annotation.SuppressLint;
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

@SuppressLint("DefaultLocale")
public class PublishPostService  extends Service {

    private NotificationManager notificationManager;
    private NotificationCompat.Builder notificationBuilder;

    /**
     * Comes from the hash of the post text, so two posts with equal text share one notification
     * slot and the later replaces the earlier.
     */
    private int notificationId;

    private String text;
    private String filePath;
    private boolean share;

    @Override
    public void onCreate() {
        super.onCreate();

        notificationManager = (NotificationManager) getApplicationContext().getSystemService(Context.NOTIFICATION_SERVICE);
    }

    @Override
    public IBinder onBind(Intent intent) {
        // Returning null means clients cannot bind; the service is only started.
        return null;
    }

    @Override
    @SuppressLint("DefaultLocale")
    public int onStartCommand(Intent intent, int flags, int startId) {
        if(intent != null) {
            try {
                this.text = intent.getStringExtra("text");

                // If the "text" extra is missing, hashCode throws, the catch below logs it, and no
                // task is started. For example, text "hi" gives 104*31+105 = 3329.
                notificationId = text.hashCode();

                this.filePath = intent.getStringExtra("path");
                if (filePath != null && filePath.toLowerCase().startsWith("file://")) {
                    File f = new File(URI.create(filePath));
                    filePath = f.getAbsolutePath();
                }

                this.share = intent.getBooleanExtra("share", false);

                // The task receives this service, and the fields above are set before execute is
                // called.
                PublishPostTask task = new PublishPostTask(this);
                task.execute();
            }catch (Exception ex) {
                ex.printStackTrace();
            }
        }

        // Returns the platform's default start mode; nothing here stops the service.
        return super.onStartCommand(intent, flags, startId);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    public static void showNotification(PublishPostService service) {
        service.showNotification();
    }

    private void showNotification() {
        // Tapping the notification fires an empty Intent. Request code 0 with FLAG_UPDATE_CURRENT
        // reuses one PendingIntent across calls.
        PendingIntent resultPendingIntent = PendingIntent.getActivity(
                this,
                0,
                new Intent(),
                PendingIntent.FLAG_UPDATE_CURRENT
        );

        // The builder is kept in a field so other code can get it through getNotificationBuilder
        // and update the same notification.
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
        // Posting under notificationId replaces any notification already shown with that id.
        notificationManager.notify(notificationId, notification);
    }

    /**
     * Returns null until showNotification has run on this service.
     */
    public static NotificationCompat.Builder getNotificationBuilder(PublishPostService service) {
        return service.notificationBuilder;
    }

    public static NotificationManager getNotificationManager(PublishPostService service) {
        return service.notificationManager;
    }

    public static int getNotificationId(PublishPostService service) {
        return service.notificationId;
    }

    public static String getText(PublishPostService service) {
        return service.text;
    }

    public static String getPath(PublishPostService service) {
        return service.filePath;
    }

    public static boolean isShare(PublishPostService service) {
        return service.share;
    }

    /**
     * The boolean from File.delete is ignored, so a file that cannot be removed stays without
     * notice. Exceptions, such as one from a null path, are only logged.
     */
    private void deleteLocalFile(String path) {
        try {
            File file = new File(path);
            file.delete();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static void deleteFile(PublishPostService service, String path) {
        service.deleteLocalFile(path);
    }
}

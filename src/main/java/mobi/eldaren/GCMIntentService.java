/*
 * Receives push messages and registration callbacks from the GCM client library and turns them
 * into local broadcasts, status-bar notifications and stored registration state. onMessage reads
 * the action, target and message extras. Joker updates are saved and broadcast; winner, chat room,
 * event start and direct message pushes are broadcast to the running app once it is initialized;
 * other pushes become notifications. The static service counter is shared by all branches and
 * supplies each notification id. onRegistered and onUnregistered keep the registration id in
 * TerenApp and GCMHelper in step and announce each change with GCM_REGISTERED or GCM_UNREGISTERED.
 */
package mobi.eldaren;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.support.v4.app.NotificationCompat;
import android.support.v4.content.LocalBroadcastManager;

import com.google.android.gcm.GCMBaseIntentService;

import mobi.eldaren.activities.NotifyActivity;
import mobi.eldaren.gcm.GCMHelper;
import mobi.eldaren.gcm.NTFManager;
import mobi.eldaren.models.JokerStats;
import mobi.eldaren.models.User;
import mobi.eldaren.network.Api;
import mobi.eldaren.network.RequestListener;
import mobi.eldaren.network.TerenError;

public class GCMIntentService extends GCMBaseIntentService {

	/**
	 * Incremented by each branch that broadcasts or builds a notification, and passed as the
	 * notification id, so a new notification never replaces an earlier one. Being static, it
	 * restarts at 0 only when the process restarts.
	 */
	public static int service = 0;

	public GCMIntentService() {
		super(Const.SENDER_ID);
	}

	@Override
	protected void onError(Context context, String msg) {

	}

	@Override
	protected void onMessage(Context context, Intent intent) {
        final String intentAction = intent.getAction();
        try {

            // Only the RECEIVE action is handled; an intent with any other action passes through
            // with no effect.
            if ("com.google.android.c2dm.intent.RECEIVE".equals(intentAction)) {
                String message = intent.getStringExtra("message");
                String action = intent.getStringExtra("action");
                String target = intent.getStringExtra("target");
                PendingIntent pi = null;
                boolean createPending = true;
                LocalBroadcastManager broadcastManager;
                Intent i = null;

                // If the user is not registered or the app is not initialized, an
                // ENGAGEMENT_ACTION push skips this branch. When it has a message and the user is
                // registered, it falls to the last else below and becomes a NotifyActivity
                // notification.
                if ("ENGAGEMENT_ACTION".equalsIgnoreCase(action) && TerenApp.getApp().isRegistrationCompleted() && TerenApp.getApp().isInit()) {
                    String startPoints = intent.getStringExtra("privilegedStartPoints");
                    String jokerPoints = intent.getStringExtra("currentJokerPoints");
                    String jokers = intent.getStringExtra("jokers");
                    // All three extras must be present. A value that Long.parseLong rejects throws
                    // before setJokerStats, so the stats are not stored and no broadcast is sent.
                    if (startPoints != null && jokerPoints != null && jokers != null) {
                        try {
                            JokerStats jokerStats = new JokerStats(Long.parseLong(startPoints), Long.parseLong(jokerPoints), Long.parseLong(jokers));
                            TerenApp.getApp().setJokerStats(jokerStats);

                            i = new Intent(Const.JOKER_RECEIVER);
                            broadcastManager = LocalBroadcastManager.getInstance(context);
                            broadcastManager.sendBroadcast(i);

                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                } else if (message != null && TerenApp.getApp().isRegistrationCompleted()) {

                    // EVENT_WINNER, CHAT_ROOM_JOINED, EVENT_START, DIRECT_MESSAGE and BANNED_USER
                    // fall through the same way: while isInit is false, they reach the last else
                    // and are shown as notifications instead of being broadcast.
                    if ("EVENT_WINNER".equals(action) && TerenApp.getApp().isInit()) {

                        i = new Intent(Const.WINNER_RECEIVER);
                        i.putExtra("event_id", target);
                        broadcastManager = LocalBroadcastManager.getInstance(context);
                        broadcastManager.sendBroadcast(i);
                        // The running app handles this push itself, so no notification is built.
                        createPending = false;

                    } else if ("CHAT_ROOM_JOINED".equals(action) && TerenApp.getApp().isInit()) {
                        service++;
                        i = new Intent(Const.CHAT_ROOM_RECEIVER);
                        i.putExtra("target", target);
                        i.putExtra("message", message);
                        i.putExtra("service", service);
                        broadcastManager = LocalBroadcastManager.getInstance(context);
                        broadcastManager.sendBroadcast(i);
                        createPending = false;

                    } else if ("EVENT_START".equals(action) && TerenApp.getApp().isInit()) {
                        service++;
                        i = new Intent(Const.EVENT_START_RECEIVER);
                        i.putExtra("target", target);
                        i.putExtra("message", message);
                        i.putExtra("service", service);
                        broadcastManager = LocalBroadcastManager.getInstance(context);
                        broadcastManager.sendBroadcast(i);
                        createPending = false;

                    } else if ("DIRECT_MESSAGE".equals(action) && TerenApp.getApp().isInit()) {
                        service++;
                        i = new Intent(Const.DM_RECEIVER);
                        i.putExtra("target", target);
                        i.putExtra("message", message);
                        i.putExtra("service", service);
                        broadcastManager = LocalBroadcastManager.getInstance(context);
                        broadcastManager.sendBroadcast(i);
                        createPending = false;

                    } else if ("APP_UPDATE".equals(action)) {
                        // With request code 0 and no flags, getActivity hands back an existing
                        // matching PendingIntent, which keeps its old extras.
                        i = NTFManager.getNTFManager().getIntent(action, target, getBaseContext());
                        pi = PendingIntent.getActivity(getBaseContext(), 0, i, 0);
                        service++;
                    } else if ("BANNED_USER".equals(action) && TerenApp.getApp().isInit()) {
                        i = new Intent();
                        pi = PendingIntent.getActivity(getApplicationContext(), 0, i, PendingIntent.FLAG_UPDATE_CURRENT);
                        service++;
                    } else {

                        i = new Intent(context, NotifyActivity.class);
                        i.putExtra("action", action);
                        i.putExtra("target", target);
                        // PendingIntent matching ignores extras but compares the action, so the
                        // counter, target and action are folded into it to keep each
                        // notification's intent distinct. For example, service 3, target "42" and
                        // action "X" give "342X", and a null target is written as "null".
                        i.setAction(service + target + action);
                        i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
                        pi = PendingIntent.getActivity(getBaseContext(), 0, i, 0);
                    }

                    if (createPending) {
                        // Reached only from the APP_UPDATE, BANNED_USER and fallback branches,
                        // each of which sets pi.
                        String title = context.getString(R.string.app_name);

                        NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
                        // The light blinks the ARGB color 0xFFDC1F22 for 1000 ms on and 1000 ms
                        // off, and BigTextStyle shows the full message when the notification is
                        // expanded.
                        Notification notification = new NotificationCompat.Builder(this).setContentTitle(title)
                                .setContentText(message)
                                .setStyle(new NotificationCompat.BigTextStyle().bigText(message))
                                .setTicker(message)
                                .setWhen(System.currentTimeMillis())
                                .setSmallIcon(R.drawable.icon_notify)
                                .setLights(0xFFDC1F22, 1000, 1000)
                                .setContentIntent(pi)
                                .build();

                        // Remove the notification on click
                        notification.flags |= Notification.FLAG_AUTO_CANCEL;
                        notification.defaults |= Notification.DEFAULT_VIBRATE;

                        // Sound stays on unless the SOUND preference was stored as false.
                        // TerenApp.setUser(null) removes that key, so sound comes back on after
                        // logout.
                        if (TerenApp.getApp().getPrefs().getBoolean(PrefsKey.SOUND, true))
                            notification.defaults |= Notification.DEFAULT_SOUND;

                        service++;
                        notificationManager.notify(service, notification);
                    }
                }
            }
        } catch (Throwable t) {
            // Every failure inside the try is only printed, so a malformed push does not stop the
            // service.
            t.printStackTrace();
        }

	}

	@Override
	protected void onRegistered(final Context context, final String registrationId) {

        // For a registered, logged-in user, the new id is first sent to the server; it is stored
        // locally and announced only after that request succeeds.
        if (TerenApp.getApp().isRegistrationCompleted() && TerenApp.getApp().getCurrentUser() != null) {
            Api.getInstance().updateProfile(TerenApp.getApp().getCurrentUser(), registrationId, new RequestListener() {
                @Override
                public void onRequestSuccess(Object data) {
                    onProfileUpdated((User) data);
                }

                // The returned user is not used; only the registration id is stored.
                public void onProfileUpdated(User user) {
                    TerenApp.getApp().setAppToken(registrationId);
                    GCMHelper.storeRegistrationId(context, registrationId);
                    Intent i = new Intent(Const.GCM_REGISTERED);
                    LocalBroadcastManager broadcastManager = LocalBroadcastManager.getInstance(GCMIntentService.this);
                    broadcastManager.sendBroadcast(i);
                }

                @Override
                public void onRequestFailure(TerenError error) {
                    // A 401 clears the stored id; any other failure leaves the previously stored
                    // id in place.
                    if (error.getStatusCode() == 401) {
                        TerenApp.getApp().setAppToken(null);
                        GCMHelper.clearRegistrationId(context);
                    }
                }
            });
        } else {
            // Without a completed registration there is no profile to update, so the id is stored
            // and announced at once.
            TerenApp.getApp().setAppToken(registrationId);
            GCMHelper.storeRegistrationId(context, registrationId);
            Intent i = new Intent(Const.GCM_REGISTERED);
            LocalBroadcastManager broadcastManager = LocalBroadcastManager.getInstance(this);
            broadcastManager.sendBroadcast(i);
        }
    }

	@Override
	protected void onUnregistered(Context context, String registrationId) {
        TerenApp.getApp().setAppToken(null);
		GCMHelper.clearRegistrationId(context);
        Intent i = new Intent(Const.GCM_UNREGISTERED);
        LocalBroadcastManager broadcastManager = LocalBroadcastManager.getInstance(this);
        broadcastManager.sendBroadcast(i);
	}
}

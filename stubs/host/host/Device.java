/*
 * Stands in for the parts of a phone that Robolectric, the app's host here, does not play by itself:
 * it runs the services the app starts, lets the main looper run until a screen settles, and reads
 * or photographs what is on screen. Used by the tests and by the start command (AppStart).
 */
package host;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Service;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.os.Looper;
import android.provider.Settings;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import android.support.v4.content.LocalBroadcastManager;

import com.nineoldandroids.animation.ValueAnimator;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.util.ReflectionHelpers;

import java.io.FileOutputStream;
import java.io.IOException;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import backend.BackendServer;
import mobi.eldaren.TerenApp;
import mobi.eldaren.gcm.GCMHelper;
import mobi.eldaren.models.User;

public final class Device {

    private Device() {
    }

    /** Drops what an earlier test's screens left in the app's process: local receivers and running animations. */
    public static void forgetEarlierTests() {
        ReflectionHelpers.setStaticField(LocalBroadcastManager.class, "mInstance", null);
        ValueAnimator.clearAllAnimations();
    }

    /** Runs the main looper and the started services until the condition holds; false after the timeout. */
    public static boolean runUntil(BooleanSupplier condition, long timeoutMs) {
        return runUntil(condition, timeoutMs, Duration.ZERO);
    }

    /**
     * As above, the phone's clock moving on by the step each round, about as fast as the wall clock,
     * so that its timers, ticks and animations run as time passes.
     */
    public static boolean runUntil(BooleanSupplier condition, long timeoutMs, Duration step) {
        long end = System.currentTimeMillis() + timeoutMs;
        while (true) {
            shadowOf(Looper.getMainLooper()).idleFor(step);
            runStartedServices();
            if (condition.getAsBoolean()) {
                return true;
            }
            if (System.currentTimeMillis() > end) {
                return false;
            }
            try {
                Thread.sleep(Math.max(10, step.toMillis()));
            } catch (InterruptedException e) {
                return false;
            }
        }
    }

    /** Runs the main looper for a while, so that answers in flight arrive and the screen settles. */
    public static void settle(long ms) {
        runUntil(() -> false, ms);
    }

    /** Starts each service the app asked for, as the system would, and hands it its intent. */
    @SuppressWarnings("unchecked")
    public static void runStartedServices() {
        Intent intent;
        while ((intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService()) != null) {
            try {
                Class<? extends Service> cls = (Class<? extends Service>) Class.forName(intent.getComponent().getClassName());
                Robolectric.buildService(cls, intent).create().startCommand(0, 1);
            } catch (ClassNotFoundException e) {
                throw new IllegalStateException(e);
            }
        }
    }

    /** Starts the activity the launcher would start, or the one the intent names, on a phone with a device id. */
    public static ActivityController<Activity> launch(Intent intent) {
        Settings.Secure.putString(RuntimeEnvironment.getApplication().getContentResolver(), Settings.Secure.ANDROID_ID, "5e7a1c0ffee0d1d0");
        if (intent == null) {
            intent = RuntimeEnvironment.getApplication().getPackageManager()
                    .getLaunchIntentForPackage(RuntimeEnvironment.getApplication().getPackageName());
        }
        try {
            @SuppressWarnings("unchecked")
            Class<Activity> cls = (Class<Activity>) Class.forName(intent.getComponent().getClassName());
            return Robolectric.buildActivity(cls, intent).setup();
        } catch (ClassNotFoundException e) {
            throw new IllegalStateException(e);
        }
    }

    /** Leaves the app as an earlier activation left it: the push registration, the session token and profile stored. */
    public static void signIn(long userId, String name) {
        GCMHelper.storeRegistrationId(TerenApp.getApp(), "registration-" + userId);
        User user = new User();
        user.id = userId;
        user.name = name;
        user.role = "USER";
        TerenApp.getApp().setToken(BackendServer.start().sessionFor(userId));
        TerenApp.getApp().setUser(user);
    }

    /** The activity now on top: the given one, or the last one the app started since, created and shown. */
    public static Activity onTop(Activity from) {
        Activity top = from;
        Intent next;
        while ((next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null) {
            top = launch(next).get();
        }
        return top;
    }

    /** The texts of the TextViews (buttons included) on screen under the view, in layout order. */
    public static List<String> visibleTexts(View view) {
        List<String> texts = new ArrayList<String>();
        collect(view, texts);
        return texts;
    }

    private static void collect(View view, List<String> texts) {
        if (view.getVisibility() != View.VISIBLE || !view.getGlobalVisibleRect(new Rect())) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            texts.add(((TextView) view).getText().toString());
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                collect(group.getChildAt(i), texts);
            }
        }
    }

    /** Draws the activity's window into a PNG file. */
    public static void screenshot(Activity activity, String path) throws IOException {
        View decor = activity.getWindow().getDecorView();
        Bitmap bitmap = Bitmap.createBitmap(decor.getWidth(), decor.getHeight(), Bitmap.Config.ARGB_8888);
        decor.draw(new Canvas(bitmap));
        try (FileOutputStream out = new FileOutputStream(path)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }
}

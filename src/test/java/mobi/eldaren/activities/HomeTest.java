package mobi.eldaren.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ListView;

import com.google.gson.JsonParser;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.util.ArrayList;
import java.util.List;

import backend.BackendServer;
import host.AppRunner;
import host.Device;
import mobi.eldaren.R;
import mobi.eldaren.TerenApp;

/** Home: the feed tabs under the match strip, the drawer, the version check. */
@RunWith(AppRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class HomeTest {

    private final BackendServer server = BackendServer.start();
    private long me;

    @Before
    public void setUp() {
        server.reset();
        me = server.createUser("Ana", "381641234567", true);
    }

    static Activity openHome(long me) {
        Device.signIn(me, "Ana");
        Activity home = Device.launch(new Intent(TerenApp.getApp(), HomeActivity.class)).get();
        Device.settle(1500);
        return home;
    }

    static List<String> texts(Activity activity) {
        return Device.visibleTexts(activity.getWindow().getDecorView());
    }

    /** The next screen the app asked for (not started, so other areas' screens need not run). */
    static Intent started() {
        return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
    }

    @Test
    public void homeShowsTheFeedTabsAndTheMatchStripAndATapOpensTheMatch() throws Exception {
        long match = server.createEvent("Partizan", "Zvezda", "Stadion JNA", System.currentTimeMillis() + 3600000, "DEFAULT");
        Activity home = openHome(me);

        List<String> texts = texts(home);
        assertTrue(texts.containsAll(List.of("Partizan", "Zvezda", "Početna", "Teme", "Popularno", "Aktivnosti")));
        Device.screenshot(home, "target/home.png");

        ViewPager events = (ViewPager) home.findViewById(R.id.events_pager);
        events.getChildAt(0).performClick();
        Intent next = started();
        assertEquals(MatchActivity.class.getName(), next.getComponent().getClassName());
        assertEquals(match, next.getLongExtra("matchId", 0));
    }
}

package mobi.eldaren.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Resources;
import android.support.v4.view.ViewPager;
import android.widget.Button;

import com.viewpagerindicator.CirclePageIndicator;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.util.ReflectionHelpers;

import java.util.List;

import host.AppRunner;
import host.Device;
import mobi.eldaren.R;
import mobi.eldaren.TerenApp;
import mobi.eldaren.gcm.GCMHelper;

/** The first start: the splash gets a push registration id and routes to the welcome screen. */
@RunWith(AppRunner.class)
public class StartTest {

    @Test
    public void firstStartRegistersForPushAndOpensWelcome() {
        Activity splash = Device.launch(null).get();
        assertTrue(splash instanceof MainActivity);

        Activity[] top = {splash};
        assertTrue(Device.runUntil(() -> (top[0] = Device.onTop(top[0])) instanceof WelcomeActivity, 10000));

        String regId = GCMHelper.getRegistrationId(splash);
        assertFalse(regId.isEmpty());
        assertEquals(regId, TerenApp.getApp().getAppToken());
        assertTrue(splash.isFinishing());
    }

    @Test
    public void introPagesShowTheirTextsAndButtonsWaitForTheRegistrationId() {
        Activity welcome = Device.launch(new Intent(TerenApp.getApp(), WelcomeActivity.class)).get();
        ViewPager pager = (ViewPager) welcome.findViewById(R.id.welcome_pager);
        CirclePageIndicator indicator = (CirclePageIndicator) welcome.findViewById(R.id.welcome_pager_title);
        Button register = (Button) welcome.findViewById(R.id.register_btn);
        Button skip = (Button) welcome.findViewById(R.id.skip_register_btn);
        assertFalse(register.isEnabled());
        assertFalse(skip.isEnabled());

        Resources res = welcome.getResources();
        String[] titles = res.getStringArray(R.array.welcome_titles);
        String[] subtitles = res.getStringArray(R.array.welcome_subtitles);
        String[] descriptions = res.getStringArray(R.array.welcome_descriptions);
        for (int page = 0; page < 3; page++) {
            pager.setCurrentItem(page, false);
            Device.settle(50);
            List<String> texts = Device.visibleTexts(welcome.getWindow().getDecorView());
            assertEquals(List.of(titles[page], subtitles[page], descriptions[page]), texts.subList(0, 3));
            assertEquals(page, (int) ReflectionHelpers.getField(indicator, "mCurrentPage"));
        }

        assertTrue(Device.runUntil(register::isEnabled, 10000));
        assertTrue(skip.isEnabled());
    }
}

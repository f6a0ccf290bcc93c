/*
 * The start command (see README): brings up the backend stand-in, starts the app as its users start
 * it - the launcher's activity, or the intent given in -Dstart="Activity key=value ..." - on
 * Robolectric, lets the looper run until the screen settles, prints the activity on screen with its
 * visible texts and writes a PNG of it to target/screen.png.
 * Extras: key=text, key=int:5, key=long:5, key=bool:true, key=uri:content://...; @action=... and
 * @type=... set the intent's action and MIME type.
 */
package host;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.net.Uri;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

@RunWith(AppRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppStart {

    @Test
    public void start() throws Exception {
        Activity top = Device.launch(intent(System.getProperty("start", "").trim())).get();
        for (int i = 0; i < 6; i++) {
            Device.settle(1500);
            Activity next = Device.onTop(top);
            if (next == top) {
                break;
            }
            top = next;
        }
        System.out.println("On screen: " + top.getClass().getName());
        for (String text : Device.visibleTexts(top.getWindow().getDecorView())) {
            System.out.println("  " + text);
        }
        Device.screenshot(top, "target/screen.png");
        System.out.println("Picture: target/screen.png");
    }

    private static Intent intent(String spec) {
        if (spec.isEmpty()) {
            return null;
        }
        String[] words = spec.split("\\s+");
        String name = words[0].contains(".") ? words[0] : "mobi.eldaren.activities." + words[0];
        Intent intent = new Intent().setComponent(new ComponentName(RuntimeEnvironment.getApplication(), name));
        for (int i = 1; i < words.length; i++) {
            String key = words[i].substring(0, words[i].indexOf('='));
            String value = words[i].substring(words[i].indexOf('=') + 1);
            if (key.equals("@action")) {
                intent.setAction(value);
            } else if (key.equals("@type")) {
                intent.setType(value);
            } else if (value.startsWith("int:")) {
                intent.putExtra(key, Integer.parseInt(value.substring(4)));
            } else if (value.startsWith("long:")) {
                intent.putExtra(key, Long.parseLong(value.substring(5)));
            } else if (value.startsWith("bool:")) {
                intent.putExtra(key, Boolean.parseBoolean(value.substring(5)));
            } else if (value.startsWith("uri:")) {
                intent.putExtra(key, Uri.parse(value.substring(4)));
            } else {
                intent.putExtra(key, value);
            }
        }
        return intent;
    }
}

/*
 * Checks crash reporting end to end. The test puts its own catch-all handler in place, launches
 * the app so the kit chains onto it, and throws on a fresh thread. It then expects the handler to
 * receive the exact throwable, one report file naming it, and a log line pointing at that file.
 */
package mobi.eldaren;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.shadows.ShadowLog;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import host.AppRunner;
import host.Device;

/** Crash reports: the splash starts the Crashlytics kit, which writes an uncaught crash into a report file and hands it on. */
@RunWith(AppRunner.class)
public class CrashReportTest {

    @Test
    public void anUncaughtCrashIsWrittenToAReportAndHandedOn() throws Exception {
        Thread.UncaughtExceptionHandler before = Thread.getDefaultUncaughtExceptionHandler();
        Throwable[] handedOn = {null};
        // Installed before the launch, so the kit finds this handler when it starts and passes
        // crashes on to it.
        Thread.setDefaultUncaughtExceptionHandler((t, e) -> handedOn[0] = e);
        try {
            Device.launch(null);
            RuntimeException crash = new IllegalStateException("Utakmica nije ucitana");
            Thread thread = new Thread(() -> {
                throw crash;
            });
            thread.start();
            // join returns once the thread has died, and by then its uncaught handler has run.
            thread.join();
            assertSame(crash, handedOn[0]);
        } finally {
            // Restored so that later tests see the usual handler.
            Thread.setDefaultUncaughtExceptionHandler(before);
        }

        File[] reports = new File(TerenApp.getApp().getFilesDir(), "crashlytics").listFiles();
        assertEquals(1, reports.length);
        // ISO-8859-1 maps every byte to a char, so binary parts of the file cannot break the
        // decoding.
        String report = new String(Files.readAllBytes(reports[0].toPath()), StandardCharsets.ISO_8859_1);
        assertTrue(report.contains("java.lang.IllegalStateException"));
        assertTrue(report.contains("Utakmica nije ucitana"));
        assertTrue(report.contains("Crashlytics started for mobi.eldaren"));
        String id = reports[0].getName().replace(".cls", "");
        assertTrue(ShadowLog.getLogsForTag("Fabric").stream().anyMatch(l -> l.msg.startsWith("Crash report " + id + " in " + id + ".cls, metadata {}")));
    }
}

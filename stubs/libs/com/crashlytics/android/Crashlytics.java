/* Stand-in for Crashlytics (com.crashlytics.android), which is not served: the kit handed to
 * Fabric.with. It catches uncaught crashes: each is written as an event by the app's own
 * CrashEventEncoder, with Fabric's log as its LogSource, into a report file under the app's files
 * ("crashlytics/<report id>.cls"), which CrashReportFile names and reads back; then the crash goes
 * on to the handler that was there before. Nothing is sent anywhere. */
package com.crashlytics.android;

import android.content.Context;
import android.provider.Settings;

import com.google.protobuf.ByteString;
import com.google.protobuf.CodedOutputStream;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.Collections;
import java.util.UUID;

import io.fabric.sdk.android.Fabric;
import io.fabric.sdk.android.Kit;
import com.crashlytics.android.core.CrashEventEncoder;
import com.crashlytics.android.core.CrashReportFile;
import com.crashlytics.android.core.LogSource;

public class Crashlytics extends Kit {

    @Override
    protected void onStart(Context context) {
        Thread.UncaughtExceptionHandler previous = Thread.getDefaultUncaughtExceptionHandler();
        if (previous instanceof CrashHandler) {
            previous = ((CrashHandler) previous).previous;
        }
        Thread.setDefaultUncaughtExceptionHandler(new CrashHandler(context, previous));
        Fabric.getLogger().d("Fabric", "Crashlytics started for " + context.getPackageName());
    }

    static final class CrashHandler implements Thread.UncaughtExceptionHandler {
        final Context context;
        final Thread.UncaughtExceptionHandler previous;

        CrashHandler(Context context, Thread.UncaughtExceptionHandler previous) {
            this.context = context;
            this.previous = previous;
        }

        @Override
        public void uncaughtException(Thread thread, Throwable throwable) {
            try {
                CrashReportFile report = write(thread, throwable);
                Fabric.getLogger().d("Fabric", "Crash report " + report.getReportId() + " in "
                        + report.getFileName() + ", metadata " + report.getMetadata());
            } catch (IOException | RuntimeException e) {
                Fabric.getLogger().d("Fabric", "Crash report not written: " + e);
            }
            if (previous != null) {
                previous.uncaughtException(thread, throwable);
            }
        }

        private CrashReportFile write(Thread thread, Throwable throwable) throws IOException {
            File dir = new File(context.getFilesDir(), "crashlytics");
            dir.mkdirs();
            File file = new File(dir, UUID.randomUUID().toString().replace("-", "") + ".cls");
            String installationId = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
            try (OutputStream stream = new FileOutputStream(file)) {
                CodedOutputStream out = CodedOutputStream.newInstance(stream);
                new CrashEventEncoder(context, installationId, context.getPackageName()).writeEvent(out,
                        System.currentTimeMillis() / 1000, thread, throwable, "crash", new Thread[0],
                        1f, 0, false, context.getResources().getConfiguration().orientation,
                        Runtime.getRuntime().totalMemory() - Runtime.getRuntime().freeMemory(),
                        context.getFilesDir().getTotalSpace() - context.getFilesDir().getFreeSpace(),
                        null, Collections.<StackTraceElement[]>emptyList(), throwable.getStackTrace(),
                        new LogSource() {
                            @Override
                            public ByteString getLogBytes() {
                                String lines = Fabric.getLogger().lines();
                                return lines == null ? null : ByteString.copyFromUtf8(lines);
                            }

                            @Override
                            public void clearLog() {
                                Fabric.getLogger().clear();
                            }
                        },
                        Collections.<String, String>emptyMap());
                out.flush();
            }
            return new CrashReportFile(file);
        }
    }
}

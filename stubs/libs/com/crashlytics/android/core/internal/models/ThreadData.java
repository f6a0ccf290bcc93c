/* Stand-in for Crashlytics (com.crashlytics.android.core.internal.models), which is not served:
 * one thread of a native crash and its frames. */
package com.crashlytics.android.core.internal.models;

public class ThreadData {
    public String name;
    public int importance;

    public static class FrameData {
        public long address;
        public String symbol;
        public String file;
        public long offset;
        public int importance;
    }
}

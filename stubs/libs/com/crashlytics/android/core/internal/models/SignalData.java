/* Stand-in for Crashlytics (com.crashlytics.android.core.internal.models), which is not served:
 * the signal of a native crash. */
package com.crashlytics.android.core.internal.models;

public class SignalData {
    public String name;
    public String code;
    public long faultAddress;
}

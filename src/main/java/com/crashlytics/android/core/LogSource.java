/*
 * Declares how the log of a crash event is read as protobuf bytes and then cleared.
 */
package com.crashlytics.android.core;

import com.google.protobuf.ByteString;

/**
 * The log kept for a crash event: its bytes (null when there is no log) and a way to clear it.
 */
public interface LogSource {
    ByteString getLogBytes();

    void clearLog();
}

/*
 * Writes threads, signal and process info, in that order, as field 1.
 */
package com.crashlytics.android.core;

final class NativeCrashData extends ProtoMessage {
  public NativeCrashData(final SignalMessage signal, final ProtoMessageList threads,
      final ProtoMessageList processInfo) {
    super(1, threads, signal, processInfo);
  }
}

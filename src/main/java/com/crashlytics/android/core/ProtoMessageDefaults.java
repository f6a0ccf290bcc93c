/*
 * Holds one zero-length ProtoMessage array that can be shared everywhere, since an empty array has
 * nothing to change.
 */
package com.crashlytics.android.core;

/**
 * Shared values for {@link ProtoMessage}.
 */
final class ProtoMessageDefaults {
    /** The sub-messages of a message that has none. */
    static final ProtoMessage[] EMPTY_MESSAGES = new ProtoMessage[0];

    private ProtoMessageDefaults() {
    }
}

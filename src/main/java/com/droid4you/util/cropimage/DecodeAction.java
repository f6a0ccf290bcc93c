/*
 * Two-value flag, ALLOW or CANCEL, held by DecodeState.
 */
package com.droid4you.util.cropimage;

public enum  DecodeAction {
    CANCEL,
    ALLOW
}

/*
 * Holds a DecodeAction, starting as ALLOW, and BitmapFactory options; toString prints both,
 * showing "?" when the action is null.
 */
package com.droid4you.util.cropimage;

import android.graphics.BitmapFactory;

public class DecodeState {
    public DecodeAction state = DecodeAction.ALLOW;
    public BitmapFactory.Options options;

    @Override
    public String toString() {
        String s;
        if (state == DecodeAction.CANCEL)
            s = "Cancel";
        else if (state == DecodeAction.ALLOW)
            s = "Allow";
        else
            s = "?";
        s = "thread state = " + s + ", " + "options = " + options;
        return s;
    }
}

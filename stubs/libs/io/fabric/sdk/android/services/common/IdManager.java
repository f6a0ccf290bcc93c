/* Stand-in for the Fabric SDK (io.fabric.sdk.android.services.common), which is not served: only
 * the device identifier kinds, each with the enum value it is written as in a crash report. */
package io.fabric.sdk.android.services.common;

public class IdManager {

    public enum DeviceIdentifierType {
        ANDROID_ID(1);

        public final int protobufIndex;

        DeviceIdentifierType(int protobufIndex) {
            this.protobufIndex = protobufIndex;
        }
    }
}

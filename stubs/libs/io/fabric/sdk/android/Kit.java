/* Stand-in for the Fabric SDK (io.fabric.sdk.android), which is not served: the type of the kits
 * passed to Fabric.with. */
package io.fabric.sdk.android;

public abstract class Kit {
}

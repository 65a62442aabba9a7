// Stand-in for Fabric's io.fabric.sdk.android.Kit (not served here): a component Fabric.with
// starts.
package io.fabric.sdk.android;

/**
 * There is nothing to implement here, while Fabric's Kit declares abstract getVersion and
 * getIdentifier.
 */
public abstract class Kit {
}

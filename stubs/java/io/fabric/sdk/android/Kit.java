// Plain stand-in for Fabric (crash reporting): a part that Fabric.with starts.
package io.fabric.sdk.android;

public abstract class Kit {
}

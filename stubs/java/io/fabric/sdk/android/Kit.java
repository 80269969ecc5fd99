// Plain stand-in for Fabric (crash reporting): a part handed to Fabric.with.
package io.fabric.sdk.android;

public abstract class Kit {
}

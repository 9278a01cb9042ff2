// Stand-in for Fabric's kit type (crash and analytics reporting, not served): a kit is known by its name.
package io.fabric.sdk.android;

public abstract class Kit {
}

// Stand-in for the Fabric SDK: a kit is a component started by Fabric.with. Nothing is reported anywhere.
package io.fabric.sdk.android;

public abstract class Kit {
}

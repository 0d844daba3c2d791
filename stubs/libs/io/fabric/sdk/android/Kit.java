package io.fabric.sdk.android;

/**
 * Stand-in for Fabric's Kit (see Fabric): the base of what Fabric.with starts.
 */
public abstract class Kit
{
}

// Stand-in for a Fabric kit (Fabric's crash-report service is not available here).
package io.fabric.sdk.android;

public abstract class Kit {
}

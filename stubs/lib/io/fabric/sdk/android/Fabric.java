// Stand-in for Fabric (a crash-report service, not available here): it logs the kits it would start.
package io.fabric.sdk.android;

import android.content.Context;
import android.util.Log;

public class Fabric {
    public static void with(Context context, Kit... kits) {
        for (Kit kit : kits) {
            Log.i("Fabric", "start " + kit.getClass().getSimpleName());
        }
    }
}

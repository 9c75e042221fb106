/*
 * Stand-in for Fabric's kit loader, which no registry here serves: with() starts each kit given
 * (here only the Crashlytics stand-in).
 */
package io.fabric.sdk.android;

import android.content.Context;

import com.crashlytics.android.Crashlytics;

public class Fabric {

    public static void with(Context context, Crashlytics... kits) {
        for (Crashlytics kit : kits) {
            kit.start(context);
        }
    }
}

/*
 * Stand-in for an internal class of Google Play services, which is not served here. The app asks
 * it for an instance and calls one method that does nothing here.
 */
package com.google.android.gms.internal;

import android.content.Context;

public final class zzatp {

    public static zzatp zzbu(Context context) {
        return new zzatp();
    }

    public void zzLx$4d3fc4f0$483e282() {
    }
}

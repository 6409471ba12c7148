/*
 * Stand-in for an internal precondition helper of Google Play services, which is not served here.
 */
package com.google.android.gms.common.internal;

public final class zzac {

    /** Returns the reference, or throws NullPointerException when it is null. */
    public static <T> T zzw(T reference) {
        if (reference == null) {
            throw new NullPointerException();
        }
        return reference;
    }
}

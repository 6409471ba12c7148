/*
 * Stand-in for Google Mobile Ads' ad request, which is not served here. It carries nothing.
 */
package com.google.android.gms.ads;

public final class AdRequest {

    public static final class Builder {

        public AdRequest build() {
            // The real Builder also has setters such as addKeyword; this one only builds an empty
            // request.
            return new AdRequest();
        }
    }
}

/*
 * Stand-in for Google's ad SDK (not rebuilt here): an empty ad request.
 */
package com.google.android.gms.ads;

public class AdRequest {

    public static class Builder {
        public AdRequest build() {
            return new AdRequest();
        }
    }
}

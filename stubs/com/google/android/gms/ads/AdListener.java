/*
 * Stand-in for Google's ad SDK (not rebuilt here): the callback the app overrides.
 */
package com.google.android.gms.ads;

public abstract class AdListener {

    public void onAdLoaded() {
    }
}

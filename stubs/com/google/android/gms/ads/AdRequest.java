/*
 * The builder ignores the test device ID, unlike the real SDK.
 */
package com.google.android.gms.ads;

/**
 * Stand-in for the ad service's request, which is not rebuilt here: it carries nothing, since the
 * stand-in AdView loads nothing.
 */
public class AdRequest {

    public static class Builder {

        public Builder addTestDevice(String deviceId) {
            return this;
        }

        public AdRequest build() {
            return new AdRequest();
        }
    }
}

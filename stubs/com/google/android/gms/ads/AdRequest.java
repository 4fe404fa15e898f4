// Stand-in for the Google Mobile Ads SDK's AdRequest and its Builder. No ad server here, so a
// request goes nowhere.
package com.google.android.gms.ads;

public class AdRequest {

    public static class Builder {

        /**
         * The device id is dropped here; the real builder records it.
         */
        public Builder addTestDevice(String testDevice) {
            return this;
        }

        public AdRequest build() {
            return new AdRequest();
        }
    }
}

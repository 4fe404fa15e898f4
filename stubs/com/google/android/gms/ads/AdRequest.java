// Stand-in for the Google Mobile Ads SDK's AdRequest and its Builder (a() builds, b() adds a test
// device). No ad server here, so a request goes nowhere.
package com.google.android.gms.ads;

public class AdRequest {

    public static class Builder {

        public Builder b(String testDevice) {
            return this;
        }

        public AdRequest a() {
            return new AdRequest();
        }
    }
}

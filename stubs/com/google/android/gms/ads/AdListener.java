// Stand-in for the Google Mobile Ads SDK's AdListener, in the form the app calls it: a() loaded,
// b() closed, c() left the app, d() opened. No ad server here, so none of them is ever called.
package com.google.android.gms.ads;

public abstract class AdListener {

    public void a() {
    }

    public void b() {
    }

    public void c() {
    }

    public void d() {
    }

    public void onAdFailedToLoad(int errorCode) {
    }
}

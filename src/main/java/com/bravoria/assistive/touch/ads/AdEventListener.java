/*
 * Ad listener whose callbacks all do nothing. AdManager's anonymous subclasses extend it and
 * override only the load and failure events they log or act on.
 */
package com.bravoria.assistive.touch.ads;

import android.content.Context;

import com.google.android.gms.ads.AdListener;

public class AdEventListener extends AdListener {

    private Context context;

    public AdEventListener(Context context){
        this.context = context;
    }
    @Override
    public void onAdLoaded() {
    }

    @Override
    public void onAdFailedToLoad(int errorCode) {
        switch (errorCode) {
            default:
                break;
        }
    }

    @Override
    public void onAdClosed() {
    }

    @Override
    public void onAdLeftApplication() {
    }

    @Override
    public void onAdOpened() {
    }
}

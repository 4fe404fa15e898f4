package com.bravoria.assistive.touch.ads;

import android.content.Context;

import com.google.android.gms.ads.AdListener;

/**
 * Base listener with empty callbacks, so subclasses override only the events they need.
 */
public class AdEventListener extends AdListener {

    private Context context;

    public AdEventListener(Context context){
        this.context = context;
    }
    @Override
    public void a() {
    }

    @Override
    public void onAdFailedToLoad(int i) {
        // Every error code is currently ignored.
        switch (i) {
            default:
                break;
        }
    }

    @Override
    public void b() {
    }

    @Override
    public void c() {
    }

    @Override
    public void d() {
    }
}

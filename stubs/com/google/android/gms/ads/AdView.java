// Stand-in for the Google Mobile Ads SDK's banner view: an empty view the layouts inflate. No ad
// server here, so a banner never loads and the view stays as the app leaves it.
package com.google.android.gms.ads;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

public class AdView extends View {
    public AdView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Loads nothing, unlike the SDK's banner, which requests an ad.
     */
    public void loadAd(AdRequest request) {
    }

    public void setAdListener(AdListener adListener) {
    }
}

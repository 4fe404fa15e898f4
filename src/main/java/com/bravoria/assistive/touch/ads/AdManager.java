/*
 * Decides when to load and show interstitial and banner ads. fetchRemoteConfig pulls remote
 * settings on a background thread and copies the interval and the start and close flags into
 * AssistiveTouchApplication. It then calls showAds, which reads those flags back. The start and
 * close interstitials live in two fields that loadInterstitialAd replaces; showAds shows one that
 * is already loaded, or otherwise begins a new load. Separate helpers load a one-off interstitial
 * or a banner, either directly or after a random draw.
 */
package com.bravoria.assistive.touch.ads;

import android.content.Context;
import android.os.AsyncTask;
import android.util.Log;
import android.view.View;

import com.bravoria.assistive.touch.AssistiveTouchApplication;
import com.bravoria.assistive.touch.R;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.remoteconfig.FirebaseRemoteConfig;
import com.google.firebase.remoteconfig.FirebaseRemoteConfigSettings;

import java.util.Random;

public class AdManager {

    private Context context;

    private FirebaseRemoteConfig remoteConfig;

    /**
     * Each holds the latest interstitial that loadInterstitialAd created for its event. Each is
     * null until that first load, so showAds checks for null before calling isLoaded.
     */
    private InterstitialAd onStartAd;
    private InterstitialAd onCloseAd;

    /**
     * These are compile-time constant strings, which lets startEventName and closeEventName serve
     * as case labels in loadInterstitialAd's switch.
     */
    final String mainEventName = "OnMain";
    final String startEventName = "OnStart";
    final String closeEventName = "OnClose";


    public AdManager(Context context) {
        this.context = context;
    }

    /**
     * Configures remote config off the main thread, and once doInBackground returns, calls showAds
     * on the main thread. The fetch result arrives later through its own listener, so showAds can
     * run with flags already stored in AssistiveTouchApplication before this fetch's values are
     * applied.
     */
    public void fetchRemoteConfig() {
        new AsyncTask<Void, Void, Void>() {
            @Override
            protected void onPreExecute() {

            }

            @Override
            protected Void doInBackground(Void... params) {
                try {
                    remoteConfig = FirebaseRemoteConfig.getInstance();

                    FirebaseRemoteConfigSettings configSettings =
                            new FirebaseRemoteConfigSettings.Builder()
                                    .setDeveloperModeEnabled(false)
                                    .build();
                    remoteConfig.setConfigSettings(configSettings);
                    // Values from the XML defaults resource answer the getters below for any key
                    // that was never fetched.
                    remoteConfig.setDefaults(R.xml.remote_config_defaults);

                    // A zero cache expiration asks the service for fresh values on each fetch
                    // instead of reusing cached ones.
                    long cacheExpiration = 0;

                    remoteConfig.fetch(cacheExpiration)
                            .addOnCompleteListener(new OnCompleteListener<Void>() {
                                @Override
                                public void onComplete(Task<Void> task) {
                                    if (task.isSuccessful()) {
                                        // Fetched values reach the getters only after activation,
                                        // so this call must come before the reads.
                                        remoteConfig.activateFetched();

                                        String intervalString = remoteConfig.getString("interstitial_interval");
                                        remoteConfig.getString("du_interstitial_interval");
                                        remoteConfig.getBoolean("DU_interstitial_start");
                                        boolean start = remoteConfig.getBoolean("interstitial_start");
                                        boolean close = remoteConfig.getBoolean("interstitial_close");

                                        // parseInt throws on a non-numeric or empty string such as
                                        // "abc". The catch then skips the setter, so this fetch
                                        // stores no interval.
                                        try {
                                            AssistiveTouchApplication.setInterstitialInterval( Integer.parseInt(intervalString));
                                        }catch (Exception ex){

                                        }
                                        try {
                                            AssistiveTouchApplication.setInterstitialStart(start);
                                        }catch (Exception ex){

                                        }

                                        try {
                                            AssistiveTouchApplication.setInterstitialClose(close);
                                        }catch (Exception ex){

                                        }
                                        Log.d("LoadAds", "RemoteConfig Param : " + intervalString + " start : " + start + " Close : " + close);
                                    }

                                }
                            });
                } catch (Exception ex){

                }
                // This is reached both after success and after a swallowed exception, so
                // onPostExecute and showAds run either way.
                return null;
            }

            @Override
            protected void onPostExecute(Void aVoid) {
                showAds();
            }
        }.execute();
    }

    /**
     * Treats the start and close interstitials independently, according to the stored flags. A
     * loaded start ad is shown and a replacement load begins at once; that replacement's listener
     * shows it when it loads, so a second start ad follows. A loaded close ad is shown with no
     * reload. Otherwise a load begins that only preloads the close ad for a later call.
     */
    public void showAds(){
        final boolean adStart = AssistiveTouchApplication.isInterstitialStartEnabled();
        final boolean adClose = AssistiveTouchApplication.isInterstitialCloseEnabled();

        if (adStart) {
            if (onStartAd != null && onStartAd.isLoaded()) {
                Log.d("LoadAds","Show Pre Load Ad Start");
                onStartAd.show();
                loadInterstitialAd(startEventName);
            }else {
                loadInterstitialAd(startEventName);
            }
        }

        if (adClose) {
            if (onCloseAd != null && onCloseAd.isLoaded()) {
                Log.d("LoadAds","Show Pre Load Ad Close");
                onCloseAd.show();
            }else {
                loadInterstitialAd(closeEventName);
            }
        }
    }

    /**
     * Creates a fresh ad for the given event, replaces the matching field, and starts loading it.
     * Any name other than the two constants does nothing. The listener is attached after loadAd
     * has been called.
     */
    public void loadInterstitialAd(String eventName) {
        switch (eventName) {
            case startEventName:
                onStartAd = new InterstitialAd(context);
                onStartAd.setAdUnitId(context.getResources().getString(R.string.Interstitial_onstart_ad_id));
                onStartAd.loadAd(new AdRequest.Builder().build());
                onStartAd.setAdListener(new AdEventListener(context) {
                    @Override
                    public void onAdLoaded() {
                        super.onAdLoaded();
                        Log.d("LoadAds","Pre Load Ad Completed");
                        // Unlike the close ad, the start ad is shown as soon as it loads.
                        onStartAd.show();
                    }

                    @Override
                    public void onAdFailedToLoad(int errorCode) {
                        super.onAdFailedToLoad(errorCode);
                        Log.d("LoadAds","onAdFailedToLoad: " + errorCode);
                    }
                });
                break;
            case closeEventName:
                onCloseAd = new InterstitialAd(context);
                onCloseAd.setAdUnitId(context.getResources().getString(R.string.Interstitial_onclose_ad_id));
                onCloseAd.loadAd(new AdRequest.Builder().build());
                onCloseAd.setAdListener(new AdEventListener(context) {
                    @Override
                    public void onAdLoaded() {
                        super.onAdLoaded();
                        // Only logs here; the loaded close ad waits in onCloseAd until the next
                        // showAds call.
                        Log.d("LoadAds","Pre Load Ad Completed");
                    }

                    @Override
                    public void onAdFailedToLoad(int errorCode) {
                        super.onAdFailedToLoad(errorCode);
                        Log.d("LoadAds","onAdFailedToLoad: " + errorCode);
                    }
                });
                break;
            default:
                break;
        }
    }

    /**
     * Builds a new interstitial on each call, separate from the two fields, and shows it from its
     * listener once loaded. The request registers one test device.
     */
    public void loadAndShowInterstitial(){
        final InterstitialAd ad = new InterstitialAd(context);
        ad.setAdUnitId(context.getResources().getString(R.string.intertial_ad_id));
        ad.loadAd(new AdRequest.Builder()
                .addTestDevice("4466D14244BC96F3F0D80F38D3181F73")
                .build());
        ad.setAdListener(new AdEventListener(context){
            @Override
            public void onAdLoaded() {
                super.onAdLoaded();
                if (ad.isLoaded()) {
                    ad.show();
                }
            }

            @Override
            public void onAdFailedToLoad(int errorCode) {
                super.onAdFailedToLoad(errorCode);
            }
        });
    }

    // Shows always when value is 1, otherwise only when the random number drawn is 1
    public void showRandomInterstitial(int value) {
        // nextInt(value) returns 0 to value-1 and throws IllegalArgumentException when value is 0
        // or below. With value 4 the draw is one of 0, 1, 2 or 3, so an ad loads about one time in
        // four.
        Random random = new Random();
        int randomNum = random.nextInt(value);

        Log.d("Advert random", "Ads num :- " + randomNum);

        if(value == 1){
            loadAndShowInterstitial();
        } else if(randomNum == 1){
            loadAndShowInterstitial();
        }
    }

    /**
     * Uses the same gating as showRandomInterstitial, but for the given banner. Value 3 draws 0 to
     * 2 and loads only on 1, and value 1 always loads.
     */
    public void showRandomBanner(AdView adView, int value) {
        Random random = new Random();
        int randomNum = random.nextInt(value);

        Log.d("Advert random", "Ads num Banner :- " + randomNum);

        if(value == 1){
            loadBanner(adView);
        } else if(randomNum == 1){
            loadBanner(adView);
        }
    }

    /**
     * Loads a banner into the given view and keeps the view GONE until the load succeeds, when the
     * listener makes it VISIBLE. If the load fails, the view stays hidden.
     */
    public void loadBanner(final AdView adView) {
        AdRequest adRequest = new AdRequest.Builder().build();
        adView.loadAd(adRequest);
        adView.setVisibility(View.GONE);
        adView.setAdListener(new AdListener() {
            @Override
            public void onAdClosed() {
                super.onAdClosed();
            }

            @Override
            public void onAdLoaded() {
                super.onAdLoaded();
                adView.setVisibility(View.VISIBLE);
            }
        });
    }
}

/*
 * Ads has three public entry points, each gated by isOn: loadBanner, loadInterstitial and
 * showInterstitial. AD_TYPE picks the network. A banner is built only for "admob".
 * loadInterstitial prepares an ad per network, and showInterstitial shows one only on every
 * interval-th call and only if the network reports it ready. The counter is per Ads instance, so
 * each screen holding its own instance counts its own calls.
 */
package com.prisanex.supercarswallpaper2020.utilities;

import android.app.Activity;
import android.widget.LinearLayout;

import com.applovin.mediation.ads.MaxInterstitialAd;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.interstitial.InterstitialAd;
import com.google.android.gms.ads.interstitial.InterstitialAdLoadCallback;
import com.prisanex.supercarswallpaper2020.R;
import com.startapp.sdk.adsbase.StartAppAd;
import com.unity3d.ads.UnityAds;

/**
 * Banner and interstitials of the network Config.AD_TYPE names, only while Config.AD_STATUS is "on".
 */
public class Ads {

    private final Activity activity;
    private InterstitialAd adMobInterstitialAd;
    private MaxInterstitialAd maxInterstitialAd;
    private StartAppAd startAppAd;
    /**
     * Starts at 1, so with interval 3 the third call is the first that can show an ad.
     */
    private int counter = 1;

    public Ads(Activity activity) {
        this.activity = activity;
    }

    /**
     * Both gates must pass: the caller's per-screen flag and the global AD_STATUS. Any value other
     * than "on" turns all ads off.
     */
    private boolean isOn(boolean show) {
        return show && Config.AD_STATUS.equals("on");
    }

    // only AdMob has a banner; it goes into the screen's banner_container
    public void loadBanner(boolean show) {
        if (!isOn(show) || !Config.AD_TYPE.equals("admob")) return;
        LinearLayout container = activity.findViewById(R.id.banner_container);
        AdView adView = new AdView(activity);
        adView.setAdUnitId(Config.ADMOB_BANNER_UNIT_ID);
        adView.setAdSize(AdSize.BANNER);
        // Emptying the container first means calling loadBanner again replaces the banner rather
        // than stacking a second one.
        container.removeAllViews();
        container.addView(adView);
        adView.loadAd(Tools.getAdRequest(activity));
    }

    public void loadInterstitial(boolean show) {
        if (!isOn(show)) return;
        switch (Config.AD_TYPE) {
            case "admob":
                // Loading is asynchronous. Until onAdLoaded sets the field it stays null, and
                // showInterstitial skips the AdMob ad.
                InterstitialAd.load(activity, Config.ADMOB_INTERSTITIAL_UNIT_ID, Tools.getAdRequest(activity), new InterstitialAdLoadCallback() {
                    @Override
                    public void onAdLoaded(InterstitialAd interstitialAd) {
                        adMobInterstitialAd = interstitialAd;
                    }

                    @Override
                    public void onAdFailedToLoad(LoadAdError loadAdError) {
                        adMobInterstitialAd = null;
                    }
                });
                break;
            case "applovin":
                maxInterstitialAd = new MaxInterstitialAd(Config.APPLOVIN_INTERSTITIAL_UNIT_ID, activity);
                maxInterstitialAd.loadAd();
                break;
            case "startapp":
                // StartApp only gets an object here. "unity" has no case in this method and is
                // checked for readiness only when showing.
                startAppAd = new StartAppAd(activity);
                break;
        }
    }

    // calls 1..interval-1 do nothing; the interval-th shows a ready ad and restarts the count
    public void showInterstitial(boolean show, int interval) {
        // With interval 3, calls one and two move counter 1→2 and 2→3 and return. The third finds
        // 3 not below 3, shows and resets to 1. If isOn fails, the counter isn't advanced at all.
        // An interval of 1 or less shows on every call.
        if (!isOn(show) || counter++ < interval) return;
        counter = 1;
        switch (Config.AD_TYPE) {
            case "admob":
                if (adMobInterstitialAd != null) {
                    adMobInterstitialAd.show(activity);
                    // The field is cleared so the same ad is never shown twice, and a fresh one is
                    // requested for the next turn.
                    adMobInterstitialAd = null;
                    loadInterstitial(true);
                }
                break;
            case "applovin":
                if (maxInterstitialAd != null && maxInterstitialAd.isReady()) maxInterstitialAd.showAd();
                break;
            case "startapp":
                if (startAppAd != null) startAppAd.showAd();
                break;
            case "unity":
                if (UnityAds.isReady(Config.UNITY_INTERSTITIAL_PLACEMENT_ID)) {
                    UnityAds.show(activity, Config.UNITY_INTERSTITIAL_PLACEMENT_ID, null);
                }
                break;
        }
    }

}

// Stand-in for the Unity Ads SDK: initialises at once, is never ready and shows no ad.
package com.unity3d.ads;

import android.app.Activity;
import android.content.Context;

public class UnityAds {
    public enum FinishState { ERROR, SKIPPED, COMPLETED }

    public enum UnityAdsError { NOT_INITIALIZED, INTERNAL_ERROR }

    public enum UnityAdsInitializationError { INTERNAL_ERROR, INVALID_ARGUMENT }

    public enum UnityAdsShowError { NOT_INITIALIZED, NOT_READY }

    public enum UnityAdsShowCompletionState { SKIPPED, COMPLETED }

    public static void addListener(IUnityAdsListener listener) {
    }

    public static void initialize(Context context, String gameId, boolean testMode, IUnityAdsInitializationListener listener) {
        // Completes at once; Unity Ads calls back after initialising.
        listener.onInitializationComplete();
    }

    public static boolean isReady(String placementId) {
        return false;
    }

    /**
     * Never calls the listener, unlike Unity Ads.
     */
    public static void show(Activity activity, String placementId, IUnityAdsShowListener listener) {
    }
}

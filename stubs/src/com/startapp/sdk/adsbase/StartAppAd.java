// Stand-in for the StartApp SDK's StartAppAd: shows no ad.
package com.startapp.sdk.adsbase;

import android.content.Context;

public class StartAppAd {
    public StartAppAd(Context context) {
    }

    public static void disableSplash() {
    }

    public void showAd() {
    }
}

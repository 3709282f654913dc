// Stand-in for the Facebook Audience Network's InterstitialAd: an empty class (a field type only).
package com.facebook.ads;

public class InterstitialAd {
}

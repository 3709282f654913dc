// Stand-in for the AdMob SDK's AdSize: only the BANNER size.
package com.google.android.gms.ads;

public class AdSize {
    public static final AdSize BANNER = new AdSize();
}

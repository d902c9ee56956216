package com.google.android.gms.ads;

/**
 * Stand-in for the ad sizes (not the real ad library).
 */
public class AdSize {
    public static final AdSize SMART_BANNER = new AdSize();
}

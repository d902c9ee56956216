package com.google.android.gms.ads;

/**
 * Stand-in for the ad sizes (not the real ad library); g is the banner the game asks for.
 */
public class AdSize {
    public static final AdSize g = new AdSize();
}

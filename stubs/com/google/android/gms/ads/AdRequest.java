package com.google.android.gms.ads;

/**
 * Stand-in for an ad request (not the real ad library).
 */
public class AdRequest {
    public static final int ERROR_CODE_NO_FILL = 3;
}

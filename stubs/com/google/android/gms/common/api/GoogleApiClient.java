package com.google.android.gms.common.api;

import android.content.Context;

/**
 * Stand-in for the Play services client (not the real library): connecting signs in the device's
 * one local player, whose id this stand-in holds; with no local player (null) it cannot connect.
 */
public class GoogleApiClient {
    public static String localPlayer = "31415";

    /** The connected player, null while disconnected. */
    public String playerId;

    public GoogleApiClient(Context context) {
    }

    public boolean connect() {
        playerId = localPlayer;
        return isConnected();
    }

    public void disconnect() {
        playerId = null;
    }

    public boolean isConnected() {
        return playerId != null;
    }
}

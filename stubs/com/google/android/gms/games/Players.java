package com.google.android.gms.games;

import com.google.android.gms.common.api.GoogleApiClient;

/**
 * Stand-in for Play Games' players (not the real library): the signed-in player's id.
 */
public class Players {
    public String getCurrentPlayerId(GoogleApiClient client) {
        return client.playerId;
    }
}

package com.google.android.gms.games;

import android.content.Intent;

import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.games.achievement.Achievements;
import com.google.android.gms.games.leaderboard.Leaderboards;

/**
 * Stand-in for Play Games (not the real library), under the names the game calls: an in-memory
 * server per player for achievements and leaderboards, the Intents of the leaderboards (g) and
 * achievements (h) screens, and the signed-in player's id (m).
 */
public final class Games {
    /** The result code of a games screen in which the player signed out. */
    public static final int RESULT_RECONNECT_REQUIRED = 10001;

    public static final Achievements Achievements = new Achievements();
    public static final Leaderboards Leaderboards = new Leaderboards();
    public static final Screen g = new Screen("com.google.android.gms.games.SHOW_LEADERBOARDS");
    public static final Screen h = new Screen("com.google.android.gms.games.SHOW_ACHIEVEMENTS");
    public static final Players m = new Players();

    public static final class Screen {
        private final String action;

        Screen(String action) {
            this.action = action;
        }

        public Intent a(GoogleApiClient client) {
            return new Intent(action);
        }
    }

    public static final class Players {
        public String a(GoogleApiClient client) {
            return client.playerId;
        }
    }
}

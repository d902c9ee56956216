package com.google.android.gms.games;

import com.google.android.gms.games.achievement.Achievements;
import com.google.android.gms.games.leaderboard.Leaderboards;

/**
 * Stand-in for Play Games (not the real library): an in-memory server per player for achievements
 * and leaderboards, whose clients also give the Intents of their screens, and the players.
 */
public final class Games {
    /** The result code of a games screen in which the player signed out. */
    public static final int RESULT_RECONNECT_REQUIRED = 10001;

    public static final Achievements Achievements = new Achievements();
    public static final Leaderboards Leaderboards = new Leaderboards();
    public static final Players Players = new Players();
}

package com.google.android.gms.games.leaderboard;

import java.util.HashMap;
import java.util.Map;

import android.content.Intent;

import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.PendingResult;
import com.google.android.gms.common.api.Status;

/**
 * Stand-in for Play Games leaderboards (not the real library): the server keeps, per player, the
 * best raw score on each leaderboard. It starts empty; a test or a try may put entries in it
 * through of(player), as another device would have.
 */
public class Leaderboards {
    private final Map<String, Map<String, Long>> server = new HashMap<>();

    public Map<String, Long> of(String player) {
        return server.computeIfAbsent(player, key -> new HashMap<>());
    }

    /** Submits a score for the connected player; a board keeps the higher one. */
    public void submitScore(GoogleApiClient client, String id, long score) {
        if (client.isConnected()) {
            of(client.playerId).merge(id, score, Math::max);
        }
    }

    public Intent getAllLeaderboardsIntent(GoogleApiClient client) {
        return new Intent("com.google.android.gms.games.SHOW_LEADERBOARDS");
    }

    /** The connected player's score; null where the player has none on that board. */
    public PendingResult<LoadPlayerScoreResult> loadCurrentPlayerLeaderboardScore(GoogleApiClient client,
            String id, int span, int collection) {
        Long score = client.isConnected() ? of(client.playerId).get(id) : null;
        return new PendingResult<>(new LoadPlayerScoreResult(Status.of(client),
                score == null ? null : new LeaderboardScore(score)));
    }

    public static class LoadPlayerScoreResult {
        private final Status status;
        private final LeaderboardScore score;

        LoadPlayerScoreResult(Status status, LeaderboardScore score) {
            this.status = status;
            this.score = score;
        }

        public Status getStatus() {
            return status;
        }

        public LeaderboardScore getScore() {
            return score;
        }
    }
}

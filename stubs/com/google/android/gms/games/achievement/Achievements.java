package com.google.android.gms.games.achievement;

import java.util.HashMap;
import java.util.Map;

import android.content.Intent;

import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.PendingResult;
import com.google.android.gms.common.api.Status;

/**
 * Stand-in for Play Games achievements (not the real library): the server keeps, per player, each
 * achievement's state (0 unlocked, 1 locked). It starts empty; a test or a try may put entries in
 * it through of(player), as another device would have.
 */
public class Achievements {
    private final Map<String, Map<String, Integer>> server = new HashMap<>();

    public Map<String, Integer> of(String player) {
        return server.computeIfAbsent(player, key -> new HashMap<>());
    }

    /** Unlocks an achievement for the connected player. */
    public void unlock(GoogleApiClient client, String id) {
        if (client.isConnected()) {
            of(client.playerId).put(id, 0);
        }
    }

    public Intent getAchievementsIntent(GoogleApiClient client) {
        return new Intent("com.google.android.gms.games.SHOW_ACHIEVEMENTS");
    }

    public PendingResult<LoadAchievementsResult> load(GoogleApiClient client, boolean forceReload) {
        AchievementBuffer buffer = new AchievementBuffer();
        if (client.isConnected()) {
            for (Map.Entry<String, Integer> entry : of(client.playerId).entrySet()) {
                buffer.add(new Achievement(entry.getKey(), entry.getValue()));
            }
        }
        return new PendingResult<>(new LoadAchievementsResult(Status.of(client), buffer));
    }

    public static class LoadAchievementsResult {
        private final Status status;
        private final AchievementBuffer achievements;

        LoadAchievementsResult(Status status, AchievementBuffer achievements) {
            this.status = status;
            this.achievements = achievements;
        }

        public Status getStatus() {
            return status;
        }

        public AchievementBuffer getAchievements() {
            return achievements;
        }
    }
}

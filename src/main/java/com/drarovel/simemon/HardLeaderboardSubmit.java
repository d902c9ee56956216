/*
 * Forwards the player's loaded score for the Hard leaderboard to
 * AchievementSync.submitLeaderboardScore, which keeps the higher of the server and local best.
 */
package com.drarovel.simemon;

import com.google.android.gms.common.api.ResultCallback;
import com.google.android.gms.games.leaderboard.Leaderboards;

class HardLeaderboardSubmit implements ResultCallback<Leaderboards.LoadPlayerScoreResult> {
    @Override
    public void onResult(final Leaderboards.LoadPlayerScoreResult
                                       score) {
        AchievementSync.submitLeaderboardScore(score, "CgkI15L9pPYREAIQCQ");
    }
}

/*
 * Registered as the callback of the achievement load; it checks nothing itself, because
 * processAchievements already does nothing for a null result or a failure status.
 */
package com.drarovel.simemon;

import com.google.android.gms.common.api.ResultCallback;
import com.google.android.gms.games.achievement.Achievements;

/**
 * Hands achievements loaded in AchievementSync.syncProgress to AchievementSync.processAchievements
 * for merging.
 */
class EasyAchievementUnlock implements ResultCallback<Achievements.LoadAchievementsResult> {
    @Override
    public void onResult(final Achievements.LoadAchievementsResult
                                       data) {
        AchievementSync.processAchievements(data);
    }
}

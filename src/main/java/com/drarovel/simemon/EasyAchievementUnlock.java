package com.drarovel.simemon;

import com.google.android.gms.common.api.ResultCallback;
import com.google.android.gms.games.achievement.Achievements;

/**
 * Hands achievements loaded in SC.syncProgress to SC.processAchievements for merging.
 */
class EasyAchievementUnlock implements ResultCallback<Achievements.LoadAchievementsResult> {
    @Override
    public void onResult(final Achievements.LoadAchievementsResult
                                       data) {
        SC.processAchievements(data);
    }
}

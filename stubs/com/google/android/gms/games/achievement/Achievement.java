package com.google.android.gms.games.achievement;

/**
 * Stand-in for a Play Games achievement (not the real library): state 0 is unlocked.
 */
public class Achievement {
    private final String achievementId;
    private final int state;

    Achievement(String achievementId, int state) {
        this.achievementId = achievementId;
        this.state = state;
    }

    public String getAchievementId() {
        return achievementId;
    }

    public int getState() {
        return state;
    }
}

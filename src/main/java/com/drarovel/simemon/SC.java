package com.drarovel.simemon;

import android.app.Application;
import android.os.SystemClock;

import com.google.android.gms.games.Games;
import com.google.android.gms.games.achievement.Achievement;
import com.google.android.gms.games.achievement.AchievementBuffer;
import com.google.android.gms.games.achievement.Achievements;
import com.google.android.gms.games.leaderboard.Leaderboards;

/**
 * Keeps local progress in V in step with the Play Games server. Local best scores are stored
 * multiplied by 16, while the server only ever sees plain points, so every comparison divides or
 * multiplies by 16.
 */
public class SC extends Application {
    /**
     * Merges server achievement state into the local flags. A server unlock sets the local flag,
     * and a local-only unlock is passed to Games.Achievements. Local flags are never cleared here.
     * A null result or a nonzero status (0 is success) does nothing.
     */
    public static void processAchievements(Achievements.LoadAchievementsResult data) {
        if (data != null &&
                data.getStatus().getStatusCode() == 0) {
            if (data.getAchievements() != null) {
                AchievementBuffer achievementBuffer = data.getAchievements();
                for (Achievement achievement : achievementBuffer) {
                    String achievementId = achievement.getAchievementId();
                    // state 0: already unlocked on the server
                    boolean hasWon = achievement.getState() == 0;
                    if (hasWon) {
                        // IDs not listed in either switch are ignored.
                        switch (achievementId) {
                            case "CgkI15L9pPYREAIQAw":
                                V.achievement15Classic = true;
                                break;
                            case "CgkI15L9pPYREAIQBA":
                                V.achievement20Classic = true;
                                break;
                            case "CgkI15L9pPYREAIQAg":
                                V.achievement20Easy = true;
                                break;
                            case "CgkI15L9pPYREAIQAQ":
                                V.achievement15Easy = true;
                                break;
                            case "CgkI15L9pPYREAIQBg":
                                V.achievement20Hard = true;
                                break;
                            case "CgkI15L9pPYREAIQBQ":
                                V.achievement15Hard = true;
                                break;
                        }
                    } else {
                        // unlocked locally but not yet on the server
                        boolean unlockedAchievement = false;
                        switch (achievementId) {
                            case "CgkI15L9pPYREAIQAw":
                                unlockedAchievement = V.achievement15Classic;
                                break;
                            case "CgkI15L9pPYREAIQBA":
                                unlockedAchievement = V.achievement20Classic;
                                break;
                            case "CgkI15L9pPYREAIQAg":
                                unlockedAchievement = V.achievement20Easy;
                                break;
                            case "CgkI15L9pPYREAIQAQ":
                                unlockedAchievement = V.achievement15Easy;
                                break;
                            case "CgkI15L9pPYREAIQBg":
                                unlockedAchievement = V.achievement20Hard;
                                break;
                            case "CgkI15L9pPYREAIQBQ":
                                unlockedAchievement = V.achievement15Hard;
                                break;
                        }
                        if (unlockedAchievement) {
                            Achievements achievementClient = Games.Achievements;
                            achievementClient.a(M.gameHelper.getApiClient(), achievementId);
                        }
                    }
                }
                // Saves once after the whole buffer, whether or not anything changed.
                SP.saveData(false);
                achievementBuffer.c();
            }
        }
    }

    /**
     * Reconciles one leaderboard so that the higher score wins. A larger server score replaces the
     * local one, so server 30 becomes local 480. Otherwise, ties included, the local score divided
     * by 16 is passed to Games.Leaderboards. A null result or a nonzero status does nothing.
     */
    public static void submitLeaderboardScore(Leaderboards.LoadPlayerScoreResult score, String id) {
        if (score != null &&
                score.getStatus().getStatusCode() == 0) {
            // A missing server score counts as 0, so any local score is handed on.
            long finalScore = 0;
            if (score.getScore() != null) {
                finalScore = score.getScore().getRawScore();
            }
            // IDs must match those loaded in syncProgress; an unknown ID does nothing.
            switch (id) {
                case "CgkI15L9pPYREAIQCQ":
                    if (V.bestScoreHard / 16 < finalScore) {
                        // The int cast keeps the value exact only for raw scores up to 134,217,727
                        // (Integer.MAX_VALUE / 16).
                        V.bestScoreHard = (int) (finalScore * 16L);
                        SP.saveData(false);
                    } else {
                        Leaderboards lc = Games.Leaderboards;
                        lc.a(M.gameHelper.getApiClient(), id,
                                (long) V.bestScoreHard / 16);
                    }
                    break;
                case "CgkI15L9pPYREAIQCg":
                    if (V.bestScoreAccumulative / 16 < finalScore) {
                        V.bestScoreAccumulative = (int) (finalScore * 16L);
                        SP.saveData(false);
                    } else {
                        Leaderboards lc = Games.Leaderboards;
                        lc.a(M.gameHelper.getApiClient(), id,
                                (long) V.bestScoreAccumulative / 16);
                    }
                    break;
                case "CgkI15L9pPYREAIQCA":
                    if (V.bestScoreClassic / 16 < finalScore) {
                        V.bestScoreClassic = (int) (finalScore * 16L);
                        SP.saveData(false);
                    } else {
                        Leaderboards lc = Games.Leaderboards;
                        lc.a(M.gameHelper.getApiClient(), id,
                                (long) V.bestScoreClassic / 16);
                    }
                    break;
                case "CgkI15L9pPYREAIQBw":
                    if (V.bestScoreEasy / 16 < finalScore) {
                        V.bestScoreEasy = (int) (finalScore * 16L);
                        SP.saveData(false);
                    } else {
                        Leaderboards lc = Games.Leaderboards;
                        lc.a(M.gameHelper.getApiClient(), id,
                                (long) V.bestScoreEasy / 16);
                    }
                    break;
            }

        }
    }

    /**
     * With false, applies the finished round (score taken from V.selectedItem) to achievements and
     * bests. With true, and only while signed in, reconciles with the server. Server calls are
     * skipped when offline or signed out, but the local flags and scores are still set, so the
     * reconciling path can pass them on later.
     */
    public static void syncProgress(boolean areYouLoggingOut) {
        if (! areYouLoggingOut) {
            int score = V.selectedItem;
            // Holds one more than the index into V.achievementLabels, and 0 means nothing to show.
            // The first thing earned wins: 1-6 for the 15 and 20 achievements of each difficulty,
            // 7-9 for a new best while running, and 10 for the accumulative total.
            int achievementFlash = 0;
            switch (V.difficulty) {
                case 1: // Easy
                    // score > 15 means 16 or more. A score of 21 earns both achievements and shows
                    // the 15 one.
                    if (score > 15 && ! V.achievement15Easy) {
                        V.achievement15Easy = true;
                        achievementFlash = 1;
                        if (M.gameHelper.isSignedIn() && SP.isNetworkAvailable()) {
                            Achievements ac = Games.Achievements;
                            ac.a(M.gameHelper.getApiClient(), "CgkI15L9pPYREAIQAQ");
                        }
                    }

                    if (score > 20 && ! V.achievement20Easy) {
                        V.achievement20Easy = true;
                        if (achievementFlash == 0)
                            achievementFlash = 2;
                        if (M.gameHelper.isSignedIn() && SP.isNetworkAvailable()) {
                            Achievements ac = Games.Achievements;
                            ac.a(M.gameHelper.getApiClient(), "CgkI15L9pPYREAIQAg");
                        }
                    }
                    // Compared in plain points: a stored 288 means a best of 18, so a score of 19
                    // replaces it with 304.
                    if (score > V.bestScoreEasy / 16) {
                        V.bestScoreEasy = score * 16;
                        if (achievementFlash == 0 && V.isRunning) {
                            achievementFlash = 7;
                        }
                        if (M.gameHelper.isSignedIn() && SP.isNetworkAvailable()) {
                            Leaderboards lc = Games.Leaderboards;
                            lc.a(M.gameHelper.getApiClient(), "CgkI15L9pPYREAIQBw", (long) V.bestScoreEasy / 16);
                        }
                    }
                    break;
                case 2: // Classic
                    if (score > 15 && ! V.achievement15Classic) {
                        V.achievement15Classic = true;
                        achievementFlash = 3;
                        if (M.gameHelper.isSignedIn() && SP.isNetworkAvailable()) {
                            Achievements ac = Games.Achievements;
                            ac.a(M.gameHelper.getApiClient(), "CgkI15L9pPYREAIQAw");
                        }
                    }

                    if (score > 20 && ! V.achievement20Classic) {
                        V.achievement20Classic = true;
                        if (achievementFlash == 0)
                            achievementFlash = 4;
                        if (M.gameHelper.isSignedIn() && SP.isNetworkAvailable()) {
                            Achievements ac = Games.Achievements;
                            ac.a(M.gameHelper.getApiClient(), "CgkI15L9pPYREAIQBA");
                        }
                    }
                    if (score > V.bestScoreClassic / 16) {
                        V.bestScoreClassic = score * 16;
                        if (achievementFlash == 0 && V.isRunning) {
                            achievementFlash = 8;
                        }
                        if (M.gameHelper.isSignedIn() && SP.isNetworkAvailable()) {
                            Leaderboards lc = Games.Leaderboards;
                            lc.a(M.gameHelper.getApiClient(), "CgkI15L9pPYREAIQCA", (long) V.bestScoreClassic / 16);
                        }
                    }
                    break;
                case 3: // Hard
                    if (score > 15 && ! V.achievement15Hard) {
                        V.achievement15Hard = true;
                        achievementFlash = 5;
                        if (M.gameHelper.isSignedIn() && SP.isNetworkAvailable()) {
                            Achievements ac = Games.Achievements;
                            ac.a(M.gameHelper.getApiClient(), "CgkI15L9pPYREAIQBQ");
                        }
                    }

                    if (score > 20 && ! V.achievement20Hard) {
                        V.achievement20Hard = true;
                        if (achievementFlash == 0)
                            achievementFlash = 6;
                        if (M.gameHelper.isSignedIn() && SP.isNetworkAvailable()) {
                            Achievements ac = Games.Achievements;
                            ac.a(M.gameHelper.getApiClient(), "CgkI15L9pPYREAIQBg");
                        }
                    }
                    if (score > V.bestScoreHard / 16) {
                        V.bestScoreHard = score * 16;
                        if (achievementFlash == 0 && V.isRunning) {
                            achievementFlash = 9;
                        }
                        if (M.gameHelper.isSignedIn() && SP.isNetworkAvailable()) {
                            Leaderboards lc = Games.Leaderboards;
                            lc.a(M.gameHelper.getApiClient(), "CgkI15L9pPYREAIQCQ", (long) V.bestScoreHard / 16);
                        }
                    }
                    break;
            }
            // Only rounds of 10 or more, played while V.isRunning, add to the accumulative total,
            // which is also kept times 16.
            if (score >= 10 && V.isRunning) {
                V.bestScoreAccumulative += V.selectedItem * 16;
                if (achievementFlash == 0) {
                    achievementFlash = 10;
                }
                if (M.gameHelper.isSignedIn() && SP.isNetworkAvailable()) {
                    Leaderboards lc = Games.Leaderboards;
                    lc.a(M.gameHelper.getApiClient(), "CgkI15L9pPYREAIQCg", (long) V.bestScoreAccumulative / 16);
                }
            }
            // Saves only when something is shown or a round is running.
            if (achievementFlash != 0 || V.isRunning) {
                if (achievementFlash != 0) {
                    if (V.pendingAction != 0) {
                        V.fillPaint.setARGB(255, 255, 0, 0);
                    } else {
                        V.fillPaint.setARGB(255, 0, 255, 0);
                    }
                    // V.achievementLabels needs at least 10 entries.
                    V.dataPath = V.achievementLabels[achievementFlash - 1];
                    // Holds the label for 6000 ms from now, measured on the elapsedRealtime clock.
                    V.lastClickTime = SystemClock.elapsedRealtime() + 6000L;
                }
                SP.saveData(false);
            }
        } else if (M.gameHelper.isSignedIn()) {
            // All reconciling is skipped while V.pendingAction is nonzero.
            if (V.pendingAction != 0)
                return;

            // When all four totals are zero, stored data is tried first, and saveData(true) runs
            // if loading fails.
            if (V.bestScoreEasy + V.bestScoreHard +
                    V.bestScoreClassic + V.bestScoreAccumulative == 0) {
                if (! SP.loadData())
                    SP.saveData(true);
            }

            // V.defaultCode must be non-null. A new non-null V.dialogView wipes all local progress
            // before the server is read, so the server's state is taken over.
            if (!V.defaultCode.equals(V.dialogView) &&
                    V.dialogView != null) {
                V.defaultCode = V.dialogView;
                V.bestScoreEasy = 0;
                V.bestScoreClassic = 0;
                V.bestScoreHard = 0;
                V.bestScoreAccumulative = 0;
                V.achievement15Easy = false;
                V.achievement20Easy = false;
                V.achievement15Classic = false;
                V.achievement20Classic = false;
                V.achievement15Hard = false;
                V.achievement20Hard = false;
                SP.saveData(true);
                // This ends after one level: V.defaultCode now equals V.dialogView, so the call
                // reaches the fetch branch. Because all totals are zero, it reruns the load step
                // first.
                syncProgress(true);
            } else if (V.dialogView != null) {
                Achievements ac = Games.Achievements;
                // Results arrive later through the callbacks, which do the actual merging.
                ac.load(M.gameHelper.getApiClient(), false).setResultCallback(new EasyAchievementUnlock());

                // time span 2 and collection 1: all-time, social
                Leaderboards lc = Games.Leaderboards;
                lc.loadCurrentPlayerLeaderboardScore(M.gameHelper.getApiClient(), "CgkI15L9pPYREAIQBw",
                        2, 1).setResultCallback(new EasyLeaderboardSubmit());

                lc = Games.Leaderboards;
                lc.loadCurrentPlayerLeaderboardScore(M.gameHelper.getApiClient(), "CgkI15L9pPYREAIQCA",
                        2, 1).setResultCallback(new ClassicLeaderboardSubmit());

                lc = Games.Leaderboards;
                lc.loadCurrentPlayerLeaderboardScore(M.gameHelper.getApiClient(), "CgkI15L9pPYREAIQCQ",
                        2, 1).setResultCallback(new HardLeaderboardSubmit());

                lc = Games.Leaderboards;
                lc.loadCurrentPlayerLeaderboardScore(M.gameHelper.getApiClient(), "CgkI15L9pPYREAIQCg",
                        2, 1).setResultCallback(new AccumulativeLeaderboardSubmit());
            }
        }
    }
}

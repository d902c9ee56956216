/*
 * Reconciles local progress in GameState with Play Games achievements and leaderboards.
 * syncProgress(false) runs after a round: it sets local achievement flags and best scores, unlocks
 * or submits on the server when signed in and online, picks one label to flash, and saves.
 * syncProgress(true) requests the server's achievements and four leaderboard scores. The callback
 * classes forward those results to processAchievements and submitLeaderboardScore, which copy
 * server gains into GameState or push local gains back. Every step reads and writes the shared
 * static fields of GameState and goes through MainActivity.gameHelper for the API client.
 */
package com.drarovel.simemon;

import android.app.Application;
import android.os.SystemClock;

import com.google.android.gms.games.Games;
import com.google.android.gms.games.achievement.Achievement;
import com.google.android.gms.games.achievement.AchievementBuffer;
import com.google.android.gms.games.achievement.Achievements;
import com.google.android.gms.games.leaderboard.Leaderboards;

/**
 * Keeps local progress in GameState in step with the Play Games server. Local best scores are stored
 * multiplied by 16, while the server only ever sees plain points, so every comparison divides or
 * multiplies by 16.
 */
public class AchievementSync extends Application {
    /**
     * Two-way merge per achievement: a server unlock sets the matching local flag, and a local
     * flag whose server entry is still locked triggers an unlock call. A null result or a nonzero
     * status code (0 is success) changes nothing and saves nothing.
     */
    public static void processAchievements(Achievements.LoadAchievementsResult data) {
        if (data != null &&
                data.getStatus().getStatusCode() == 0) {
            if (data.getAchievements() != null) {
                AchievementBuffer achievementBuffer = data.getAchievements();
                // IDs that appear in neither switch below are ignored in both directions.
                for (Achievement achievement : achievementBuffer) {
                    String achievementId = achievement.getAchievementId();
                    // state 0: already unlocked on the server
                    boolean hasWon = achievement.getState() == 0;
                    if (hasWon) {
                        // Both switches must list the same six IDs, each tied to the same
                        // GameState flag, or that achievement would merge in one direction only.
                        switch (achievementId) {
                            case "CgkI15L9pPYREAIQAw":
                                GameState.achievement15Classic = true;
                                break;
                            case "CgkI15L9pPYREAIQBA":
                                GameState.achievement20Classic = true;
                                break;
                            case "CgkI15L9pPYREAIQAg":
                                GameState.achievement20Easy = true;
                                break;
                            case "CgkI15L9pPYREAIQAQ":
                                GameState.achievement15Easy = true;
                                break;
                            case "CgkI15L9pPYREAIQBg":
                                GameState.achievement20Hard = true;
                                break;
                            case "CgkI15L9pPYREAIQBQ":
                                GameState.achievement15Hard = true;
                                break;
                        }
                    } else {
                        // unlocked locally but not yet on the server
                        boolean unlockedAchievement = false;
                        switch (achievementId) {
                            case "CgkI15L9pPYREAIQAw":
                                unlockedAchievement = GameState.achievement15Classic;
                                break;
                            case "CgkI15L9pPYREAIQBA":
                                unlockedAchievement = GameState.achievement20Classic;
                                break;
                            case "CgkI15L9pPYREAIQAg":
                                unlockedAchievement = GameState.achievement20Easy;
                                break;
                            case "CgkI15L9pPYREAIQAQ":
                                unlockedAchievement = GameState.achievement15Easy;
                                break;
                            case "CgkI15L9pPYREAIQBg":
                                unlockedAchievement = GameState.achievement20Hard;
                                break;
                            case "CgkI15L9pPYREAIQBQ":
                                unlockedAchievement = GameState.achievement15Hard;
                                break;
                        }
                        if (unlockedAchievement) {
                            Achievements achievementClient = Games.Achievements;
                            achievementClient.unlock(MainActivity.gameHelper.getApiClient(), achievementId);
                        }
                    }
                }
                // Saves once after the whole loop rather than per achievement, then releases the
                // buffer; the buffer's entries must not be read after release, so this order
                // matters.
                GameStorage.saveData(false);
                achievementBuffer.release();
            }
        }
    }

    /**
     * Compares the server's raw score with the local best for one leaderboard ID and keeps the
     * larger on both sides: a higher server score replaces the local value (times 16) and is
     * saved, otherwise the local best is submitted. A missing score counts as 0, so the local best
     * is submitted. Example: bestScoreHard 400 is 25 points; a server score of 30 sets it to 480,
     * while a server score of 25 or less submits 25.
     */
    public static void submitLeaderboardScore(Leaderboards.LoadPlayerScoreResult score, String id) {
        if (score != null &&
                score.getStatus().getStatusCode() == 0) {
            long finalScore = 0;
            if (score.getScore() != null) {
                finalScore = score.getScore().getRawScore();
            }
            // An ID that matches no case does nothing.
            switch (id) {
                case "CgkI15L9pPYREAIQCQ":
                    // Equal scores take the submit branch, and integer division drops the
                    // remainder, so a stored 407 also counts as 25 points.
                    if (GameState.bestScoreHard / 16 < finalScore) {
                        GameState.bestScoreHard = (int) (finalScore * 16L);
                        GameStorage.saveData(false);
                    } else {
                        Leaderboards lc = Games.Leaderboards;
                        lc.submitScore(MainActivity.gameHelper.getApiClient(), id,
                                GameState.bestScoreHard / 16);
                    }
                    break;
                case "CgkI15L9pPYREAIQCg":
                    // The accumulative total goes through the same merge, so a larger server total
                    // overwrites the local sum instead of being added to it.
                    if (GameState.bestScoreAccumulative / 16 < finalScore) {
                        GameState.bestScoreAccumulative = (int) (finalScore * 16L);
                        GameStorage.saveData(false);
                    } else {
                        Leaderboards lc = Games.Leaderboards;
                        lc.submitScore(MainActivity.gameHelper.getApiClient(), id,
                                GameState.bestScoreAccumulative / 16);
                    }
                    break;
                case "CgkI15L9pPYREAIQCA":
                    if (GameState.bestScoreClassic / 16 < finalScore) {
                        GameState.bestScoreClassic = (int) (finalScore * 16L);
                        GameStorage.saveData(false);
                    } else {
                        Leaderboards lc = Games.Leaderboards;
                        lc.submitScore(MainActivity.gameHelper.getApiClient(), id,
                                GameState.bestScoreClassic / 16);
                    }
                    break;
                case "CgkI15L9pPYREAIQBw":
                    if (GameState.bestScoreEasy / 16 < finalScore) {
                        GameState.bestScoreEasy = (int) (finalScore * 16L);
                        GameStorage.saveData(false);
                    } else {
                        Leaderboards lc = Games.Leaderboards;
                        lc.submitScore(MainActivity.gameHelper.getApiClient(), id,
                                GameState.bestScoreEasy / 16);
                    }
                    break;
            }

        }
    }

    /**
     * With false, applies the finished round (score taken from GameState.selectedItem) to achievements and
     * bests. With true, and only while signed in, reconciles with the server. Server calls are
     * skipped when offline or signed out, but the local flags and scores are still set, so the
     * reconciling path can pass them on later.
     */
    public static void syncProgress(boolean areYouLoggingOut) {
        if (! areYouLoggingOut) {
            // GameState.selectedItem is read here as the finished round's score and read again
            // when it is added to the accumulative total below.
            int score = GameState.selectedItem;
            // Holds one more than the index into GameState.achievementLabels, and 0 means nothing to show.
            // The first thing earned wins: 1-6 for the 15 and 20 achievements of each difficulty,
            // 7-9 for a new best while running, and 10 for the accumulative total.
            int achievementFlash = 0;
            // Difficulty values other than 1 to 3 match no case, so only the accumulative step
            // below can apply to them.
            switch (GameState.difficulty) {
                case 1: // Easy
                    // The thresholds are strict: a score of 15 earns neither achievement, and 16
                    // earns the 15 one.
                    if (score > 15 && ! GameState.achievement15Easy) {
                        GameState.achievement15Easy = true;
                        achievementFlash = 1;
                        if (MainActivity.gameHelper.isSignedIn() && GameStorage.isNetworkAvailable()) {
                            Achievements ac = Games.Achievements;
                            ac.unlock(MainActivity.gameHelper.getApiClient(), "CgkI15L9pPYREAIQAQ");
                        }
                    }

                    // Worked case: an Easy score of 21 with neither flag set unlocks both, and
                    // achievementFlash stays 1 because the first match is kept.
                    if (score > 20 && ! GameState.achievement20Easy) {
                        GameState.achievement20Easy = true;
                        if (achievementFlash == 0)
                            achievementFlash = 2;
                        if (MainActivity.gameHelper.isSignedIn() && GameStorage.isNetworkAvailable()) {
                            Achievements ac = Games.Achievements;
                            ac.unlock(MainActivity.gameHelper.getApiClient(), "CgkI15L9pPYREAIQAg");
                        }
                    }
                    // Bests are compared in points: with bestScoreEasy at 320 (20 points), a score
                    // of 21 stores 336, and the submit sends 21, never the times-16 value.
                    if (score > GameState.bestScoreEasy / 16) {
                        GameState.bestScoreEasy = score * 16;
                        // A new best only picks a label while a round is running; otherwise it is
                        // recorded silently.
                        if (achievementFlash == 0 && GameState.isRunning) {
                            achievementFlash = 7;
                        }
                        if (MainActivity.gameHelper.isSignedIn() && GameStorage.isNetworkAvailable()) {
                            Leaderboards lc = Games.Leaderboards;
                            lc.submitScore(MainActivity.gameHelper.getApiClient(), "CgkI15L9pPYREAIQBw", GameState.bestScoreEasy / 16);
                        }
                    }
                    break;
                case 2: // Classic
                    if (score > 15 && ! GameState.achievement15Classic) {
                        GameState.achievement15Classic = true;
                        achievementFlash = 3;
                        if (MainActivity.gameHelper.isSignedIn() && GameStorage.isNetworkAvailable()) {
                            Achievements ac = Games.Achievements;
                            ac.unlock(MainActivity.gameHelper.getApiClient(), "CgkI15L9pPYREAIQAw");
                        }
                    }

                    if (score > 20 && ! GameState.achievement20Classic) {
                        GameState.achievement20Classic = true;
                        if (achievementFlash == 0)
                            achievementFlash = 4;
                        if (MainActivity.gameHelper.isSignedIn() && GameStorage.isNetworkAvailable()) {
                            Achievements ac = Games.Achievements;
                            ac.unlock(MainActivity.gameHelper.getApiClient(), "CgkI15L9pPYREAIQBA");
                        }
                    }
                    if (score > GameState.bestScoreClassic / 16) {
                        GameState.bestScoreClassic = score * 16;
                        if (achievementFlash == 0 && GameState.isRunning) {
                            achievementFlash = 8;
                        }
                        if (MainActivity.gameHelper.isSignedIn() && GameStorage.isNetworkAvailable()) {
                            Leaderboards lc = Games.Leaderboards;
                            lc.submitScore(MainActivity.gameHelper.getApiClient(), "CgkI15L9pPYREAIQCA", GameState.bestScoreClassic / 16);
                        }
                    }
                    break;
                case 3: // Hard
                    if (score > 15 && ! GameState.achievement15Hard) {
                        GameState.achievement15Hard = true;
                        achievementFlash = 5;
                        if (MainActivity.gameHelper.isSignedIn() && GameStorage.isNetworkAvailable()) {
                            Achievements ac = Games.Achievements;
                            ac.unlock(MainActivity.gameHelper.getApiClient(), "CgkI15L9pPYREAIQBQ");
                        }
                    }

                    if (score > 20 && ! GameState.achievement20Hard) {
                        GameState.achievement20Hard = true;
                        if (achievementFlash == 0)
                            achievementFlash = 6;
                        if (MainActivity.gameHelper.isSignedIn() && GameStorage.isNetworkAvailable()) {
                            Achievements ac = Games.Achievements;
                            ac.unlock(MainActivity.gameHelper.getApiClient(), "CgkI15L9pPYREAIQBg");
                        }
                    }
                    if (score > GameState.bestScoreHard / 16) {
                        GameState.bestScoreHard = score * 16;
                        if (achievementFlash == 0 && GameState.isRunning) {
                            achievementFlash = 9;
                        }
                        if (MainActivity.gameHelper.isSignedIn() && GameStorage.isNetworkAvailable()) {
                            Leaderboards lc = Games.Leaderboards;
                            lc.submitScore(MainActivity.gameHelper.getApiClient(), "CgkI15L9pPYREAIQCQ", GameState.bestScoreHard / 16);
                        }
                    }
                    break;
            }
            // Only rounds of 10 or more, played while GameState.isRunning, add to the accumulative total,
            // which is also kept times 16.
            if (score >= 10 && GameState.isRunning) {
                // Example: a score of 12 adds 192, which the submit below reports as 12 more
                // points on the server total.
                GameState.bestScoreAccumulative += GameState.selectedItem * 16;
                if (achievementFlash == 0) {
                    achievementFlash = 10;
                }
                if (MainActivity.gameHelper.isSignedIn() && GameStorage.isNetworkAvailable()) {
                    Leaderboards lc = Games.Leaderboards;
                    lc.submitScore(MainActivity.gameHelper.getApiClient(), "CgkI15L9pPYREAIQCg", GameState.bestScoreAccumulative / 16);
                }
            }
            // When no label was chosen and no round is running, nothing is saved here, so changes
            // made above stay in memory until a later save.
            if (achievementFlash != 0 || GameState.isRunning) {
                if (achievementFlash != 0) {
                    if (GameState.pendingAction != 0) {
                        // The label is drawn red while GameState.pendingAction is nonzero and
                        // green otherwise.
                        GameState.fillPaint.setARGB(255, 255, 0, 0);
                    } else {
                        GameState.fillPaint.setARGB(255, 0, 255, 0);
                    }
                    // GameState.achievementLabels needs at least 10 entries.
                    GameState.shownLabel = GameState.achievementLabels[achievementFlash - 1];
                    // SystemClock.elapsedRealtime is monotonic, so the six-second display deadline
                    // is not moved by wall-clock changes.
                    GameState.labelShownUntil = SystemClock.elapsedRealtime() + 6000L;
                }
                GameStorage.saveData(false);
            }
        } else if (MainActivity.gameHelper.isSignedIn()) {
            // All reconciling is skipped while GameState.pendingAction is nonzero.
            if (GameState.pendingAction != 0)
                return;

            // All four totals at zero is treated as empty state, so stored progress is read before
            // it is compared with the server; if loadData reports failure, saveData(true) writes
            // the current state instead.
            if (GameState.bestScoreEasy + GameState.bestScoreHard +
                    GameState.bestScoreClassic + GameState.bestScoreAccumulative == 0) {
                if (! GameStorage.loadData())
                    GameStorage.saveData(true);
            }

            // GameState.progressPlayerId must be non-null. A new non-null GameState.playerId wipes all local progress
            // before the server is read, so the server's state is taken over.
            if (!GameState.progressPlayerId.equals(GameState.playerId) &&
                    GameState.playerId != null) {
                // The new owner is recorded before the reset, so the recursive call below sees
                // matching IDs and does not reset again.
                GameState.progressPlayerId = GameState.playerId;
                GameState.bestScoreEasy = 0;
                GameState.bestScoreClassic = 0;
                GameState.bestScoreHard = 0;
                GameState.bestScoreAccumulative = 0;
                GameState.achievement15Easy = false;
                GameState.achievement20Easy = false;
                GameState.achievement15Classic = false;
                GameState.achievement20Classic = false;
                GameState.achievement15Hard = false;
                GameState.achievement20Hard = false;
                // Persists the wiped flags, zeroed scores and new owner before anything is
                // fetched, so the server values merged later land on this clean state.
                GameStorage.saveData(true);
                // This ends after one level: GameState.progressPlayerId now equals GameState.playerId, so the call
                // reaches the fetch branch. Because all totals are zero, it reruns the load step
                // first.
                syncProgress(true);
            } else if (GameState.playerId != null) {
                // Reached only when GameState.playerId is non-null and equals progressPlayerId; a
                // null player ID skips both branches, since equals is false there but both null
                // checks fail.
                Achievements ac = Games.Achievements;
                // Loads with forceReload false, so cached data may come back; the callback passes
                // the result to processAchievements for the two-way merge.
                ac.load(MainActivity.gameHelper.getApiClient(), false).setResultCallback(new EasyAchievementUnlock());

                // time span 2 and collection 1: all-time, social
                Leaderboards lc = Games.Leaderboards;
                // Each request is paired with the callback class carrying the same leaderboard ID;
                // results arrive later, and submitLeaderboardScore merges each one on its own.
                lc.loadCurrentPlayerLeaderboardScore(MainActivity.gameHelper.getApiClient(), "CgkI15L9pPYREAIQBw",
                        2, 1).setResultCallback(new EasyLeaderboardSubmit());

                lc = Games.Leaderboards;
                lc.loadCurrentPlayerLeaderboardScore(MainActivity.gameHelper.getApiClient(), "CgkI15L9pPYREAIQCA",
                        2, 1).setResultCallback(new ClassicLeaderboardSubmit());

                lc = Games.Leaderboards;
                lc.loadCurrentPlayerLeaderboardScore(MainActivity.gameHelper.getApiClient(), "CgkI15L9pPYREAIQCQ",
                        2, 1).setResultCallback(new HardLeaderboardSubmit());

                lc = Games.Leaderboards;
                lc.loadCurrentPlayerLeaderboardScore(MainActivity.gameHelper.getApiClient(), "CgkI15L9pPYREAIQCg",
                        2, 1).setResultCallback(new AccumulativeLeaderboardSubmit());
            }
        }
    }
}

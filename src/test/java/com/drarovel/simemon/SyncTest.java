/*
 * end sets the difficulty and the round's score, then calls AchievementSync.syncProgress. The
 * tests then check local bests, the running total, achievement flags, the label chosen for
 * display, and what reaches the player's leaderboard and achievement maps. Other tests call
 * syncProgress with true to reconcile, or feed results straight into AchievementSync's callbacks.
 * A local best is 16 times its board value.
 */
package com.drarovel.simemon;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.util.Map;

import android.net.NetworkInfo;

import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.games.Games;

import org.junit.Before;
import org.junit.Test;

public class SyncTest extends GameCase {
	/**
	 * Board keys for difficulties 1, 2 and 3, as end and the asserts pair them.
	 */
	static final String EASY = "CgkI15L9pPYREAIQBw";
	static final String CLASSIC = "CgkI15L9pPYREAIQCA";
	static final String HARD = "CgkI15L9pPYREAIQCQ";
	Map<String, Long> boards;
	Map<String, Integer> achievements;

	@Before
	public void noProgress() {
		GoogleApiClient.localPlayer = "31415";
		boards = Games.Leaderboards.of("31415");
		achievements = Games.Achievements.of("31415");
		boards.clear();
		achievements.clear();
		GameState.progressPlayerId = "0000000000000000";
		GameState.bestScoreEasy = GameState.bestScoreClassic = GameState.bestScoreHard = 0;
		GameState.bestScoreAccumulative = 0;
		GameState.achievement15Easy = GameState.achievement20Easy = false;
		GameState.achievement15Classic = GameState.achievement15Hard = GameState.achievement20Hard = false;
		GameState.isRunning = true;
		GameState.shownLabel = null;
		GameState.labelShownUntil = 0;
	}

	private static void end(int difficulty, int score) {
		GameState.difficulty = difficulty;
		GameState.selectedItem = score;
		AchievementSync.syncProgress(false);
	}

	@Test
	public void sixteenAndTwentyOneEarnTheAchievementsAndTheFirstEarnedShows() {
		// In easy, 15 earns neither flag, and 21 earns both and shows the label of the first. In
		// hard, 16 earns only the first flag.
		end(1, 15);
		assertFalse(GameState.achievement15Easy);
		assertEquals(GameState.achievementLabels[6], GameState.shownLabel);
		end(1, 21);
		assertTrue(GameState.achievement15Easy);
		assertTrue(GameState.achievement20Easy);
		assertEquals(GameState.achievementLabels[0], GameState.shownLabel);
		end(3, 16);
		assertTrue(GameState.achievement15Hard);
		assertFalse(GameState.achievement20Hard);
		assertEquals(GameState.achievementLabels[4], GameState.shownLabel);
		end(3, 21);
		assertEquals(GameState.achievementLabels[5], GameState.shownLabel);
	}

	@Test
	public void onlyAHigherScoreIsABestAndOnlyLongRoundsCount() {
		GameState.bestScoreClassic = 18 * 16;
		GameState.achievement15Classic = true;
		// A score equal to the best leaves the best alone but still adds to the total (18 gives
		// 288) and shows label 9. 19 raises the best to 304 and shows label 7.
		end(2, 18);
		assertEquals(18 * 16, GameState.bestScoreClassic);
		assertEquals(18 * 16, GameState.bestScoreAccumulative);
		assertEquals(GameState.achievementLabels[9], GameState.shownLabel);
		end(2, 19);
		assertEquals(19 * 16, GameState.bestScoreClassic);
		assertEquals(GameState.achievementLabels[7], GameState.shownLabel);
		GameState.shownLabel = null;
		GameState.labelShownUntil = 0;
		// 9 is not added, so the total stays at 18 + 19 = 37 steps and no label shows.
		end(2, 9);
		assertEquals(37 * 16, GameState.bestScoreAccumulative);
		assertNull(GameState.shownLabel);
		GameState.isRunning = false;
		// With isRunning false, 20 still raises the best but not the total.
		end(2, 20);
		assertEquals(20 * 16, GameState.bestScoreClassic);
		assertEquals(37 * 16, GameState.bestScoreAccumulative);
		assertNull(GameState.shownLabel);
	}

	@Test
	public void theServerHearsOfARoundOnlyWhileSignedInAndOnline() {
		// Signed out, nothing reaches the maps. Signed in with no network, the hard board stays at
		// 0 and no achievement entry appears. Back online, classic 16 and an achievement value of
		// 0 arrive.
		end(1, 16);
		assertTrue(boards.isEmpty() && achievements.isEmpty());
		MainActivity.gameHelper.signIn();
		NetworkInfo online = GameStorage.connectivityManager.getActiveNetworkInfo();
		shadowOf(GameStorage.connectivityManager).setActiveNetworkInfo(null);
		end(3, 16);
		assertEquals(0L, (long) boards.get(HARD));
		assertFalse(achievements.containsKey("CgkI15L9pPYREAIQBQ"));
		shadowOf(GameStorage.connectivityManager).setActiveNetworkInfo(online);
		end(2, 16);
		assertEquals(16L, (long) boards.get(CLASSIC));
		assertEquals(0, (int) achievements.get("CgkI15L9pPYREAIQAw"));
	}

	@Test
	public void reconcilingWaitsWhileAnActionIsPending() {
		MainActivity.gameHelper.signIn();
		boards.put(EASY, 50L);
		// A pending action holds back reconciling, so the server's easy 50 becomes 800 only on the
		// call made after it clears.
		GameState.pendingAction = 1;
		AchievementSync.syncProgress(true);
		assertEquals(0, GameState.bestScoreEasy);
		GameState.pendingAction = 0;
		AchievementSync.syncProgress(true);
		assertEquals(50 * 16, GameState.bestScoreEasy);
	}

	@Test
	public void withNoProgressTheSavedFileIsReadFirst() {
		// The saved file belongs to this player, so signing in reads its easy best of 6 (96
		// locally) and sends 6 to the board.
		GameState.progressPlayerId = "0000000000031415";
		GameState.bestScoreEasy = 6 * 16;
		GameStorage.saveData(false);
		GameState.bestScoreEasy = 0;
		MainActivity.gameHelper.signIn();
		assertEquals(6 * 16, GameState.bestScoreEasy);
		assertEquals(6L, (long) boards.get(EASY));
	}

	@Test
	public void failedResultsAndUnknownBoardsChangeNothing() {
		MainActivity.gameHelper.signIn();
		GameState.bestScoreEasy = 7 * 16;
		// Null results, and a load through a client that is not signed in, leave the local best
		// and the server's easy 0 unchanged. An unknown board's 99 sets no local best.
		AchievementSync.submitLeaderboardScore(null, EASY);
		AchievementSync.processAchievements(null);
		GoogleApiClient signedOut = new GoogleApiClient(activity);
		Games.Leaderboards.loadCurrentPlayerLeaderboardScore(signedOut, EASY, 2, 1)
			.setResultCallback(result -> AchievementSync.submitLeaderboardScore(result, EASY));
		assertEquals(0L, (long) boards.get(EASY));
		boards.put("unknown", 99L);
		Games.Leaderboards.loadCurrentPlayerLeaderboardScore(MainActivity.gameHelper.getApiClient(), "unknown", 2, 1)
			.setResultCallback(result -> AchievementSync.submitLeaderboardScore(result, "unknown"));
		assertEquals(7 * 16, GameState.bestScoreEasy);
		assertEquals(0, GameState.bestScoreClassic + GameState.bestScoreHard + GameState.bestScoreAccumulative);
	}
}

/*
 * Signs in and out by tapping (40, 450), then checks the buttons, when the games screens open, and
 * how local bests and achievement flags are reconciled with the player's maps.
 * Games.Leaderboards.of and Games.Achievements.of give those maps for one player id. A local best
 * is 16 times its board value.
 */
package com.drarovel.simemon;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;

import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.games.Games;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.shadows.ShadowActivity;

public class SignInTest extends GameCase {
	/**
	 * EASY and CLASSIC key leaderboards, and the two _15 keys key achievements.
	 */
	static final String EASY = "CgkI15L9pPYREAIQBw";
	static final String CLASSIC = "CgkI15L9pPYREAIQCA";
	static final String EASY_15 = "CgkI15L9pPYREAIQAQ";
	static final String CLASSIC_15 = "CgkI15L9pPYREAIQAw";

	@Before
	public void noProgress() {
		GoogleApiClient.localPlayer = "31415";
		GameState.progressPlayerId = "0000000000000000";
		GameState.bestScoreEasy = GameState.bestScoreClassic = GameState.bestScoreHard = 0;
		GameState.achievement15Easy = GameState.achievement15Classic = GameState.achievement20Hard = false;
	}

	@Test
	public void signInAndOutSwitchTheButtons() throws Exception {
		act("tap", 40, 450);
		assertTrue(MainActivity.gameHelper.isSignedIn());
		// Signed in, the share button gives way to the rate, menu and back buttons, and signing
		// out reverses that.
		assertEquals(View.GONE, GameState.shareButton.getVisibility());
		assertEquals(View.VISIBLE, GameState.rateButton.getVisibility());
		assertEquals(View.VISIBLE, GameState.menuButton.getVisibility());
		assertEquals(View.VISIBLE, GameState.backButton.getVisibility());
		act("tap", 40, 450);
		assertFalse(MainActivity.gameHelper.isSignedIn());
		assertEquals(View.VISIBLE, GameState.shareButton.getVisibility());
		assertEquals(View.GONE, GameState.rateButton.getVisibility());
		assertEquals(View.GONE, GameState.backButton.getVisibility());
	}

	@Test
	public void signingInReconcilesTheProgressWithTheServer() throws Exception {
		GoogleApiClient.localPlayer = "4242";
		Games.Leaderboards.of("4242").put(CLASSIC, 30L);
		Games.Achievements.of("4242").put(EASY_15, 0);
		Games.Achievements.of("4242").put(CLASSIC_15, 1);
		// Locally, classic is 10 steps and easy is 5. The server has classic 30, an easy
		// achievement value of 0 and a classic one of 1.
		GameState.bestScoreClassic = 10 * 16;
		GameState.bestScoreEasy = 5 * 16;
		GameState.achievement15Classic = true;
		act("tap", 40, 450);
		// The player id is left-padded with zeros to 16 characters and becomes the owner of the
		// saved progress.
		assertEquals("0000000000004242", GameState.playerId);
		assertEquals("0000000000004242", GameState.progressPlayerId);
		// The higher server classic wins locally (30 becomes 480). The easy best, known only
		// locally, goes up as 5. A server 0 sets the easy flag, and the local classic flag turns
		// the server's 1 into 0.
		assertEquals(30 * 16, GameState.bestScoreClassic);
		assertEquals(5L, (long) Games.Leaderboards.of("4242").get(EASY));
		assertTrue(GameState.achievement15Easy);
		assertEquals(0, (int) Games.Achievements.of("4242").get(CLASSIC_15));
	}

	@Test
	public void anotherPlayerStartsFromTheServersProgress() throws Exception {
		// The saved progress belongs to another player. Signing in as 777 therefore drops the
		// local hard best and flag and takes the server's easy 3 as 48, and loadData shows that
		// the reset was also stored.
		GameState.progressPlayerId = "0000000000000001";
		GameState.bestScoreHard = 9 * 16;
		GameState.achievement20Hard = true;
		GoogleApiClient.localPlayer = "777";
		Games.Leaderboards.of("777").put(EASY, 3L);
		act("tap", 40, 450);
		assertEquals("0000000000000777", GameState.progressPlayerId);
		assertEquals(0, GameState.bestScoreHard);
		assertFalse(GameState.achievement20Hard);
		assertEquals(3 * 16, GameState.bestScoreEasy);
		GameState.bestScoreHard = 1;
		GameStorage.loadData();
		assertEquals(0, GameState.bestScoreHard);
	}

	@Test
	public void theGamesScreensOpenOnlyWhenSignedIn() throws Exception {
		ShadowActivity shadow = shadowOf(activity);
		// While signed out, neither button starts an activity.
		activity.onButtonClick(GameState.menuButton, (byte) 7);
		activity.onButtonClick(GameState.backButton, (byte) 8);
		assertNull(shadow.getNextStartedActivityForResult());
		act("tap", 40, 450);
		act("tap", 300, 450);
		ShadowActivity.IntentForResult started = shadow.getNextStartedActivityForResult();
		assertEquals("com.google.android.gms.games.SHOW_LEADERBOARDS", started.intent.getAction());
		assertEquals(GameState.leaderboardsRequestCode, started.requestCode);
		act("tap", 254, 450);
		started = shadow.getNextStartedActivityForResult();
		assertEquals("com.google.android.gms.games.SHOW_ACHIEVEMENTS", started.intent.getAction());
		// a screen in which the player signed out hands that back, and the buttons switch back
		shadow.receiveResult(started.intent, Games.RESULT_RECONNECT_REQUIRED, null);
		assertFalse(MainActivity.gameHelper.isSignedIn());
		assertEquals(View.VISIBLE, GameState.shareButton.getVisibility());
	}

	@Test
	public void aFailedSignInLeavesTheSignInButton() throws Exception {
		// With no local player the tap does not sign in, and the signed-out buttons stay.
		GoogleApiClient.localPlayer = null;
		act("tap", 40, 450);
		assertFalse(MainActivity.gameHelper.isSignedIn());
		assertEquals(View.VISIBLE, GameState.shareButton.getVisibility());
	}
}

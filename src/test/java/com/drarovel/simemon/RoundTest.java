/*
 * Plays classic rounds through taps and waits, and calls updateGame and handleTap directly on a
 * fresh GameApplication to check pacing and input gating. menuIndex holds the sequence length and
 * positionsX holds the steps as pad sprites 4 to 7. selectedItem counts correct taps. A finished
 * round keeps its best as the step count times 16 and saves it.
 */
package com.drarovel.simemon;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.time.Duration;

import android.os.Looper;
import android.os.SystemClock;

import org.junit.Before;
import org.junit.Test;

public class RoundTest extends GameCase {

	/**
	 * Starting with no best, flag or label means the best and label asserted later can only come
	 * from the round under test.
	 */
	@Before
	public void classicWithNoProgress() {
		GameState.difficulty = 2;
		GameState.bestScoreClassic = 0;
		GameState.bestScoreAccumulative = 0;
		GameState.achievement15Classic = false;
		GameState.shownLabel = null;
		GameState.labelShownUntil = 0;
		GameApplication.resetLevel();
	}

	@Test
	public void aCorrectRepeatAppendsAStep() throws Exception {
		// Sprite 13 starts a round. Input is awaited once isRunning is false and musicPlaying is
		// true.
		tapSprite(13);
		assertFalse(GameState.isRunning);
		untilInput();
		assertEquals(1, GameState.menuIndex);
		short first = GameState.positionsX[0];
		assertTrue(first >= 4 && first <= 7);
		tapSprite(first);
		assertEquals(1, GameState.selectedItem);
		untilInput();
		assertEquals(2, GameState.menuIndex);
		assertEquals(first, GameState.positionsX[0]);
	}

	@Test
	public void aWrongPadEndsTheRoundAndKeepsTheBest() throws Exception {
		tapSprite(13);
		untilInput();
		tapSprite(GameState.positionsX[0]);
		untilInput();
		// The chosen pad is never the first step, so this is a miss. One completed step gives a
		// best of 1 × 16 = 16.
		tapSprite(GameState.positionsX[0] == 4 ? 5 : 4);
		assertTrue(GameState.isRunning);
		assertEquals(-2, GameState.delayCounter);
		assertEquals(16, GameState.bestScoreClassic);
		assertEquals(GameState.achievementLabels[7], GameState.shownLabel);
		GameState.bestScoreClassic = 0;
		assertTrue(GameStorage.loadData());
		assertEquals(16, GameState.bestScoreClassic);
		// 13 is released after 1.5 s: back to the idle screen, and no new round
		act("wait", 1600);
		assertTrue(GameState.isRunning);
		assertTrue(GameState.musicPlaying);
		assertEquals(0, GameState.delayCounter);
		act("wait", 4800);
		assertNull(GameState.shownLabel);
	}

	@Test
	public void twoSecondsWithoutInputEndTheRound() throws Exception {
		tapSprite(13);
		untilInput();
		// 1960 ms after input is awaited, the round still runs. 80 ms more passes two seconds and
		// ends it.
		act("wait", 1960);
		assertFalse(GameState.isRunning);
		act("wait", 80);
		assertTrue(GameState.isRunning);
		assertEquals(-2, GameState.delayCounter);
	}

	@Test
	public void playbackQuickensWithTheSequenceLength() {
		GameApplication game = new GameApplication();
		GameState.isRunning = false;
		GameState.lastUpdate = Long.MAX_VALUE;
		// Each pair is a sequence length and the expected lastFrame: 290 ms at 4 steps, then 25 ms
		// less at 5, 10, 15, 20 and 25.
		int[][] paces = {{4, 290}, {5, 265}, {10, 240}, {15, 215}, {20, 190}, {25, 165}};
		for (int[] pace : paces) {
			GameState.menuIndex = pace[0];
			game.updateGame();
			assertEquals(pace[1], GameState.lastFrame);
		}
		// The fifth step is appended; a tick 280 ms later is past the new pace, not the old one
		GameState.musicPlaying = false;
		GameState.menuIndex = 4;
		GameState.delayCounter = 4;
		GameState.soundPlayed = SystemClock.elapsedRealtime() - 300;
		game.updateGame();
		assertEquals(-1, GameState.delayCounter);
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(280));
		game.updateGame();
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(40));
		game.updateGame();
		assertEquals(0, GameState.delayCounter);
		assertTrue(GameState.musicPlaying);
	}

	@Test
	public void aPressCountsOnlyWhileInputIsAwaited() {
		GameApplication game = new GameApplication();
		// Pointer 0 is held at the centre of sprite 5, so musicPlaying is the only thing that
		// differs between the two calls.
		GameState.keyDown[0] = true;
		GameState.soundIds[0] = GameState.spriteX[5] + GameState.spriteWidth[5] / 2;
		GameState.soundStreams[0] = GameState.spriteY[5] + GameState.spriteHeight[5] / 2;
		GameState.musicPlaying = false;
		game.handleTap((short) 5);
		assertFalse(GameState.buttonHeld[5]);
		GameState.musicPlaying = true;
		game.handleTap((short) 5);
		assertTrue(GameState.buttonHeld[5]);
		assertEquals(5, GameState.buttonSizes[5]);
		// The pointer is not over sprite 9, so that tap returns false. The pointer is released
		// afterwards because GameState is static and outlives the test.
		assertFalse(game.handleTap((short) 9));
		GameState.keyDown[0] = false;
	}
}

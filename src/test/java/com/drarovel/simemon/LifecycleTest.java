/*
 * Checks what pausing and resuming do to the tones, the ad banner and the loop, including the
 * pause the loop takes by itself after long inactivity. The checks read GameState and the window's
 * keep-screen-on flag.
 */
package com.drarovel.simemon;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.time.Duration;

import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;

import org.junit.Test;

public class LifecycleTest extends GameCase {

	@Test
	public void pauseStopsTheTonesAndTheBannerAndResumeRestartsThem() {
		GameState.musicEnabled = true;
		GameApplication.playSoundEvent((short) 13);
		assertNotEquals(0, GameState.lives);
		phone.controller.pause();
		assertTrue(GameState.isPaused);
		assertTrue(GameState.adView.paused);
		assertEquals(0, GameState.lives);
		phone.controller.resume();
		assertFalse(GameState.isPaused);
		assertFalse(GameState.adView.paused);
		// With a pending action, a pause leaves the banner running. The action is cleared after
		// the resume so that later pauses, including the one in leave, see 0.
		GameState.pendingAction = 1;
		phone.controller.pause();
		assertFalse(GameState.adView.paused);
		phone.controller.resume();
		GameState.pendingAction = 0;
	}

	private static boolean screenKeptOn() throws InterruptedException {
		// Idling runs work posted to the main looper, so the flags reflect the latest change.
		shadowOf(Looper.getMainLooper()).idle();
		return (GameState.window.getAttributes().flags & WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON) != 0;
	}

	@Test
	public void tenIdleMinutesPauseTheLoopUntilATouch() throws Exception {
		GameState.window.getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LOW_PROFILE);
		// Eleven minutes on the looper clock passes the ten-minute limit. The short wait lets the
		// loop thread run, and the polling gives it up to about three seconds to pause.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(11));
		act("wait", 40);
		for (int i = 0; i < 3000 && !GameState.isPaused; i++) Thread.sleep(1);
		assertTrue(GameState.isPaused);
		assertFalse(screenKeptOn());
		activity.onTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 10, 10, 0));
		for (int i = 0; i < 3000 && !screenKeptOn(); i++) Thread.sleep(1);
		assertFalse(GameState.isPaused);
		assertTrue(screenKeptOn());
	}
}

/*
 * Drives MainActivity's key and touch handlers with hand-built events and reads the per-pointer
 * arrays and counters they leave in GameState. The key test checks which keys are consumed.
 * Touches are multi-pointer MotionEvents built by event, and the pointer id, not its index, picks
 * the array slot. Releases are timed on the main looper's clock to check how they are counted.
 */
package com.drarovel.simemon;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.time.Duration;

import android.os.Looper;
import android.view.KeyEvent;
import android.view.MotionEvent;

import org.junit.Test;

public class InputTest extends GameCase {

	@Test
	public void backSearchAndCameraAreConsumedAndBackKeepsTheGame() throws Exception {
		for (int key : new int[] {KeyEvent.KEYCODE_BACK, KeyEvent.KEYCODE_SEARCH, KeyEvent.KEYCODE_CAMERA}) {
			assertTrue(activity.consumeKey(key, null));
		}
		for (int key : new int[] {KeyEvent.KEYCODE_VOLUME_UP, KeyEvent.KEYCODE_MENU, KeyEvent.KEYCODE_A}) {
			assertFalse(activity.consumeKey(key, null));
		}
		// Setting the counter first shows that the back key resets it to 0, while onBackPressed
		// leaves the activity running.
		GameState.frameCounter = 3;
		act("key", KeyEvent.KEYCODE_BACK);
		activity.onBackPressed();
		assertFalse(activity.isFinishing());
		assertEquals(0, GameState.frameCounter);
	}

	/** An event of pointers given as id, x, y. */
	private static MotionEvent event(int action, int... pointers) {
		// Each pointer takes three ints, so event(ACTION_DOWN, 0, 100, 200) makes one pointer with
		// id 0 at (100, 200). The integer division drops a trailing partial triple.
		int count = pointers.length / 3;
		MotionEvent.PointerProperties[] properties = new MotionEvent.PointerProperties[count];
		MotionEvent.PointerCoords[] coords = new MotionEvent.PointerCoords[count];
		for (int i = 0; i < count; i++) {
			properties[i] = new MotionEvent.PointerProperties();
			properties[i].id = pointers[i * 3];
			coords[i] = new MotionEvent.PointerCoords();
			coords[i].x = pointers[i * 3 + 1];
			coords[i].y = pointers[i * 3 + 2];
		}
		return MotionEvent.obtain(0, 0, action, count, properties, coords, 0, 0, 1, 1, 0, 0, 0, 0);
	}

	@Test
	public void touchesAreTrackedPerPointerWithTheirDirections() {
		activity.onTouchEvent(event(MotionEvent.ACTION_DOWN, 0, 100, 200));
		assertTrue(GameState.keyDown[0]);
		assertFalse(GameState.keyUp[0]);
		assertEquals(100, GameState.soundIds[0]);
		assertEquals(200, GameState.soundStreams[0]);
		// The pointer index goes into the action's index bits, so this is a second finger going
		// down at index 1, with id 3, whose y of 60 lands in slot 3.
		int secondDown = MotionEvent.ACTION_POINTER_DOWN | 1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT;
		activity.onTouchEvent(event(secondDown, 0, 100, 200, 3, 50, 60));
		assertTrue(GameState.keyDown[3]);
		assertEquals(60, GameState.soundStreams[3]);
		// Pointer 0 moves by (-20, +20) and pointer 3 by (+20, -20), giving keyCodes 1 and 2 and
		// keyStates 2 and 1.
		activity.onTouchEvent(event(MotionEvent.ACTION_MOVE, 0, 80, 220, 3, 70, 40));
		assertTrue(GameState.keyUp[0] && GameState.keyUp[3]);
		assertEquals(1, GameState.keyCodes[0]);
		assertEquals(2, GameState.keyStates[0]);
		assertEquals(2, GameState.keyCodes[3]);
		assertEquals(1, GameState.keyStates[3]);
		// The same positions again mean no movement, so both values drop to 0.
		activity.onTouchEvent(event(MotionEvent.ACTION_MOVE, 0, 80, 220, 3, 70, 40));
		assertEquals(0, GameState.keyCodes[0] + GameState.keyStates[0]);
		int secondUp = MotionEvent.ACTION_POINTER_UP | 1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT;
		activity.onTouchEvent(event(secondUp, 0, 80, 220, 3, 70, 40));
		assertFalse(GameState.keyDown[3]);
		assertTrue(MainActivity.isAnyPointerDown());
		activity.onTouchEvent(event(MotionEvent.ACTION_UP, 0, 80, 220));
		assertFalse(MainActivity.isAnyPointerDown());
	}

	@Test
	public void releasesWithin425msAreCounted() {
		GameState.frameCounter = 0;
		activity.onTouchEvent(event(MotionEvent.ACTION_DOWN, 0, 10, 10));
		assertEquals(-1, GameState.frameCounter);
		// The press at 0 ms sets -1. Releases at 0, 200 and 400 ms count 1 to 3. The one at 500 ms
		// is past 425 ms and gives 0, and another at 500 ms counts 1 again.
		int[] expected = {1, 2, 3, 0, 1};
		int[] gaps = {0, 200, 200, 100, 0};
		for (int i = 0; i < expected.length; i++) {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(gaps[i]));
			activity.onTouchEvent(event(MotionEvent.ACTION_UP, 0, 10, 10));
			assertEquals(expected[i], GameState.frameCounter);
		}
	}
}

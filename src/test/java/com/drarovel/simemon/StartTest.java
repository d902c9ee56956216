/*
 * Checks the screen the launch builds and what the running loop draws on it: the view tree and the
 * signed-out buttons, the idle highlight and blink, the best score drawn on the knob, and
 * difficulty changes made by dragging the knob.
 */
package com.drarovel.simemon;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.view.View;
import android.view.ViewGroup;

import org.junit.Test;

public class StartTest extends GameCase {

	@Test
	public void startBuildsTheScreenAndRunsTheLoop() {
		ViewGroup content = activity.findViewById(android.R.id.content);
		assertSame(GameState.adContainer, content.getChildAt(0));
		assertSame(GameState.surfaceView, GameState.adContainer.getChildAt(0));
		assertEquals(View.GONE, GameState.adView.getVisibility());
		assertEquals(GameState.marketUrl, GameState.plusOneButton.url);
		assertEquals(View.VISIBLE, GameState.shareButton.getVisibility());
		assertEquals(View.GONE, GameState.menuButton.getVisibility());
		assertEquals(GameState.tileSize, GameState.sprites[15].getWidth());
		assertTrue(GameState.gameThread.isAlive());
		assertTrue(GameState.isRunning);
	}

	@Test
	public void idleScreenRotatesTheHighlightAndBlinksStart() throws Exception {
		// state is the highlighted sprite, drawn at alpha 0 while sprite 13 is at 255. After 560
		// ms the next sprite is highlighted and 13 has blinked off.
		int first = GameState.state;
		assertEquals(0, GameState.buttonPaints[first].getAlpha());
		assertEquals(255, GameState.buttonPaints[13].getAlpha());
		act("wait", 560);
		assertEquals(255, GameState.buttonPaints[first].getAlpha());
		assertEquals(0, GameState.buttonPaints[first + 1].getAlpha());
		assertEquals(0, GameState.buttonPaints[13].getAlpha());
	}

	@Test
	public void knobShowsTheBestScoreAsThreeDigits() {
		GameState.difficulty = 2;
		GameState.bestScoreClassic = 123 * 16;
		// 123 and 321 have the same digits in reverse order, so the first cell of one must match
		// the last of the other. The 1 and 2 cells must differ, or matching would prove nothing.
		Bitmap[] before = knobDigits();
		GameState.bestScoreClassic = 321 * 16;
		Bitmap[] after = knobDigits();
		assertTrue(before[0].sameAs(after[2]));
		assertTrue(before[1].sameAs(after[1]));
		assertTrue(before[2].sameAs(after[0]));
		assertFalse(before[0].sameAs(before[1]));
	}

	/**
	 * Draws one frame and cuts three cells from the captured screen, each as wide as sprite 41 and
	 * as tall as sprite 33, centred inside sprite 17.
	 */
	private Bitmap[] knobDigits() {
		GameState.surfaceView.drawFrame();
		int width = GameState.spriteWidth[41];
		int x = GameState.spriteX[17] + (GameState.spriteWidth[17] - width * 3) / 2;
		int y = GameState.spriteY[17] + (GameState.spriteHeight[17] - GameState.spriteHeight[33]) / 2;
		Bitmap[] digits = new Bitmap[3];
		for (int i = 0; i < 3; i++) {
			digits[i] = Bitmap.createBitmap(phone.screen, x + i * width, y, width, GameState.spriteHeight[33]);
		}
		return digits;
	}

	@Test
	public void draggingTheKnobStepsTheDifficultyBetweenEasyAndHard() throws Exception {
		GameState.difficulty = 2;
		GameApplication.resetLevel();
		int x = GameState.spriteX[17] + GameState.spriteWidth[17] / 2;
		int y = GameState.spriteY[17] + GameState.spriteHeight[17] / 2;
		// From difficulty 2, a drag to x = tileSize - 1 gives 3, and a drag from the centre to x =
		// 0 gives 1.
		act("drag", x, y, GameState.tileSize - 1, y);
		assertEquals(3, GameState.difficulty);
		assertEquals(8, GameState.state);
		act("drag", GameState.spriteX[17] + GameState.spriteWidth[17] / 2, y, 0, y);
		assertEquals(1, GameState.difficulty);
		assertEquals("Easy", GameState.modeName);
	}
}

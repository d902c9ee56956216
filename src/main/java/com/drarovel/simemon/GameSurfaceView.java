/*
 * Draws the game on a SurfaceView from its own render thread. surfaceCreated starts the thread,
 * which locks the canvas, calls drawFrame and posts the frame. It then waits for GameApplication's
 * loop to raise isLoaded before the next frame. drawFrame only reads GameState: visible buttons,
 * the best score for the difficulty, either idle overlays or the current score and turn sprite,
 * and a timed text label. surfaceDestroyed stops and joins the thread.
 */
package com.drarovel.simemon;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.os.SystemClock;
import android.util.AttributeSet;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

public class GameSurfaceView extends SurfaceView implements SurfaceHolder.Callback {
	/**
	 * The live render thread, or null once the surface is gone; GameApplication.waitForExit joins
	 * it.
	 */
	protected GameSurfaceView.ThreadSurfaceviewPrincipal renderThread;
	
	/**
	 * Builds the view on GameState.context and registers for surface callbacks, which drive
	 * drawing instead of onDraw.
	 */
	public GameSurfaceView(final Context context, final AttributeSet attrSet) {
		super(GameState.context);  
		final SurfaceHolder surfaceHolder = getHolder();
		surfaceHolder.addCallback(this);
	}

	public void drawFrame() {
		// lockCanvas may have given no canvas, in which case nothing is drawn.
		if (GameState.canvas != null) {
			GameState.canvas.drawColor(Color.BLACK);
			// Draws visible buttons 18 down to 1, so the slider lands on the track and pads come
			// last. A held pad or start button is left out, leaving black in its place.
			short idx1 = 19;
			while (idx1 > 1) {
				--idx1;
				if (!GameState.buttonPressed[idx1]) continue;
				if (idx1 > 13 || !GameState.buttonHeld[idx1]) {
					GameState.canvas.drawBitmap(GameState.sprites[idx1], (float)GameState.spriteX[idx1], (float)GameState.spriteY[idx1], GameState.buttonPaints[idx1]);
				}
			}
			// Best score for the current difficulty, drawn as three digit sprites
			final int xCenter = GameState.spriteX[17]+((GameState.spriteWidth[17]-GameState.spriteWidth[33]*3)/2);
			final int yCenter = GameState.spriteY[17]+((GameState.spriteHeight[17]-GameState.spriteHeight[33])/2);
			// Three faint copies of sprite 41 at alpha 25 form a backdrop behind the digits.
			GameState.textPaint.setAlpha(25);
			GameState.canvas.drawBitmap(GameState.sprites[41], (float)xCenter, (float)yCenter, GameState.textPaint);
			GameState.canvas.drawBitmap(GameState.sprites[41], (float)(xCenter+GameState.spriteWidth[41]), (float)yCenter, GameState.textPaint);
			GameState.canvas.drawBitmap(GameState.sprites[41], (float)(xCenter+GameState.spriteWidth[41]+GameState.spriteWidth[41]), (float)yCenter, GameState.textPaint);
			// Pads the stored best divided by 16 with zeros and keeps the last three characters. A
			// value of 7 gives 0007, then 007, drawing digit sprites 33, 33 and 40. Values above
			// 999 show only their last three digits, and an unknown difficulty shows 000.
			String dataStr = "000";
			if(GameState.difficulty == 1) dataStr += String.valueOf(GameState.bestScoreEasy/16);
			else if(GameState.difficulty == 2) dataStr += String.valueOf(GameState.bestScoreClassic/16);
			else if(GameState.difficulty == 3) dataStr += String.valueOf(GameState.bestScoreHard/16);
			String substring = dataStr.substring(dataStr.length()-3, dataStr.length());
			int dataIndex = 0;
			final int slice1 = Integer.parseInt(substring.substring(dataIndex, ++dataIndex));
			final int slice2 = Integer.parseInt(substring.substring(dataIndex, ++dataIndex));
			final int slice3 = Integer.parseInt(substring.substring(dataIndex, ++dataIndex));
			GameState.textPaint.setAlpha(225);
			GameState.canvas.drawBitmap(GameState.sprites[slice1+33], (float)xCenter, (float)yCenter, GameState.textPaint);
			GameState.canvas.drawBitmap(GameState.sprites[slice2+33], (float)(xCenter+GameState.spriteWidth[41]), (float)yCenter, GameState.textPaint);
			GameState.canvas.drawBitmap(GameState.sprites[slice3+33], (float)(xCenter+GameState.spriteWidth[41]+GameState.spriteWidth[41]), (float)yCenter, GameState.textPaint);
			// Idle screen: sprite 21 shows unless the start button is held. Sprite 22 shows while
			// paused, or while lastFrame is between 375 and 475 with no finger down.
			if(GameState.isRunning) {
				if(!GameState.buttonHeld[13]) {
					GameState.textPaint.setAlpha(200);
					GameState.canvas.drawBitmap(GameState.sprites[21], (float)GameState.spriteX[21], (float)GameState.spriteY[21], GameState.textPaint);
				}
				if(GameState.lastFrame < 475 && GameState.lastFrame > 375 && !MainActivity.isAnyPointerDown() || GameState.isPaused) {
					GameState.textPaint.setAlpha(255);
					GameState.canvas.drawBitmap(GameState.sprites[22], (float)GameState.spriteX[22], (float)GameState.spriteY[22], GameState.textPaint);
				}
			} else {
				// Game screen: selectedItem is drawn as three digit sprites from 23 up, centred on
				// sprite 23's position over faint sprite 31 copies; a score of 12 draws sprites
				// 23, 24 and 25.
				final short stageX = GameState.spriteX[23];
				final short textY = GameState.spriteY[23];
				GameState.textPaint.setAlpha(25);
				GameState.canvas.drawBitmap(GameState.sprites[31], (float)(stageX-GameState.spriteWidth[31]), (float)textY, GameState.textPaint);
				GameState.canvas.drawBitmap(GameState.sprites[31], (float)(stageX), (float)textY, GameState.textPaint);
				GameState.canvas.drawBitmap(GameState.sprites[31], (float)(stageX+GameState.spriteWidth[31]), (float)textY, GameState.textPaint);
				int stringIndex = 0;
				String dataString1 = "000"+String.valueOf(GameState.selectedItem);
				dataString1 = dataString1.substring(dataString1.length()-3, dataString1.length());
				final int digit1 = Integer.parseInt(dataString1.substring(stringIndex, ++stringIndex));
				final int digit2 = Integer.parseInt(dataString1.substring(stringIndex, ++stringIndex));
				final int digit3 = Integer.parseInt(dataString1.substring(stringIndex, ++stringIndex));
				GameState.textPaint.setAlpha(225);
				GameState.canvas.drawBitmap(GameState.sprites[digit1+23], (float)(stageX-GameState.spriteWidth[31]), (float)textY, GameState.textPaint);
				GameState.canvas.drawBitmap(GameState.sprites[digit2+23], (float)(stageX), (float)textY, GameState.textPaint);
				GameState.canvas.drawBitmap(GameState.sprites[digit3+23], (float)(stageX+GameState.spriteWidth[31]), (float)textY, GameState.textPaint);
				GameState.textPaint.setAlpha(255);
				// Sprite 20 during playback, 19 while the player is entering.
				if(!GameState.musicPlaying) GameState.canvas.drawBitmap(GameState.sprites[20], (float)GameState.spriteX[20], (float)GameState.spriteY[20], GameState.textPaint);
				else GameState.canvas.drawBitmap(GameState.sprites[19], (float)GameState.spriteX[19], (float)GameState.spriteY[19], GameState.textPaint);
			}
			// The shown label stays until labelShownUntil passes, then is cleared.
			if (GameState.labelShownUntil != 0) {
				if (SystemClock.elapsedRealtime() < GameState.labelShownUntil) {
					// Text size and height scale with scaleX and scaleY, and the label is centred
					// on offsetX.
					GameState.fillPaint.setTextSize(GameState.scaleX*1.9f);
					GameState.fillPaint.setTextAlign(Paint.Align.CENTER);
					GameState.canvas.drawText(GameState.shownLabel, GameState.offsetX, GameState.scaleY*4.0f, GameState.fillPaint);
				} else {
					GameState.labelShownUntil = 0;
					GameState.shownLabel = null;
				}
			}
		}
	}
	
	/**
	 * Frames arrive from the render thread through lockCanvas, so the normal draw pass paints
	 * nothing.
	 */
	@Override
	public void onDraw(final Canvas canvas) {}

	@Override
	public void surfaceChanged(final SurfaceHolder holder, final int format, final int width, final int height) {}

	/**
	 * Each new surface gets a fresh render thread bound to its holder.
	 */
	@Override
	public void surfaceCreated(final SurfaceHolder holder) {
		GameState.surfaceHolder = holder;
		renderThread = null;
		renderThread = new GameSurfaceView.ThreadSurfaceviewPrincipal(getHolder(), GameSurfaceView.this);
		renderThread.setRunning(1);
		renderThread.start();
	}

	@Override
	public void surfaceDestroyed(final SurfaceHolder holder) {
		// Clears the running flag and joins, retrying if interrupted. The thread only checks the
		// flag after its isLoaded wait, so the join lasts until the game loop signals or
		// isGameOver is set.
		while (renderThread != null) {
			try {
				renderThread.setRunning(0);
				renderThread.join();
				renderThread = null;
			} catch (final InterruptedException ex) {}
		}
	}

	/**
	 * Render loop bound to one holder; running is an int flag where non-zero means keep drawing.
	 */
	class ThreadSurfaceviewPrincipal extends Thread {
		private SurfaceHolder holder;
		private int running;
		final GameSurfaceView owner;

		ThreadSurfaceviewPrincipal(final SurfaceHolder surfaceHolder, final GameSurfaceView surfaceView) {
			super();
			owner = surfaceView;
			holder = surfaceHolder;
			running = 0;
		}

		public void setRunning(final int isRunning) {
			running = isRunning;
		}

		@Override
		public void run() {
			// Also stops once the surface is no longer valid.
			while (running != 0 && holder.getSurface().isValid()) {
				GameState.canvas = null;
				try {
					// Drawing happens under the holder's lock; a null canvas means drawFrame skips
					// and nothing is posted.
					GameState.canvas = holder.lockCanvas(null);
					synchronized (holder) {
						owner.drawFrame();
					}
				} finally {
					// Posting in finally hands the canvas back even if drawFrame throws.
					if (GameState.canvas != null) {
						holder.unlockCanvasAndPost(GameState.canvas);
					}
				}
				// Wait until the game loop has produced the next frame
				GameState.isLoaded = false;
				while (!GameState.isLoaded) {
					// surfaceDestroyed joins this thread, so the thread ends here instead
					if (GameState.isGameOver) {
						return;
					}
					try {
						// Polls every 1 ms; the game loop raises isLoaded just before its own
						// sleep, so frames follow its ticks.
						Thread.sleep(1);
					} catch (final InterruptedException ex) {}
				}
			}
		}
	}
}

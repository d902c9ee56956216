/*
 * Runs a tone-and-light memory game on a fixed tick. run() loops about every 40 ms, or every
 * second while paused, and each tick does two things. First updateGame polls each visible button
 * through handleTap and then advances playback, checks the player's entries or animates the idle
 * screen. Then flushPendingEvents turns the per-button codes queued in buttonSizes into SoundPool
 * plays and stops. State is shared through static GameState fields, and the render thread hands
 * off with this loop through isLoaded. initGame must run first: it loads sounds and saved data,
 * measures and places sprites, then calls resetLevel.
 */
package com.drarovel.simemon;

import android.annotation.SuppressLint;
import android.app.Application;
import android.graphics.Color;
import android.graphics.Paint;
import android.os.Build;
import android.os.SystemClock;
import android.view.View;
import android.view.WindowManager;

public class GameApplication extends Application implements Runnable {

	/**
	 * Hit test of sprite index against pointer slot idx1. It is true only while that pointer is
	 * down and strictly inside the sprite's box, using soundIds as the pointer's x and
	 * soundStreams as its y. The pixel under the pointer must also have non-zero alpha, so
	 * transparent corners of a shaped sprite do not count.
	 */
	public static boolean isTouchingSprite(short index, byte idx1) {
		return GameState.keyDown[idx1] && GameState.soundIds[idx1] > GameState.spriteX[index] && GameState.soundIds[idx1] < GameState.spriteX[index] + GameState.spriteWidth[index] && GameState.soundStreams[idx1] > GameState.spriteY[index] && GameState.soundStreams[idx1] < GameState.spriteY[index] + GameState.spriteHeight[index] && Color.alpha(GameState.sprites[index].getPixel(GameState.soundIds[idx1] - GameState.spriteX[index], GameState.soundStreams[idx1] - GameState.spriteY[index])) != 0x0;
	}

	/**
	 * Scans pointer slots 0 to 9 and returns the first one touching sprite id, or -1 when none
	 * does; a second finger on the same sprite is not reported.
	 */
	public static byte findTouchingIndex(final short id) {
		for (byte idx1 = 0; idx1 < 10; ++idx1) if (isTouchingSprite(id, idx1)) return idx1;
		return -1;
	}

	public static void initGame() {
		// Loads the eight clips into the shared SoundPool; each field keeps the sound id that
		// playSoundEvent later passes to play.
		GameState.sequence = GameState.soundPool.load(GameState.context, R.raw.new_sequence, 1);
		GameState.ammo = GameState.soundPool.load(GameState.context, R.raw.ammo, 1);
		GameState.enemyCount = GameState.soundPool.load(GameState.context, R.raw.enemy_count, 1);
		GameState.timer = GameState.soundPool.load(GameState.context, R.raw.timer, 1);
		GameState.speed = GameState.soundPool.load(GameState.context, R.raw.speed, 1);
		GameState.pauseCount = GameState.soundPool.load(GameState.context, R.raw.pause_count, 1);
		GameState.misses = GameState.soundPool.load(GameState.context, R.raw.misses, 1);
		GameState.spawnDelay = GameState.soundPool.load(GameState.context, R.raw.spawn_delay, 1);
		// When loading reports failure, the current values are written out so a saved copy exists
		// from then on.
		if (!GameStorage.loadSettings()) GameStorage.saveSettings();
		if (!GameStorage.loadData()) GameStorage.saveData(true);
		AchievementSync.syncProgress(true);
		// The checkbox mirrors musicEnabled, which also gates every sound in playSoundEvent.
		if (GameState.musicEnabled) GameState.rateCheckBox.setChecked(true);
		else GameState.rateCheckBox.setChecked(false);

		// Sprite indices 42 down to 1; only the first 18 get their own paint
		int idx1 = 43;
		while (idx1 > 1) {
			if (--idx1 < 19) {
				GameState.buttonPaints[idx1] = new Paint();
				GameState.buttonPaints[idx1].setDither(false);
			}
			// Sizes are recorded for every sprite from 1 to 42, because hit tests and drawFrame's
			// digit layout read them.
			GameState.spriteWidth[idx1] = (short)GameState.sprites[idx1].getWidth();
			GameState.spriteHeight[idx1] = (short)GameState.sprites[idx1].getHeight();
			// Only sprites up to 23 get a default position centred on (offsetX, offsetY);
			// drawFrame computes positions for the higher ones itself.
			if (idx1 > 23) continue;
			GameState.spriteX[idx1] = (short)(GameState.offsetX - GameState.spriteWidth[idx1] / 2);
			GameState.spriteY[idx1] = (short)(GameState.offsetY - GameState.spriteHeight[idx1] / 2);
		}

		// Track 18 is centred horizontally with its bottom edge on sceneIndex, and slider 17 takes
		// the same y; resetLevel sets the slider's x per difficulty.
		GameState.spriteX[18] = (short)(GameState.offsetX - GameState.spriteWidth[18] / 2);
		GameState.spriteY[18] = (short)(GameState.sceneIndex-GameState.spriteHeight[18]);
		GameState.spriteY[17] = GameState.spriteY[18];
		// Pads sit on a grid whose columns are score and offsetX and whose rows are highScore and
		// offsetY: Easy uses 2, 3 and 1, Classic uses 5, 6, 4 and 7.
		GameState.spriteX[2] = (short)GameState.score;
		GameState.spriteY[2] = (short)GameState.highScore;
		GameState.spriteX[3] = (short)GameState.offsetX;
		GameState.spriteY[3] = (short)GameState.highScore;
		GameState.spriteX[1] = (short)GameState.score;
		GameState.spriteY[1] = (short)GameState.offsetY;
		GameState.spriteX[5] = (short)GameState.score;
		GameState.spriteY[5] = (short)GameState.highScore;
		GameState.spriteX[6] = (short)GameState.offsetX;
		GameState.spriteY[6] = (short)GameState.highScore;
		GameState.spriteX[4] = (short)GameState.score;
		GameState.spriteY[4] = (short)GameState.offsetY;
		GameState.spriteX[7] = (short)GameState.offsetX;
		GameState.spriteY[7] = (short)GameState.offsetY;
		// Hard puts 9 and 10 on the top row, 8 and 11 a fifth of the screen height lower, and 12
		// on the offsetY row, keeping the centred x from the loop.
		GameState.spriteX[9] = (short)GameState.score;
		GameState.spriteY[9] = (short)GameState.highScore;
		GameState.spriteX[10] = (short)GameState.offsetX;
		GameState.spriteY[10] = (short)GameState.highScore;
		GameState.spriteX[8] = (short)GameState.score;
		GameState.spriteY[8] = (short)(GameState.highScore + GameState.screenHeight / 5f);
		GameState.spriteX[11] = (short)GameState.offsetX;
		GameState.spriteY[11] = (short)(GameState.highScore + GameState.screenHeight / 5f);
		GameState.spriteY[12] = (short)GameState.offsetY;
		// Starts the idle clock that run() measures pausedAt against for the ten-minute dim.
		GameState.startMillis = SystemClock.elapsedRealtime();
		GameState.frameCounter = 0;
		// isLoaded false means no frame is pending, so run() does not wait before its next update;
		// isRunning true opens on the idle screen.
		GameState.isLoaded = false;
		GameState.isRunning = true;
		GameApplication.resetLevel();
	}

	/**
	 * Returns to the start of a round for the current difficulty. It clears the sequence, silences
	 * every looping tone and hides and releases buttons 1 to 18. It then re-shows the track,
	 * slider, start button and the chosen difficulty's label and pads. state and direction become
	 * the first pad index and the pad count used for random steps; Hard, for example, gives 8 +
	 * nextInt(5), which is one of pads 8 to 12.
	 */
	public static void resetLevel() {
		GameState.menuIndex = 0;
		GameState.selectedItem = 0;
		// positionsX holds the shown sequence and positionsY the player's entries; indexing
		// assumes a round never exceeds bufferSize steps.
		GameState.positionsX = new short[GameState.bufferSize];
		GameState.positionsY = new short[GameState.bufferSize];
		GameState.delayCounter = 0;
		GameState.lastUpdate = 2000;
		GameState.startMillis = SystemClock.elapsedRealtime();
		GameState.soundPlayed = GameState.startMillis;
		// 500 is the first step interval of the idle animation, which shortens it as it runs.
		GameState.lastFrame = 500;
		// Codes 108 to 113 stop and forget all six looping streams (when sound is on), so no tone
		// carries across a reset.
		GameApplication.playSoundEvent((short)108);
		GameApplication.playSoundEvent((short)109);
		GameApplication.playSoundEvent((short)110);
		GameApplication.playSoundEvent((short)111);
		GameApplication.playSoundEvent((short)112);
		GameApplication.playSoundEvent((short)113);
		int idx1 = 19;
		// buttonPressed acts as a visibility flag: drawFrame, updateGame and flushPendingEvents
		// only act on buttons where it is true.
		while (idx1 > 1) {
			--idx1;
			GameState.buttonPressed[idx1] = false;
			GameState.buttonHeld[idx1] = false;
			GameState.buttonSizes[idx1] = 0;
			GameState.buttonPaints[idx1].setAlpha(255);
		}

		// Track 18, slider 17 and start button 13 are shown in every difficulty.
		GameState.buttonPressed[18] = true;
		GameState.buttonPressed[17] = true;
		GameState.buttonHeld[17] = false;
		GameState.buttonPaints[17].setAlpha(255);
		GameState.buttonPressed[13] = true;

		// Each case shows its label button (14, 15 or 16) and its pads, and parks the slider at
		// the track's left end for Easy, one slider width in for Classic, or the right end for
		// Hard.
		switch (GameState.difficulty) {
			case 1:
				GameState.buttonPressed[14] = true;
				GameState.buttonPressed[3] = true;
				GameState.buttonPressed[1] = true;
				GameState.buttonPressed[2] = true;
				GameState.spriteX[17] = GameState.spriteX[18];
				// On the idle screen the first pad starts dimmed, seeding the single dark pad that
				// the idle animation moves along.
				if (GameState.isRunning) GameState.buttonPaints[1].setAlpha(0);
				GameState.state = 1;
				GameState.direction = 3;
				GameState.modeName = "Easy";
				break;
			case 2:
				GameState.buttonPressed[15] = true;
				GameState.buttonPressed[6] = true;
				GameState.buttonPressed[4] = true;
				GameState.buttonPressed[5] = true;
				GameState.buttonPressed[7] = true;
				GameState.spriteX[17] = (short)(GameState.spriteX[18] + GameState.spriteWidth[17]);
				if (GameState.isRunning) GameState.buttonPaints[4].setAlpha(0);
				GameState.state = 4;
				GameState.direction = 4;
				GameState.modeName = "Classic";
				break;
			case 3:
				GameState.buttonPressed[16] = true;
				GameState.buttonPressed[10] = true;
				GameState.buttonPressed[8] = true;
				GameState.buttonPressed[9] = true;
				GameState.buttonPressed[11] = true;
				GameState.buttonPressed[12] = true;
				GameState.spriteX[17] = (short)(GameState.spriteX[18] + GameState.spriteWidth[18] - GameState.spriteWidth[17]);
				if (GameState.isRunning) GameState.buttonPaints[8].setAlpha(0);
				GameState.state = 8;
				GameState.direction = 5;
				GameState.modeName = "Hard";
		}
	}

	/**
	 * Maps an event code to a SoundPool action, or does nothing when musicEnabled is false. Codes
	 * 1 to 13 start a looping tone in one stream slot per pad position, so the first pads of all
	 * difficulties share a sound, and any stream already in that slot is stopped first. Code + 100
	 * stops that slot and zeroes its id. Codes 17, 63, 300 and 301 play once. Example: pressing
	 * pad 9 queues 9, which loops enemyCount into bonus; its release queues 109, which stops it.
	 */
	public static void playSoundEvent(short eventId) {
		if(GameState.musicEnabled) {
			switch (eventId) {
				case 1:
				case 4:
				case 8:
					// A zero stream id marks an empty slot, since play returns 0 only when it
					// fails.
					if (GameState.combo != 0) GameState.soundPool.stop(GameState.combo);
					GameState.combo = GameState.soundPool.play(GameState.ammo, 0.55f, 0.55f, 1, -1, 1.f);
					break;
				case 2:
				case 5:
				case 9:
					if (GameState.bonus != 0) GameState.soundPool.stop(GameState.bonus);
					GameState.bonus = GameState.soundPool.play(GameState.enemyCount, 0.55f, 0.55f, 1, -1, 1.f);
					break;
				case 3:
				case 6:
				case 10:
					if (GameState.stage != 0) GameState.soundPool.stop(GameState.stage);
					GameState.stage = GameState.soundPool.play(GameState.timer, 0.55f, 0.55f, 1, -1, 1.f);
					break;
				case 7:
				case 11:
					if (GameState.lastKey != 0) GameState.soundPool.stop(GameState.lastKey);
					GameState.lastKey = GameState.soundPool.play(GameState.speed, 0.55f, 0.55f, 1, -1, 1.f);
					break;
				case 12:
					if (GameState.pressedKeys != 0) GameState.soundPool.stop(GameState.pressedKeys);
					GameState.pressedKeys = GameState.soundPool.play(GameState.pauseCount, 0.55f, 0.55f, 1, -1, 1.f);
					break;
				case 13:
					if (GameState.lives != 0) GameState.soundPool.stop(GameState.lives);
					// The start button's tone plays at full volume, unlike the 0.55 used for pads.
					GameState.lives = GameState.soundPool.play(GameState.misses, 1f, 1f, 1, -1, 1.f);
					break;
				case 17:
					// Loop count 0 plays once; this is the slider click queued by handleTap.
					GameState.level = GameState.soundPool.play(GameState.sequence, 0.55f, 0.55f, 1, 0, 1.f);
					break;
				case 63:
					if (GameState.lives != 0) GameState.soundPool.stop(GameState.lives);
					GameState.lives = GameState.soundPool.play(GameState.misses, 1f, 1f, 1, 0, 1.f);
					break;
				case 101:
				case 104:
				case 108:
					if (GameState.combo != 0) {
						GameState.soundPool.stop(GameState.combo);
						GameState.combo = 0;
					}

					break;
				case 102:
				case 105:
				case 109:
					if (GameState.bonus != 0) {
						GameState.soundPool.stop(GameState.bonus);
						GameState.bonus = 0;
					}

					break;
				case 103:
				case 106:
				case 110:
					if (GameState.stage != 0) {
						GameState.soundPool.stop(GameState.stage);
						GameState.stage = 0;
					}

					break;
				case 107:
				case 111:
					if (GameState.lastKey != 0) {
						GameState.soundPool.stop(GameState.lastKey);
						GameState.lastKey = 0;
					}

					break;
				case 112:
					if (GameState.pressedKeys != 0) {
						GameState.soundPool.stop(GameState.pressedKeys);
						GameState.pressedKeys = 0;
					}

					break;
				case 113:
					if (GameState.lives != 0) {
						GameState.soundPool.stop(GameState.lives);
						GameState.lives = 0;
					}

					break;
				case 300:
					// Queued by handleTap when the start button is pressed on the idle screen.
					GameState.kills = GameState.soundPool.play(GameState.spawnDelay, 1f, 1f, 1, 0, 1.f);
					break;
				case 301:
					GameState.health = GameState.soundPool.play(GameState.sequence, 0.55f, 0.55f, 1, 0, 0.15f);
			}
		}
	}

	/**
	 * Drains the per-button queue. Each visible button's pending code goes to playSoundEvent,
	 * where 0 matches no case and does nothing. Every slot from 18 to 0 is then cleared, hidden
	 * ones included, so a stale code cannot fire later.
	 */
	public void flushPendingEvents() {
		short idx1 = 19;
		while (idx1 > 0) {
			--idx1;
			if (GameState.buttonPressed[idx1]) playSoundEvent(GameState.buttonSizes[idx1]);
			GameState.buttonSizes[idx1] = 0;
		}
	}

	/**
	 * Steps one button's press state from the current touches and returns false only for a hidden
	 * button. A press, where a finger arrives on a button not yet held, sets buttonHeld and queues
	 * the index as its tone code. A release queues index + 100. During a game, pad releases count
	 * in delayCounter; the start button (13) starts or restarts, and the slider (17) changes
	 * difficulty.
	 */
	public boolean handleTap(final short buttonIndex) {
		if (!GameState.buttonPressed[buttonIndex]) return false;
		final byte touchIdx = findTouchingIndex(buttonIndex);
		// No finger and nothing held: there is nothing to press or release.
		if (touchIdx == -1 && !GameState.buttonHeld[buttonIndex]) {
			return true;
		}
		// Pads answer in a game only while delayCounter differs from menuIndex, that is, until the
		// whole sequence is entered; on the idle screen pads and the start button answer freely.
		if (buttonIndex < 13 && !GameState.isRunning && GameState.delayCounter != GameState.menuIndex || buttonIndex <= 13 && GameState.isRunning) {
			// Release case: a finger lifted during input, or any held button outside input, which
			// is how the poll switches off a playback light with no finger present.
			if (touchIdx == -1 && GameState.buttonHeld[buttonIndex] && GameState.musicPlaying
			|| GameState.buttonHeld[buttonIndex] && !GameState.musicPlaying) {
				GameState.buttonHeld[buttonIndex] = false;
				GameState.buttonSizes[buttonIndex] = (short)(buttonIndex + 100);
				if (!GameState.isRunning) {
					// In playback, delayCounter is -1 just after a pad was appended, so this
					// release brings it to 0 and opens input with a 2 s deadline.
					++GameState.delayCounter;
					if(!GameState.musicPlaying) {
						if (GameState.delayCounter == 0) {
							GameState.musicPlaying = true;
							GameState.lastUpdate = SystemClock.elapsedRealtime() + 2000;
						}

						// A 10 ms interval lets the next poll come quickly, and soundPlayed
						// restarts the wait.
						GameState.lastFrame = 10;
						GameState.soundPlayed = SystemClock.elapsedRealtime();
					} else if (GameState.musicPlaying) {
						// Stores the entry at the count just reached and moves the 2 s deadline
						// forward from this release.
						GameState.positionsY[GameState.delayCounter-1] = buttonIndex;
						GameState.lastUpdate = SystemClock.elapsedRealtime() + 2000;
					}
				} else if (buttonIndex == 13) {
					// -2 is set by gameOver, so this release returns to the idle screen with input
					// allowed. Any other release starts a game after a 500 ms hold-off.
					if (GameState.delayCounter == -2) {
						GameState.musicPlaying = true;
						GameApplication.resetLevel();
					} else {
						GameState.isRunning = false;
						GameState.musicPlaying = false;
						GameApplication.resetLevel();
						GameState.soundPlayed = SystemClock.elapsedRealtime() + 500;
					}
				}
			} else if (touchIdx != -1 && !GameState.buttonHeld[buttonIndex] && GameState.musicPlaying) {
				// Press case, allowed only while musicPlaying is true, so taps during playback are
				// ignored; the start button queues 300 instead of its looping tone.
				GameState.buttonHeld[buttonIndex] = true;
				GameState.buttonSizes[buttonIndex] = buttonIndex;
				if (buttonIndex == 13 && GameState.isRunning) {
					GameState.buttonSizes[buttonIndex] = 300;
				}
			}
		} else if (buttonIndex == 17) {
			// Difficulty slider: left third steps down, right third steps up
			if (touchIdx == -1 && GameState.buttonHeld[buttonIndex]) GameState.buttonHeld[buttonIndex] = false;
			else if (touchIdx != -1 && GameState.keyUp[touchIdx]) {
				// Holding the slider makes one touch step once; the step also needs keyCodes 1 for
				// down or 2 for up.
				GameState.buttonHeld[buttonIndex] = true;
				if(GameState.soundIds[touchIdx] < GameState.spriteX[buttonIndex]+(GameState.spriteWidth[buttonIndex]/3) && GameState.keyCodes[touchIdx] == 1) {
					// The move stays within the track, but resetLevel then re-places the slider
					// for the new difficulty, so its final x comes from there.
					if (GameState.difficulty != 1 && GameState.spriteX[buttonIndex] > GameState.spriteX[18]) {
						GameState.spriteX[buttonIndex] -= GameState.spriteWidth[18]/3f;
						--GameState.difficulty;
						GameState.isRunning = true;
						GameApplication.resetLevel();
						// Queued after resetLevel because resetLevel clears buttonSizes and would
						// wipe the click.
						GameState.buttonSizes[17] = 17;
					}
				} else if (GameState.soundIds[touchIdx] > GameState.spriteX[buttonIndex]+(GameState.spriteWidth[buttonIndex]/1.5f) && GameState.keyCodes[touchIdx] == 2) {
					if(GameState.difficulty != 3 && GameState.spriteX[buttonIndex] < GameState.spriteX[18]+GameState.spriteWidth[18]*1.5f) {
						GameState.spriteX[buttonIndex] += GameState.spriteWidth[18]/3f;
						++GameState.difficulty;
						GameState.isRunning = true;
						GameApplication.resetLevel();
						GameState.buttonSizes[17] = 17;
					}
				}
			}
		}
		return true;
	}

	/**
	 * One game tick. The poll feeds touches and playback releases to handleTap, then one of three
	 * modes runs. Playback (a game, not musicPlaying) lights the next step or appends a pad. Input
	 * (a game, musicPlaying) checks entries and the deadline. Idle (isRunning) rotates a dark pad
	 * and blinks the start button.
	 */
	public void updateGame() {
		// In input mode every tick polls; otherwise a poll waits lastFrame ms since soundPlayed,
		// which paces playback releases and the game-over tone.
		if(!GameState.musicPlaying && SystemClock.elapsedRealtime()-GameState.soundPlayed > GameState.lastFrame || GameState.musicPlaying) {
			for (short idx1 = 1; idx1 < 19; ++idx1) {
				if (GameState.buttonPressed[idx1]) {
					handleTap(idx1);
				}
			}
		}

		if (!GameState.isRunning) {
			// Playback is 290 ms per step below 5 steps, 25 ms faster per 5 steps, and 165 ms from
			// 25 steps. This overwrites any lastFrame that handleTap set above, so the poll can lag
			// the new pace for one tick after a step is appended.
			if (GameState.menuIndex < 5) GameState.lastFrame = 290;
			else if (GameState.menuIndex < 10) GameState.lastFrame = 265;
			else if (GameState.menuIndex < 15) GameState.lastFrame = 240;
			else if (GameState.menuIndex < 20) GameState.lastFrame = 215;
			else if (GameState.menuIndex < 25) GameState.lastFrame = 190;
			else GameState.lastFrame = 165;
			if (!GameState.musicPlaying && GameState.delayCounter >= 0 && SystemClock.elapsedRealtime() - GameState.soundPlayed > GameState.lastFrame) {
				GameState.soundPlayed = SystemClock.elapsedRealtime();
				if (GameState.menuIndex != 0 && GameState.buttonHeld[GameState.positionsX[GameState.delayCounter]]) {
					GameState.buttonHeld[GameState.positionsX[GameState.delayCounter]] = false;
					GameState.buttonSizes[GameState.positionsX[GameState.delayCounter]] = GameState.positionsX[GameState.delayCounter];
				}
				// Replays positionsX[delayCounter]. Once all menuIndex steps have been shown, a
				// random pad is appended and delayCounter is set to -1, which waits above until the
				// poll has released that step.
				if (GameState.menuIndex != 0 && GameState.delayCounter != GameState.menuIndex) {
					GameState.buttonHeld[GameState.positionsX[GameState.delayCounter]] = true;
					GameState.buttonSizes[GameState.positionsX[GameState.delayCounter]] = GameState.positionsX[GameState.delayCounter];
				} else {
					// Picks a pad of the current difficulty, for example 4 + nextInt(4), one of
					// pads 4 to 7 on Classic.
					final short idx1 = (short)(GameState.random.nextInt(GameState.direction) + GameState.state);
					GameState.buttonHeld[idx1] = true;
					GameState.buttonSizes[idx1] = idx1;
					++GameState.menuIndex;
					GameState.positionsX[GameState.menuIndex - 1] = idx1;
					GameState.delayCounter = -1;
				}
			}
			else if(GameState.musicPlaying) {
				GameState.soundPlayed = SystemClock.elapsedRealtime();
				// Deadline: 2 s with no release ends the game.
				if(SystemClock.elapsedRealtime() > GameState.lastUpdate) {
					gameOver();
				}
				// Checks each entry so far against the shown sequence; selectedItem keeps the
				// longest correct prefix, which drawFrame shows as the score.
				for (int idx1 = 0; idx1 < GameState.delayCounter; ++idx1) {
					if (GameState.positionsY[idx1] != GameState.positionsX[idx1]) {
						gameOver();
						break;
					} else if (GameState.selectedItem < idx1+1) {
						GameState.selectedItem = idx1+1;
					}
				}
				// Sequence entered in full: back to playback, which replays from step 0 and then
				// appends one more pad.
				if (GameState.delayCounter == GameState.menuIndex) {
					GameState.delayCounter = 0;
					GameState.musicPlaying = false;
				}
			}
		} else {
			if (SystemClock.elapsedRealtime()-GameState.soundPlayed > GameState.lastFrame) {
				GameState.soundPlayed = SystemClock.elapsedRealtime();
				// Idle animation: finds the dimmed pad among state to state+direction-1, restores
				// it and dims the next one, wrapping at the end. On Classic, a dark pad 7 is relit
				// and pad 4 darkens.
				for (byte idx1 = (byte)GameState.state; idx1 < GameState.state+GameState.direction; ++idx1) {
					if (GameState.buttonPaints[idx1].getAlpha() != 0) {
						continue;
					}
					GameState.buttonPaints[idx1].setAlpha(255);
					if (idx1 < GameState.state+GameState.direction-1) {
						GameState.buttonPaints[idx1+1].setAlpha(0);
					} else {
						GameState.buttonPaints[GameState.state].setAlpha(0);
					}
					break;
				}

				if (GameState.buttonPaints[13].getAlpha() == 0) {
					GameState.buttonPaints[13].setAlpha(255);
				} else {
					GameState.buttonPaints[13].setAlpha(0);
				}
				// Each step is 3 ms quicker, and once negative every tick steps. Below -500 it
				// restarts at 500, so drawFrame's hint window between 375 and 475 comes back.
				GameState.lastFrame -= 3;
				if (GameState.lastFrame < -500) GameState.lastFrame = 500;
			}
		}
	}

	/**
	 * Ends a game and returns to the idle screen with input off. delayCounter -2 marks the game
	 * over for handleTap, and the start button is held with its tone queued. After 1500 ms the
	 * poll releases it, which resets the level.
	 */
	public void gameOver() {
		GameState.isRunning = true;
		AchievementSync.syncProgress(false);
		GameState.musicPlaying = false;
		GameState.delayCounter = -2;
		GameState.buttonHeld[13] = true;
		GameState.buttonSizes[13] = 13;
		GameState.lastFrame = 1500;
		GameState.soundPlayed = SystemClock.elapsedRealtime();
	}

	/**
	 * Waits until the render thread, if any, has ended; it ends itself once isGameOver is set.
	 */
	public void waitForExit() {
		Thread cachedThread = GameState.surfaceView.renderThread;
		while (cachedThread != null) {
			try {
				cachedThread.join();
				cachedThread = null;
			} catch (final InterruptedException ex) {}
		}
	}

	/**
	 * Game loop thread: paced ticks, the isLoaded handoff with the render thread, a low-profile UI
	 * check every 5 s and a ten-minute idle dim.
	 */
	@SuppressLint("NewApi")
	@Override
	public void run() {
		short sleepTime;
		GameState.resumeAt = SystemClock.elapsedRealtime();

		while (!GameState.isGameOver) {
			GameState.elapsedTime = SystemClock.elapsedRealtime();
			// pausedAt is the time on the idle clock, which initGame, resetLevel and the 5 s check
			// restart.
			GameState.pausedAt = GameState.elapsedTime-GameState.startMillis;
			final long deltaTime = GameState.elapsedTime-GameState.resumeAt;

			// Waits while the last update is still undrawn; the render thread clears isLoaded
			// after posting a frame.
			while (GameState.isLoaded) try {
				Thread.sleep(1L);
			} catch (final InterruptedException ex) {}

			if (!GameState.isPaused) {
				updateGame();
				flushPendingEvents();
				sleepTime = 40;
			} else {
				sleepTime = 1000;
			}

			// Sleeps for the rest of the period, so a 12 ms tick sleeps 28 ms. isLoaded is raised
			// first so the render thread draws during the sleep; if the tick overran, no frame is
			// signalled this time.
			GameState.frameDelay = sleepTime-(SystemClock.elapsedRealtime()-GameState.elapsedTime);
			if (GameState.frameDelay > 0) {
				GameState.isLoaded = true;
				try {
					Thread.sleep(GameState.frameDelay);
				} catch (final InterruptedException ex) {}
			}
			// Every 5 s, if the decor view's UI visibility differs from low profile, the idle
			// clock restarts and low profile is reapplied on the UI thread, since views may only
			// be touched there.
			if (deltaTime > 5000) {
				GameState.resumeAt = SystemClock.elapsedRealtime();
				if(GameState.sdkVersion >= Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
					if(GameState.window.getDecorView().getSystemUiVisibility() != View.SYSTEM_UI_FLAG_LOW_PROFILE) {
						GameState.pausedAt = 0;
						GameState.startMillis = GameState.resumeAt;
						GameState.activity.runOnUiThread(new Runnable() {
							@Override
							public void run() {
								GameState.window.getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LOW_PROFILE);
							}
						});
					}
				}
			}
			// After ten minutes on the idle clock, keep-screen-on is cleared and the loop sleeps
			// in 250 ms steps until pausedAt becomes 0. isLoaded stays raised so the render thread
			// keeps drawing the paused screen.
			if (GameState.pausedAt > 600000) {
				GameState.activity.runOnUiThread(new Runnable () {
					@Override
					public void run() {
						GameState.window.clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
					}
				});
				GameState.isPaused = true;
				while (GameState.pausedAt != 0) {
					GameState.isLoaded = true;
					try {
						Thread.sleep(250L);
					} catch (final InterruptedException ex) {}
				}
				GameState.isPaused = false;
				GameState.activity.runOnUiThread(new Runnable () {
					@Override
					public void run() {
						GameState.window.addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
					}
				});
			}
		}
		// Returns only after the render thread has stopped.
		waitForExit();
	}
}

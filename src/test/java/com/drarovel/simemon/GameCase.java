package com.drarovel.simemon;

import java.util.Arrays;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * Launches the game as the start does and acts through the start's commands. The game loop thread
 * outlives a test; leaving pauses the activity, as a player leaving the game would.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class GameCase {
	final Play.Session phone = new Play.Session();
	MainActivity activity;

	@Before
	public void launch() throws Exception {
		phone.launch();
		activity = phone.controller.get();
	}

	@After
	public void leave() {
		phone.controller.pause().stop();
	}

	/** A start command; after it the loop waits for the next frame, so the state holds still. */
	void act(Object... command) throws Exception {
		phone.run(Arrays.stream(command).map(String::valueOf).toArray(String[]::new));
	}

	void tapSprite(int index) throws Exception {
		act("tap", GameState.spriteX[index] + GameState.spriteWidth[index] / 2,
			GameState.spriteY[index] + GameState.spriteHeight[index] / 2);
	}

	/** Frames until the sequence has been shown and the player's input is awaited. */
	void untilInput() throws Exception {
		for (int i = 0; i < 100 && (GameState.isRunning || !GameState.musicPlaying); i++) act("wait", 40);
	}
}

/*
 * Checks the sound switch and the SoundPool playbacks that sound events cause. It also checks that
 * settings and progress written to the data directory come back after the activity is stopped and
 * launched again, including after the files are deleted.
 */
package com.drarovel.simemon;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.io.File;

import org.junit.Test;
import org.robolectric.shadows.ShadowSoundPool;

public class StorageTest extends GameCase {

	@Test
	public void theSoundSwitchTurnsAllSoundOffAndOn() throws Exception {
		// The tap at (19, 403) toggles musicEnabled. While it is off neither event plays, and
		// switching back on plays new_sequence at once.
		GameState.rateCheckBox.setChecked(true);
		GameState.musicEnabled = true;
		ShadowSoundPool pool = shadowOf(GameState.soundPool);
		act("tap", 19, 403);
		assertFalse(GameState.musicEnabled);
		pool.clearPlayed();
		GameApplication.playSoundEvent((short) 1);
		GameApplication.playSoundEvent((short) 17);
		assertFalse(pool.wasResourcePlayed(R.raw.ammo) || pool.wasResourcePlayed(R.raw.new_sequence));
		act("tap", 19, 403);
		assertTrue(GameState.musicEnabled);
		assertTrue(pool.wasResourcePlayed(R.raw.new_sequence));
	}

	@Test
	public void padsThatShareAToneShareOneStream() {
		GameState.musicEnabled = true;
		ShadowSoundPool pool = shadowOf(GameState.soundPool);
		pool.clearPlayed();
		GameApplication.playSoundEvent((short) 1);
		GameApplication.playSoundEvent((short) 4);
		// Events 1 and 4 both play ammo, the first with loop -1. Event 104 resets combo, and event
		// 2 sets a bonus and plays enemy_count.
		assertEquals(2, pool.getResourcePlaybacks(R.raw.ammo).size());
		assertEquals(-1, pool.getResourcePlaybacks(R.raw.ammo).get(0).loop);
		GameApplication.playSoundEvent((short) 104);
		assertEquals(0, GameState.combo);
		GameApplication.playSoundEvent((short) 2);
		assertTrue(GameState.bonus != 0 && pool.wasResourcePlayed(R.raw.enemy_count));
	}

	@Test
	public void settingsAndProgressComeBackAfterARestart() throws Exception {
		GameState.musicEnabled = false;
		GameState.difficulty = 3;
		GameState.bestScoreHard = 7 * 16;
		GameState.achievement15Hard = true;
		GameStorage.saveData(false);
		// The data is saved before the stop and the fields are changed after it, so the asserts
		// pass only if the launch reads the stored values back.
		phone.controller.pause().stop();
		GameState.musicEnabled = true;
		GameState.difficulty = 1;
		GameState.bestScoreHard = 0;
		GameState.achievement15Hard = false;
		phone.launch();
		assertFalse(GameState.musicEnabled);
		// The checkbox follows musicEnabled, and modeName follows the loaded difficulty.
		assertFalse(GameState.rateCheckBox.isChecked());
		assertEquals(3, GameState.difficulty);
		assertEquals("Hard", GameState.modeName);
		assertEquals(7 * 16, GameState.bestScoreHard);
		assertTrue(GameState.achievement15Hard);
	}

	@Test
	public void missingFilesLoadNothingAndTheStartWritesThem() throws Exception {
		phone.controller.pause().stop();
		File[] files = new File(GameState.dataDirectory).listFiles();
		// With the files gone, both loads return false and leave difficulty as it was. The next
		// launch writes the same number of files back.
		for (File file : files) file.delete();
		GameState.difficulty = 3;
		assertFalse(GameStorage.loadSettings());
		assertFalse(GameStorage.loadData());
		assertEquals(3, GameState.difficulty);
		phone.launch();
		assertEquals(files.length, new File(GameState.dataDirectory).listFiles().length);
		assertTrue(GameStorage.loadSettings() && GameStorage.loadData());
	}
}

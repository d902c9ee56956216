package com.drarovel.simemon;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

/**
 * Sprites from the drawables, and the settings and progress files in GameState.dataDirectory.
 * A load that finds nothing to read returns false and leaves the values as they are.
 */
public class GameStorage {
	public static ConnectivityManager connectivityManager;

	/**
	 * Sprites 1 to 42, drawn for a 480 px wide screen, scaled to the screen's width.
	 */
	public static void loadSprites() {
		final float scale = GameState.tileSize / 480f;
		for (int idx1 = 1; idx1 < 43; ++idx1) {
			final Bitmap bitmap = BitmapFactory.decodeResource(GameState.resources, GameState.resources.getIdentifier("sprite" + idx1, "drawable", GameState.context.getPackageName()));
			GameState.sprites[idx1] = Bitmap.createScaledBitmap(bitmap, Math.round(bitmap.getWidth() * scale), Math.round(bitmap.getHeight() * scale), true);
		}
	}

	public static boolean loadSettings() {
		try (DataInputStream in = new DataInputStream(new FileInputStream(GameState.dataDirectory + "settings"))) {
			final boolean musicEnabled = in.readBoolean();
			GameState.difficulty = in.readInt();
			GameState.musicEnabled = musicEnabled;
			return true;
		} catch (final IOException ex) {
			return false;
		}
	}

	public static void saveSettings() {
		try (DataOutputStream out = new DataOutputStream(new FileOutputStream(GameState.dataDirectory + "settings"))) {
			out.writeBoolean(GameState.musicEnabled);
			out.writeInt(GameState.difficulty);
		} catch (final IOException ex) {}
	}

	/**
	 * Progress: the four best scores (times 16), the six achievement flags and the player they
	 * belong to.
	 */
	public static boolean loadData() {
		try (DataInputStream in = new DataInputStream(new FileInputStream(GameState.dataDirectory + "progress"))) {
			final int[] bests = {in.readInt(), in.readInt(), in.readInt(), in.readInt()};
			final boolean[] flags = new boolean[6];
			for (int idx1 = 0; idx1 < 6; ++idx1) flags[idx1] = in.readBoolean();
			GameState.progressPlayerId = in.readUTF();
			GameState.bestScoreEasy = bests[0];
			GameState.bestScoreClassic = bests[1];
			GameState.bestScoreHard = bests[2];
			GameState.bestScoreAccumulative = bests[3];
			GameState.achievement15Easy = flags[0];
			GameState.achievement20Easy = flags[1];
			GameState.achievement15Classic = flags[2];
			GameState.achievement20Classic = flags[3];
			GameState.achievement15Hard = flags[4];
			GameState.achievement20Hard = flags[5];
			return true;
		} catch (final IOException ex) {
			return false;
		}
	}

	/**
	 * With force, the file is also synced to the disk before it is closed.
	 */
	public static void saveData(boolean force) {
		try (FileOutputStream file = new FileOutputStream(GameState.dataDirectory + "progress");
				DataOutputStream out = new DataOutputStream(file)) {
			out.writeInt(GameState.bestScoreEasy);
			out.writeInt(GameState.bestScoreClassic);
			out.writeInt(GameState.bestScoreHard);
			out.writeInt(GameState.bestScoreAccumulative);
			out.writeBoolean(GameState.achievement15Easy);
			out.writeBoolean(GameState.achievement20Easy);
			out.writeBoolean(GameState.achievement15Classic);
			out.writeBoolean(GameState.achievement20Classic);
			out.writeBoolean(GameState.achievement15Hard);
			out.writeBoolean(GameState.achievement20Hard);
			out.writeUTF(GameState.progressPlayerId);
			out.flush();
			if (force) file.getFD().sync();
		} catch (final IOException ex) {}
	}

	public static boolean isNetworkAvailable() {
		final NetworkInfo networkInfo = connectivityManager.getActiveNetworkInfo();
		return networkInfo != null && networkInfo.isConnected();
	}
}

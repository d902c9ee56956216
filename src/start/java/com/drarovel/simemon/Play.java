package com.drarovel.simemon;

import static org.robolectric.Shadows.shadowOf;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.time.Duration;
import java.util.ArrayDeque;
import java.util.Deque;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.MotionEvent;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.RunWith;
import org.junit.runner.notification.Failure;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;

import com.google.android.gms.common.api.GoogleApiClient;

/**
 * The start: runs the game in Robolectric, its host here, and does the phone's part. Under
 * Robolectric a SurfaceView never gets a surface, so each frame does what the render thread does.
 * Commands come from standard input, one a line: tap X Y, drag X1 Y1 X2 Y2, wait MS, key CODE,
 * shot FILE, pause, resume, return CODE, player ID, quit. End of input acts as quit. The app's
 * files are kept in the folder KEPT from one run to the next, as a phone keeps them.
 */
public class Play {
	static final File KEPT = new File("play-files");

	public static void main(String[] args) {
		for (Failure failure : JUnitCore.runClasses(Session.class).getFailures()) {
			System.out.println(failure.getTrace());
		}
	}

	@RunWith(RobolectricTestRunner.class)
	public static class Session {
		ActivityController<MainActivity> controller;
		Bitmap screen;
		/** The games screens the game opened and that have not returned, the last on top. */
		final Deque<ShadowActivity.IntentForResult> screens = new ArrayDeque<>();

		@Test
		public void play() throws Exception {
			copy(KEPT, RuntimeEnvironment.getApplication().getFilesDir());
			launch();
			System.out.println("started: " + GameState.tileSize + " x " + GameState.sceneIndex);
			BufferedReader input = new BufferedReader(new InputStreamReader(System.in));
			for (String line; (line = input.readLine()) != null; ) {
				if (line.isBlank()) continue;
				String[] word = line.trim().split("\\s+");
				try {
					if (word[0].equals("quit")) break;
					run(word);
					for (ShadowActivity.IntentForResult opened; (opened = shadowOf(controller.get()).getNextStartedActivityForResult()) != null; ) {
						screens.push(opened);
						System.out.println("opened " + opened.intent.getAction());
					}
					System.out.println("ok");
				} catch (Exception ex) {
					System.out.println("error: " + ex);
				}
			}
			System.out.println("ok");
			controller.pause().stop();
			copy(controller.get().getFilesDir(), KEPT);
			// onDestroy ends the game as exitGame does, and with it the process
			controller.destroy();
		}

		static void copy(File from, File to) throws IOException {
			to.mkdirs();
			File[] files = from.listFiles();
			if (files == null) return;
			for (File file : files) {
				if (file.isFile()) Files.copy(file.toPath(), new File(to, file.getName()).toPath(), StandardCopyOption.REPLACE_EXISTING);
			}
		}

		void launch() throws InterruptedException {
			controller = Robolectric.buildActivity(MainActivity.class).setup();
			screen = Bitmap.createBitmap(GameState.tileSize, GameState.sceneIndex, Bitmap.Config.ARGB_8888);
			GameState.canvas = new Canvas(screen);
			frame();
		}

		void run(String... word) throws Exception {
			switch (word[0]) {
			case "tap":
				touch(MotionEvent.ACTION_DOWN, number(word, 1), number(word, 2));
				for (int i = 0; i < 3; i++) frame();
				touch(MotionEvent.ACTION_UP, number(word, 1), number(word, 2));
				frame();
				break;
			case "drag":
				touch(MotionEvent.ACTION_DOWN, number(word, 1), number(word, 2));
				frame();
				for (int i = 1; i <= 10; i++) {
					touch(MotionEvent.ACTION_MOVE, number(word, 1) + (number(word, 3) - number(word, 1)) * i / 10,
						number(word, 2) + (number(word, 4) - number(word, 2)) * i / 10);
					frame();
				}
				touch(MotionEvent.ACTION_UP, number(word, 3), number(word, 4));
				frame();
				break;
			case "wait":
				for (int ms = 0; ms < number(word, 1); ms += 40) frame();
				break;
			case "key":
				controller.get().dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, (int) number(word, 1)));
				controller.get().dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, (int) number(word, 1)));
				frame();
				break;
			case "shot":
				Bitmap shot = screen.copy(Bitmap.Config.ARGB_8888, true);
				GameState.adContainer.draw(new Canvas(shot));
				try (OutputStream out = new FileOutputStream(word[1])) {
					shot.compress(Bitmap.CompressFormat.PNG, 100, out);
				}
				break;
			case "pause":
				controller.pause();
				frame();
				break;
			case "resume":
				controller.resume();
				frame();
				break;
			case "return":
				if (screens.isEmpty()) throw new IllegalStateException("no screen is open");
				shadowOf(controller.get()).receiveResult(screens.pop().intent, (int) number(word, 1), new Intent());
				frame();
				break;
			case "player":
				if (word.length < 2) throw new IllegalArgumentException("player needs an id or none");
				GoogleApiClient.localPlayer = word[1].equals("none") ? null : word[1];
				break;
			default:
				throw new IllegalArgumentException("unknown command " + word[0]);
			}
		}

		static float number(String[] word, int index) {
			if (word.length <= index) throw new IllegalArgumentException(word[0] + " needs more numbers");
			return Float.parseFloat(word[index]);
		}

		void touch(int action, float x, float y) {
			long now = SystemClock.uptimeMillis();
			MotionEvent event = MotionEvent.obtain(now, now, action, x, y, 0);
			controller.get().dispatchTouchEvent(event);
			event.recycle();
		}

		/**
		 * The render thread's part: 40 ms pass, the loop is handed the next frame, and once it has
		 * it ready it is drawn.
		 */
		void frame() throws InterruptedException {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(40));
			GameState.isLoaded = false;
			for (int i = 0; i < 3000 && !GameState.isLoaded; i++) Thread.sleep(1);
			GameState.surfaceView.drawFrame();
		}
	}
}

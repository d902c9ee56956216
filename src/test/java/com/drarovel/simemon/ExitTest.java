/*
 * Runs the render thread on a surface that always reports itself valid, then sets the game-over
 * flag and checks that the thread stops within five seconds.
 */
package com.drarovel.simemon;

import static org.junit.Assert.assertFalse;

import android.view.Surface;

import org.junit.Test;
import org.robolectric.shadows.ShadowSurfaceView;

/** Ends the game, so it keeps to a class, and a JVM, of its own. */
public class ExitTest extends GameCase {

	@Test
	public void theRenderThreadEndsOnceTheGameIsOver() throws Exception {
		final Surface surface = new Surface() {
			@Override
			public boolean isValid() {
				return true;
			}
		};
		GameSurfaceView view = GameState.surfaceView;
		view.renderThread = view.new ThreadSurfaceviewPrincipal(new ShadowSurfaceView.FakeSurfaceHolder() {
			@Override
			public Surface getSurface() {
				return surface;
			}
		}, view);
		view.renderThread.setRunning(1);
		view.renderThread.start();
		// The thread is marked running and started before the game ends, so the join tests whether
		// a live loop notices isGameOver and returns.
		GameState.isGameOver = true;
		view.renderThread.join(5000);
		assertFalse(view.renderThread.isAlive());
	}
}

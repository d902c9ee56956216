/*
 * Holds all game-wide state as static fields with no methods, so the activity, the game loop, the
 * render step and AchievementSync, GameStorage and Play share one copy. GameStorage writes the
 * progress block in a fixed order and loadData reads it back in that same order, so a new progress
 * field needs both changed together. Play's frame hands work to the loop by clearing isLoaded and
 * waiting for it to turn true, then draws onto canvas.
 */
package com.drarovel.simemon;

import java.util.Random;

import android.app.Activity;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.media.AudioManager;
import android.media.SoundPool;
import android.os.Build;
import android.util.DisplayMetrics;
import android.view.SurfaceHolder;
import android.view.Window;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.RelativeLayout;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.plus.PlusOneButton;

/**
 * The game's shared state, read and written by the activity, the game loop thread and the render
 * thread. Fields that one thread waits on while another writes them are volatile.
 */
public class GameState {
	// Android handles, set in MainActivity.onCreate
	public static Activity activity;
	public static Context context;
	public static Resources resources;
	public static Window window;
	/**
	 * GameStorage appends file names such as settings straight onto this, so it must end with a
	 * path separator.
	 */
	public static String dataDirectory;
	public static final DisplayMetrics displayMetrics = new DisplayMetrics();
	public static final int sdkVersion = Build.VERSION.SDK_INT;

	// Views
	public static RelativeLayout adContainer;
	public static final RelativeLayout.LayoutParams adLayoutParams = new RelativeLayout.LayoutParams(
		RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
	/**
	 * AdEventListener makes this visible when an ad loads and sets it GONE when loading fails.
	 * Play draws adContainer over its screenshots.
	 */
	public static AdView adView;
	public static final AdRequest adRequest = new AdRequest();
	public static final String adUnitId = "banner-placeholder";
	public static GameSurfaceView surfaceView;
	public static CheckBox rateCheckBox;
	public static Button shareButton;
	public static Button rateButton;
	public static Button menuButton;
	public static Button backButton;
	public static PlusOneButton plusOneButton;
	public static final String marketUrl = "https://play.google.com/store/apps/details?id=com.drarovel.simemon";
	public static final int leaderboardsRequestCode = 5001;
	public static final int achievementsRequestCode = 5002;

	// Screen geometry
	public static int tileSize;
	/**
	 * Play sizes its screen bitmap as tileSize by sceneIndex. loadSprites scales art drawn 480 px
	 * wide by tileSize / 480, so a tileSize of 960 doubles each sprite.
	 */
	public static int sceneIndex;
	public static int screenWidth;
	public static int screenHeight;
	public static int score;
	public static int highScore;
	public static int scaleX;
	public static float scaleY;
	public static float offsetX;
	public static float offsetY;

	// Drawing
	public static SurfaceHolder surfaceHolder;
	/**
	 * Play points this at a Canvas over its own screen bitmap before drawing. Being volatile, the
	 * new value is seen across threads.
	 */
	public static volatile Canvas canvas;
	public static final Paint textPaint = new Paint();
	/**
	 * syncProgress recolours this for the label: red while pendingAction is nonzero, green
	 * otherwise.
	 */
	public static final Paint fillPaint = new Paint();
	/**
	 * loadSprites fills only indexes 1 to 42, so index 0 stays null.
	 */
	public static final Bitmap[] sprites = new Bitmap[43];
	public static final short[] spriteX = new short[43];
	public static final short[] spriteY = new short[43];
	public static final short[] spriteWidth = new short[43];
	public static final short[] spriteHeight = new short[43];
	public static final Paint[] buttonPaints = new Paint[19];
	public static final boolean[] buttonPressed = new boolean[19];
	public static final boolean[] buttonHeld = new boolean[19];
	public static final short[] buttonSizes = new short[19];
	// Label shown at the top until labelShownUntil, from achievementLabels
	public static String shownLabel;
	/**
	 * An elapsedRealtime time in ms, which syncProgress sets 6000 ms ahead each time it shows a
	 * label.
	 */
	public static long labelShownUntil;
	/**
	 * The order must match syncProgress's codes: 1-6 are the 15 and 20 unlocks in Easy, Classic,
	 * Hard order, 7-9 are new bests, and 10 is the total.
	 */
	public static final String[] achievementLabels = {
		"Easy: 16 in a row!", "Easy: 21 in a row!",
		"Classic: 16 in a row!", "Classic: 21 in a row!",
		"Hard: 16 in a row!", "Hard: 21 in a row!",
		"New best in Easy!", "New best in Classic!", "New best in Hard!",
		"Round added to your total!"};

	// Touches, one slot per pointer id 0-9
	public static final boolean[] keyDown = new boolean[10];
	public static final boolean[] keyUp = new boolean[10];
	public static final int[] soundIds = new int[10];
	public static final int[] soundStreams = new int[10];
	public static final long[] soundTimes = new long[10];
	public static final int[] keyCodes = new int[10];
	public static final int[] keyStates = new int[10];
	public static int columnIndex;
	public static int shakeCount;
	public static int rowIndex;
	public static int frameCounter;
	public static long startTime;

	// Sounds: loaded ids and stream handles
	public static final SoundPool soundPool = new SoundPool(8, AudioManager.STREAM_MUSIC, 0);
	public static int sequence, ammo, enemyCount, timer, speed, pauseCount, misses, spawnDelay;
	public static int combo, bonus, stage, lastKey, pressedKeys, lives, level, kills, health;

	// Game rules
	public static volatile boolean isRunning;
	public static volatile boolean musicPlaying = true;
	public static boolean musicEnabled = true;
	/**
	 * 1 is Easy, 2 Classic and 3 Hard, as syncProgress switches on it. Any other value records no
	 * bests or achievements, though a round of 10 or more still adds to the total. loadSettings
	 * replaces this default.
	 */
	public static int difficulty = 2;
	public static String modeName;
	public static int state;
	public static int direction;
	public static int menuIndex;
	public static int delayCounter;
	/**
	 * syncProgress takes the finished round's score from here, and the accumulative total grows by
	 * it times 16.
	 */
	public static int selectedItem;
	// The longest sequence a round can reach: drawFrame shows three digits
	public static final int bufferSize = 1000;
	/**
	 * Not allocated by the initializer, so these stay null until assigned.
	 */
	public static short[] positionsX;
	public static short[] positionsY;
	public static final Random random = new Random();
	public static long lastUpdate;
	public static long soundPlayed;
	public static int lastFrame;

	// Game loop
	public static final Thread gameThread = new Thread(new GameApplication());
	/**
	 * Play's frame clears this and then polls every 1 ms, up to 3000 times, for it to become true
	 * before drawing.
	 */
	public static volatile boolean isLoaded;
	public static volatile boolean isPaused;
	public static volatile boolean isGameOver;
	public static volatile long pausedAt;
	public static volatile long startMillis;
	public static long elapsedTime;
	public static long resumeAt;
	public static long frameDelay;

	// Progress, kept by GameStorage; best scores are stored times 16
	public static int bestScoreEasy;
	public static int bestScoreClassic;
	public static int bestScoreHard;
	/**
	 * Unlike the three bests, which only rise, this sums every round of 10 or more played while
	 * isRunning, so a round of 12 adds 192. A larger server total replaces it.
	 */
	public static int bestScoreAccumulative;
	public static boolean achievement15Easy;
	public static boolean achievement20Easy;
	public static boolean achievement15Classic;
	public static boolean achievement20Classic;
	public static boolean achievement15Hard;
	public static boolean achievement20Hard;

	// Sign-in: the player the progress belongs to, the signed-in player, and a pending games action
	public static int keyLength = 16;
	/**
	 * saveData writes this last as a UTF string and loadData reads it back. syncProgress calls
	 * equals on it.
	 */
	public static String progressPlayerId = "0000000000000000";
	/**
	 * While this is null, syncProgress(true) neither wipes progress nor loads anything from the
	 * server.
	 */
	public static String playerId = null;
	/**
	 * While this is nonzero, syncProgress(true) returns at once and shown labels are red.
	 */
	public static int pendingAction = 0;
}

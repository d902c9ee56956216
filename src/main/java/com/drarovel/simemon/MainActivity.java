/*
 * Runs the game's Android activity. On create it stores the activity, window, display size and
 * values derived from that size in static GameState fields. It then builds a RelativeLayout
 * holding the game surface, five overlay controls and a banner ad, and starts the game thread.
 * Touches are written into per-pointer GameState arrays (held flags, last position, time,
 * direction codes) for other code to read. Key, back, button and touch handlers also restamp
 * startMillis, and most reset frameCounter. GameHelper sign-in callbacks drive updateButtons,
 * which swaps the visible controls. onPause and onDestroy call resetState, onStop saves settings,
 * and onDestroy ends the process through exitGame.
 */
package com.drarovel.simemon;

import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Bundle;
import android.os.SystemClock;
import android.support.v4.app.FragmentActivity;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.RelativeLayout;

import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.games.Games;
import com.google.android.gms.plus.PlusOneButton;

/**
 * Receives sign-in results from GameHelper through the GameHelperListener callbacks
 * onSignInSucceeded and onSignInFailed.
 */
public class MainActivity extends FragmentActivity implements GameHelper.GameHelperListener {
    
    /**
     * Static, so it outlives a single activity instance. getGameHelper creates it lazily, and
     * onCreate sets the listener and config only when it is still null, so a recreated activity
     * keeps the existing helper as it was set up.
     */
    public static GameHelper gameHelper = null;
    /**
     * Passed unchanged as the second GameHelper constructor argument in getGameHelper.
     */
    protected int gameClients = 13;
    
    /**
     * Checks all ten pointer slots and returns true if any keyDown flag is set; there is no early
     * exit, so every slot is read.
     */
    public static boolean isAnyPointerDown () {
        
        boolean pointerDown = false;
        
        for (int i = 0; i < 10; i++) {
            if (GameState.keyDown[i]) {
                pointerDown = true;
            }
        }
        return pointerDown;
    }
    
    /**
     * Plays sound events 108 through 113, then clears every per-pointer array slot so no touch
     * still counts as held or moving after the activity pauses or is destroyed. It sets
     * musicPlaying and isRunning to true and finishes with GameApplication.resetLevel. onPause and
     * onDestroy both call it.
     */
    public static void resetState () {
        
        GameApplication.playSoundEvent((short) 108);
        GameApplication.playSoundEvent((short) 109);
        GameApplication.playSoundEvent((short) 110);
        GameApplication.playSoundEvent((short) 111);
        GameApplication.playSoundEvent((short) 112);
        GameApplication.playSoundEvent((short) 113);
        
        for (int i = 0; i < 10; i++) {
            GameState.soundTimes[i] = 0;
            GameState.keyUp[i] = false;
            GameState.keyDown[i] = false;
            GameState.soundIds[i] = 0;
            GameState.soundStreams[i] = 0;
            GameState.keyCodes[i] = 0;
            GameState.keyStates[i] = 0;
        }
        
        GameState.musicPlaying = true;
        
        GameState.isRunning = true;
        
        GameApplication.resetLevel();
    }

    @Override
    public void onSignInFailed() {
        updateButtons();
    }

    /**
     * Dispatches the overlay controls by the id that createButtons wires into each listener: 4
     * check box, 5 sign in, 6 sign out, 7 leaderboards, 8 achievements. Every click first resets
     * the idle stamp and frameCounter, which also cancels a tap count in progress in onTouchEvent.
     */
    public void onButtonClick (View button, byte buttonId) {
        GameState.startMillis = SystemClock.elapsedRealtime();
        
        GameState.frameCounter = 0;
        
        // Every control except the check box plays sound event 17.
        if (buttonId != 4) {
            GameApplication.playSoundEvent((short) 17);
        }
        
        if (buttonId == 4) {
            
            GameApplication.playSoundEvent((short) 108);
            GameApplication.playSoundEvent((short) 109);
            GameApplication.playSoundEvent((short) 110);
            GameApplication.playSoundEvent((short) 111);
            GameApplication.playSoundEvent((short) 112);
            GameApplication.playSoundEvent((short) 113);
            
            // Both branches play event 301; musicEnabled is simply made to follow the box's new
            // checked state.
            if (GameState.rateCheckBox.isChecked()) {
                GameState.musicEnabled = true;
                GameApplication.playSoundEvent((short) 301);
                
            } else {
                GameApplication.playSoundEvent((short) 301);
                GameState.musicEnabled = false;
            }
        } else {
            
            if (buttonId == 5) {
                gameHelper.signIn();
                
            } else if (buttonId == 6) {
                gameHelper.signOut();
                // Refreshes the controls at once through the same path a failed sign-in takes, so
                // the signed-out layout shows.
                onSignInFailed();
                
            } else if (buttonId == 7) {
                // Leaderboard and achievement screens open only while signed in; otherwise the
                // click does nothing beyond the sound and timer reset. Their results come back
                // through onActivityResult.
                if (gameHelper.isSignedIn()) {
                    startActivityForResult(Games.Leaderboards.getAllLeaderboardsIntent(gameHelper.getApiClient()), GameState.leaderboardsRequestCode);
                }
            } else if (buttonId == 8) {
                if (gameHelper.isSignedIn()) {
                    startActivityForResult(Games.Achievements.getAchievementsIntent(gameHelper.getApiClient()), GameState.achievementsRequestCode);
                }
            }
        }
    }
    
    /**
     * Returns true when the key is handled here, which makes onKeyDown and onKeyUp skip the base
     * class for that key. Every key, handled or not, first resets startMillis and frameCounter,
     * like a touch or button click.
     */
    public boolean consumeKey (int keyCode, KeyEvent keyEvent) {
        
        GameState.startMillis = SystemClock.elapsedRealtime();
        
        GameState.frameCounter = 0;
        
        // only back, camera and search keys are consumed
        switch (keyCode) {
        // Volume, power, menu and home keys return false, as default does, so the system keeps its
        // normal handling of them.
        case KeyEvent.KEYCODE_VOLUME_UP:
        case KeyEvent.KEYCODE_VOLUME_DOWN:
        case KeyEvent.KEYCODE_POWER:
            return false;
        
        case KeyEvent.KEYCODE_BACK:
        case KeyEvent.KEYCODE_SEARCH:
            break;

        case KeyEvent.KEYCODE_MENU:
            return false;

        case KeyEvent.KEYCODE_HOME:
            return false;

        case KeyEvent.KEYCODE_CAMERA:
            break;

        default:
            return false;
        }
        
        return true;
    }
    
    @Override
    public void onSignInSucceeded() {
        // Builds the padded id, keeps it as progressPlayerId only if that field still holds the
        // padding placeholder, refreshes the controls, sets isRunning and then calls
        // AchievementSync.syncProgress(true).
        GameState.playerId = "0000000000000000" +
            Games.Players.getCurrentPlayerId(gameHelper.getApiClient());
        
        // Prefixing sixteen characters and keeping the last keyLength left-pads a short id. With
        // keyLength 16, a 5-digit id gets 11 leading '0's. A longer id keeps only its last
        // keyLength characters. keyLength must not exceed 16 plus the id length, or substring
        // throws.
        GameState.playerId = GameState.playerId.substring(GameState.playerId.length() - GameState.keyLength,
            GameState.playerId.length());
            
        // An id already stored in progressPlayerId is left as it is; only the placeholder gets
        // replaced.
        if (GameState.progressPlayerId.equals("0000000000000000")) {
            GameState.progressPlayerId = GameState.playerId;
        }
        
        updateButtons();
        
        GameState.isRunning = true;
        
        AchievementSync.syncProgress(true);
    }
    
    /**
     * Creates the helper with gameClients on first call and returns the same static instance after
     * that.
     */
    public GameHelper getGameHelper() {
        if (gameHelper == null) {
            gameHelper = new GameHelper(this, gameClients);
        }
        return gameHelper;
    }
    
    /**
     * Destroys the ad view if there is one, signs out only while signed in, releases the sound
     * pool and sets isGameOver. It then runs finalization and calls System.exit(0), which ends the
     * whole process.
     */
    public void exitGame () {
        if (GameState.adView != null) {
            GameState.adView.destroy();
        }
        
        if (gameHelper.isSignedIn()) {
            gameHelper.signOut();
        }
        
        GameState.soundPool.release();
        
        GameState.isGameOver = true;
        
        System.runFinalization();
        
        System.exit(0);
        
        finish();
    }
    
    /**
     * The check box and plus-one button are always shown and enabled, and the plus-one button is
     * re-initialised with marketUrl. The sign-in state then picks between two layouts. Signed out,
     * only shareButton (id 5) shows of the four others. Signed in, rateButton (id 6), menuButton
     * (id 7) and backButton (id 8) show. It dereferences every button field, so createButtons must
     * run first.
     */
    public void updateButtons () {
        GameState.rateCheckBox.setEnabled(true);
        GameState.rateCheckBox.setVisibility(View.VISIBLE);
        
        GameState.plusOneButton.setEnabled(true);
        GameState.plusOneButton.setVisibility(View.VISIBLE);
        
        if (GameState.plusOneButton != null) {
            
            GameState.plusOneButton.initialize(GameState.marketUrl, 0);
        }
        
        // signed out: show only the sign-in button
        if (!gameHelper.isSignedIn()) {
            
            GameState.shareButton.setEnabled(true);
            
            GameState.shareButton.setVisibility(View.VISIBLE);
            
            GameState.rateButton.setVisibility(View.GONE);
            
            GameState.rateButton.setEnabled(false);
            
            GameState.menuButton.setVisibility(View.GONE);
            
            GameState.menuButton.setEnabled(false);
            
            GameState.backButton.setVisibility(View.GONE);
            
            GameState.backButton.setEnabled(false);
        } else {
            
            // shareButton and rateButton share one LayoutParams and so one position; this branch
            // and the other make sure only one of them is visible.
            GameState.rateButton.setEnabled(true);
            
            GameState.rateButton.setVisibility(View.VISIBLE);
            
            GameState.shareButton.setVisibility(View.GONE);
            
            GameState.shareButton.setEnabled(false);
            
            GameState.menuButton.setEnabled(true);
            
            GameState.menuButton.setVisibility(View.VISIBLE);
            
            GameState.backButton.setEnabled(true);
            
            GameState.backButton.setVisibility(View.VISIBLE);
        }
    }
    
    /**
     * Sizes every control from the screen width (tileSize) and places it from the screen height
     * (sceneIndex). Each top margin is measured down from the top of the screen, so the controls
     * sit at the bottom.
     */
    public void createButtons () {
        
        // For a 1080 px wide screen, buttonWidth = (int)(1080 / 3.75) = 288 and buttonSize =
        // (int)(288 / 2.1875) = (int)131.66 = 131.
        int buttonWidth = (int) ((GameState.tileSize / 3.75f));
        int buttonSize = (int) ((buttonWidth / 2.1875f));
        
        RelativeLayout.LayoutParams checkBoxParams = new RelativeLayout.LayoutParams(buttonSize, buttonSize);
        // On a 1920 px tall screen this gives (int)(1920 - 131 * 2.25) = (int)1625.25 = 1625. That
        // puts the square check box at the left edge, above the bottom row.
        checkBoxParams.setMargins(0, (int) (GameState.sceneIndex - buttonSize * 2.25f), 0, 0);
        checkBoxParams.addRule(RelativeLayout.ALIGN_LEFT);
        
        GameState.rateCheckBox = new CheckBox(GameState.context);
        
        GameState.rateCheckBox.setClickable(true);
        
        GameState.rateCheckBox.setEnabled(true);
        
        GameState.rateCheckBox.setOnClickListener(new View.OnClickListener() {
                
                @Override
                public void onClick(View v) {
                    onButtonClick(v, (byte) 4);
                }
            });
        
        GameState.rateCheckBox.setButtonDrawable(R.drawable.checkbox);
        
        GameState.rateCheckBox.setBackgroundResource(R.drawable.statisticsdisable);
        
        GameState.adContainer.addView(GameState.rateCheckBox, checkBoxParams);
        
        RelativeLayout.LayoutParams wideParams = new RelativeLayout.LayoutParams(buttonWidth, buttonSize);
        // Places the wide controls on the bottom row at the left edge: 1920 - 131 = 1789 on the
        // example screen.
        wideParams.setMargins(0, GameState.sceneIndex - buttonSize, 0, 0);
        wideParams.addRule(RelativeLayout.ALIGN_LEFT);
        
        GameState.shareButton = new Button(GameState.context);
        
        GameState.shareButton.setClickable(true);
        
        GameState.shareButton.setOnClickListener(new View.OnClickListener() {
                
                @Override
                public void onClick(View v) {
                    onButtonClick(v, (byte) 5);
                }
            });
        
        GameState.shareButton.setFocusable(true);
        
        GameState.shareButton.setBackgroundResource(R.drawable.share);
        
        GameState.adContainer.addView(GameState.shareButton, wideParams);
        
        GameState.rateButton = new Button(GameState.context);
        
        GameState.rateButton.setClickable(true);
        
        GameState.rateButton.setOnClickListener(new View.OnClickListener() {
                
                @Override
                public void onClick(View v) {
                    onButtonClick(v, (byte) 6);
                }
            });
        
        GameState.rateButton.setFocusable(true);
        
        GameState.rateButton.setBackgroundResource(R.drawable.achievements);
        
        GameState.adContainer.addView(GameState.rateButton, wideParams);
        
        RelativeLayout.LayoutParams rightParams = new RelativeLayout.LayoutParams(buttonSize, buttonSize);
        // Places the control in the bottom-right corner: left margin 1080 - 131 = 949 on the
        // example screen.
        rightParams.setMargins(GameState.tileSize - buttonSize, GameState.sceneIndex - buttonSize, 0, 0);
        rightParams.addRule(RelativeLayout.ALIGN_LEFT);
        
        GameState.menuButton = new Button(GameState.context);
        
        GameState.menuButton.setClickable(true);
        
        GameState.menuButton.setOnClickListener(new View.OnClickListener() {
                
                @Override
                public void onClick(View v) {
                    onButtonClick(v, (byte) 7);
                }
            });
        
        GameState.menuButton.setFocusable(true);
        
        GameState.menuButton.setBackgroundResource(R.drawable.leaderboard);
        
        GameState.adContainer.addView(GameState.menuButton, rightParams);
        
        RelativeLayout.LayoutParams secondRightParams = new RelativeLayout.LayoutParams(buttonSize, buttonSize);
        // Left margin is 1080 - 288 = 792, so this 131 px square ends at 923, leaving a gap before
        // menuButton at 949.
        secondRightParams.setMargins(GameState.tileSize - buttonWidth, GameState.sceneIndex - buttonSize, 0, 0);
        secondRightParams.addRule(RelativeLayout.ALIGN_LEFT);
                
        GameState.backButton = new Button(GameState.context);
        
        GameState.backButton.setClickable(true);
        
        GameState.backButton.setOnClickListener(new View.OnClickListener() {
                
                @Override
                public void onClick(View v) {
                    onButtonClick(v, (byte) 8);
                }
            });
        
        GameState.backButton.setFocusable(true);
        
        GameState.backButton.setBackgroundResource(R.drawable.media);
        
        GameState.adContainer.addView(GameState.backButton, secondRightParams);
        
        RelativeLayout.LayoutParams plusOneParams = new RelativeLayout.LayoutParams(
            RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        
        // Shares backButton's left margin and sits 1.5 button heights up: (int)(1920 - 196.5) =
        // 1723 on the example screen.
        plusOneParams.setMargins(GameState.tileSize - buttonWidth, (int) (GameState.sceneIndex - buttonSize * 1.5f), 0, 0);
        plusOneParams.addRule(RelativeLayout.ALIGN_LEFT);
            
        GameState.plusOneButton = new PlusOneButton(GameState.context);
        
        GameState.plusOneButton.setClickable(true);
        
        GameState.plusOneButton.setFocusable(true);
        
        GameState.plusOneButton.setSize(3);
        
        GameState.plusOneButton.setAnnotation(2);
        
        GameState.adContainer.addView(GameState.plusOneButton, plusOneParams);
        
        // Makes the visible set match the current sign-in state as soon as the controls exist.
        updateButtons();
    }
    
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);
        // Every result, including the leaderboard and achievement request codes, goes on to
        // gameHelper after the base class has handled it.
        gameHelper.handleActivityResult(requestCode, resultCode, intent);
    }

    /**
     * Does not call super, so the default back handling never runs here; it only resets the idle
     * stamp and frameCounter.
     */
    @Override
    public void onBackPressed () {
        GameState.startMillis = SystemClock.elapsedRealtime();
        
        GameState.frameCounter = 0;
    }
    
    @Override
    public void onContentChanged () {
        super.onContentChanged();
    }
    
    @Override
    public void onCreate (Bundle savedInstanceState) {
        
        // Window features must be requested before content is set, so this comes before
        // super.onCreate and setContentView.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        
        super.onCreate(savedInstanceState);
        
        if (gameHelper == null) {
            getGameHelper().setListener(this);
            gameHelper.setConnectOnStart(false);
            gameHelper.setConfigFlags(0);
        }
        
        // Any session the helper still has is signed out, so every creation starts in the
        // signed-out layout.
        if (gameHelper.isSignedIn()) {
            gameHelper.signOut();
        }
        
        GameState.activity = MainActivity.this;
        GameState.context = MainActivity.this;
        
        // Ends with "/" so callers can append a bare file name.
        GameState.dataDirectory = GameState.context.getFilesDir().getPath() + "/";
        
        GameState.resources = getResources();
        
        GameState.window = getWindow();
        
        getWindowManager().getDefaultDisplay().getMetrics(GameState.displayMetrics);
        
        GameStorage.connectivityManager = (ConnectivityManager) (GameState.context).getSystemService(android.content.Context.CONNECTIVITY_SERVICE);
        
        GameState.window.setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, 
            WindowManager.LayoutParams.FLAG_FULLSCREEN);
        
        GameState.window.addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        
        GameState.window.addFlags(WindowManager.LayoutParams.FLAG_LAYOUT_IN_SCREEN);
        
        GameState.window.addFlags(WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS);
        
        // Height goes into sceneIndex and width into tileSize; createButtons and the lines below
        // read only these two.
        GameState.sceneIndex = GameState.displayMetrics.heightPixels;
        GameState.tileSize = GameState.displayMetrics.widthPixels;
        
        GameState.offsetX = ((float) GameState.tileSize / 2.0f);
        GameState.offsetY = ((float) GameState.sceneIndex / 2.0f);
        
        // For a 1080x1920 screen: offsetX 540, offsetY 960, scaleY 18, and screenWidth =
        // screenHeight = 1080, a square area as wide as the screen.
        GameState.scaleY = ((float) GameState.tileSize / 60.0f);
        GameState.screenWidth = GameState.tileSize;
        GameState.screenHeight = GameState.screenWidth;
        
        // With the example numbers, score = (int)(540 - 540) = 0 and highScore = (int)(960 - 540)
        // = 420. These are the left and top offsets that centre the square area on the screen.
        GameState.score = (int) ((GameState.offsetX - ((float) GameState.screenWidth / 2.0f)));
        GameState.highScore = (int) ((GameState.offsetY - ((float) GameState.screenHeight / 2.0f)));
        
        // Integer division truncates: 1080 / 55 = 19.
        GameState.scaleX = (GameState.tileSize / 55);
        
        GameStorage.loadSprites();
        
        GameState.adContainer = new RelativeLayout(GameState.context);
        
        GameState.adLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_TOP);
        
        // ad view
        GameState.adView = new AdView(GameState.context);
        
        GameState.adView.setAdUnitId(GameState.adUnitId);
        
        GameState.adView.setAdSize(AdSize.SMART_BANNER);
        
        GameState.adView.setAdListener(new AdEventListener(this));
        
        GameState.adView.setLayoutParams(GameState.adLayoutParams);
        
        // Children are added as surface, overlay controls, then ad view. Later children draw on
        // top, so the controls and the ad appear over the game surface.
        GameState.surfaceView = new GameSurfaceView(GameState.context, null);
        
        GameState.adContainer.addView(GameState.surfaceView);
        
        createButtons();
        
        GameState.adContainer.addView(GameState.adView);
        
        GameState.adView.loadAd(GameState.adRequest);
        
        // Set only after the whole view tree is built.
        setContentView(GameState.adContainer);
        
        GameApplication.initGame();
                        
        // Starting is skipped while the thread is already alive. initGame runs first, before the
        // thread starts.
        if (!GameState.gameThread.isAlive()) {
            GameState.gameThread.start();
        }
        
        updateButtons();
    }
    
    @Override
    public void onDestroy() {
        
        // Resets input and sound state and marks the game paused before exitGame ends the process.
        resetState();
                
        GameState.isPaused = true;
        
        exitGame();
        
        super.onDestroy();
    }
    
    @Override
    public boolean onKeyDown (int keyCode, KeyEvent keyEvent) {
        
        // Keys chosen by consumeKey are handled here and never reach the base class; the rest are
        // passed on.
        if (consumeKey(keyCode, keyEvent)) {
            return true;
        }
        return super.onKeyDown(keyCode, keyEvent);
    }

    @Override
    public boolean onKeyUp (int keyCode, KeyEvent keyEvent) {
        
        if (consumeKey(keyCode, keyEvent)) {
            return true;
        }
        return super.onKeyUp(keyCode, keyEvent);
    }
    
    @Override
    public void onPause() {
        
        resetState();
                
        // The ad is paused only while pendingAction is 0. onResume uses the same test before
        // resuming, so the two calls stay paired.
        if (GameState.pendingAction == 0) {
            GameState.adView.pause();
        }
        
        GameState.isPaused = true;
                
        super.onPause();
    }
    
    @Override
    public void onRestart () {
        super.onRestart();
    }
    
    @Override
    public void onRestoreInstanceState (Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
    }
    
    @Override
    public void onResume () {
        super.onResume();
        
        if (GameState.pendingAction == 0) {
            GameState.adView.resume();
        }
        
        // Re-initialised on every resume. updateButtons, called below, does the same.
        if (GameState.plusOneButton != null) {
            
            GameState.plusOneButton.initialize(GameState.marketUrl, 0);
        }
        
        // Clearing isPaused lets releases count toward the tap counter in onTouchEvent again.
        GameState.isPaused = false;
        
        updateButtons();
    }
    
    @Override
    public void onSaveInstanceState (Bundle savedInstanceState) {
        super.onSaveInstanceState(savedInstanceState);
    }
    
    @Override
    public void onStart () {
        super.onStart();
    }
    
    @Override
    public void onStop () {
        // Settings are written before the base class stops the activity.
        GameStorage.saveSettings();
        super.onStop();
    }
    
    @Override
    public boolean onTouchEvent (MotionEvent event) {
        
        // Stores the masked action in shared state. Below it is normalised so any release or
        // cancel reads as ACTION_UP and any press or move reads as ACTION_DOWN.
        GameState.columnIndex = event.getAction() & MotionEvent.ACTION_MASK;
        
        // Takes the index of the pointer this action refers to from the action's upper bits; for a
        // plain ACTION_DOWN or ACTION_UP it is 0.
        int pointerIndex = (event.getAction() & MotionEvent.ACTION_POINTER_ID_MASK) >> MotionEvent.ACTION_POINTER_ID_SHIFT;
        
        // Pointer ids index ten-slot arrays, so they must stay below 10.
        int pointerId = event.getPointerId(pointerIndex);
        
        GameState.startMillis = SystemClock.elapsedRealtime();
        
        if (GameState.columnIndex == MotionEvent.ACTION_UP || GameState.columnIndex == 
                MotionEvent.ACTION_POINTER_UP || GameState.columnIndex == MotionEvent.ACTION_CANCEL) {
            
            GameState.columnIndex = MotionEvent.ACTION_UP;
            
            // A release clears both flags and records where and when the pointer lifted.
            GameState.keyDown[pointerId] = false;
            GameState.keyUp[pointerId] = false;
            
            GameState.soundIds[pointerId] = (int) event.getX(pointerIndex);
            
            GameState.soundStreams[pointerId] = (int) event.getY(pointerIndex);
            
            GameState.soundTimes[pointerId] = GameState.startMillis;
        } else {
            
            if (GameState.columnIndex == MotionEvent.ACTION_DOWN || GameState.columnIndex == MotionEvent.ACTION_POINTER_DOWN) {
                
                GameState.columnIndex = MotionEvent.ACTION_DOWN;
                
                // A fresh press sets keyDown and clears keyUp; ACTION_MOVE sets both, which marks
                // a moving pointer.
                GameState.keyDown[pointerId] = true;
                GameState.keyUp[pointerId] = false;
                
                GameState.soundIds[pointerId] = (int) event.getX(pointerIndex);
                
                GameState.soundStreams[pointerId] = (int) event.getY(pointerIndex);
                
                GameState.soundTimes[pointerId] = GameState.startMillis;
            } else {
                
                // A move event carries every active pointer, so each one is updated, not just the
                // pointer in the action bits.
                if (GameState.columnIndex == MotionEvent.ACTION_MOVE) {
                    GameState.columnIndex = MotionEvent.ACTION_DOWN;
                    
                    int pointerCount = event.getPointerCount();
                    
                    for (int i = 0; i < pointerCount; i++) {
                        int movedPointerId = event.getPointerId(i);
                        
                        GameState.keyDown[movedPointerId] = true;
                        GameState.keyUp[movedPointerId] = true;
                        
                        int previous = GameState.soundIds[movedPointerId];
                        
                        GameState.soundIds[movedPointerId] = (int) event.getX(i);
                        
                        // horizontal direction: 1 = left, 2 = right, 0 = none
                        if (previous > GameState.soundIds[movedPointerId]) {
                            // Compares with the x stored from the last event: 300 then 280 gives
                            // 1, 280 then 300 gives 2, and an unchanged x gives 0. The y
                            // comparison below follows the same pattern.
                            GameState.keyCodes[movedPointerId] = 1;
                        } else {
                            if (previous < GameState.soundIds[movedPointerId]) {
                                GameState.keyCodes[movedPointerId] = 2;
                            } else {
                                GameState.keyCodes[movedPointerId] = 0;
                            }
                        }
                        
                        previous = GameState.soundStreams[movedPointerId];
                        
                        GameState.soundStreams[movedPointerId] = (int) event.getY(i);
                        
                        GameState.soundTimes[movedPointerId] = GameState.startMillis;
                        
                        // vertical direction: 1 = up, 2 = down, 0 = none
                        if (previous > GameState.soundStreams[movedPointerId]) {
                            GameState.keyStates[movedPointerId] = 1;
                        } else {
                            if (previous < GameState.soundStreams[movedPointerId]) {
                                GameState.keyStates[movedPointerId] = 2;
                            } else {
                                GameState.keyStates[movedPointerId] = 0;
                            }
                        }
                    }
                }
            }
        }
        
        GameState.pausedAt = 0;
        
        // getX() and getY() without an index read the first pointer in the event.
        GameState.shakeCount = (int)event.getX();
        
        GameState.rowIndex = (int)event.getY();

        // count taps released within 425 ms of the first one
        if ((GameState.columnIndex == MotionEvent.ACTION_UP) && !GameState.isPaused) {
            
            // The test is <= 0 because the else branch below may have set -1, and a release must
            // still start a fresh count from it.
            if (GameState.frameCounter <= 0) {
                // Tap counting uses the time of the first release. With releases at 1000, 1300 and
                // 1500 ms, the count goes 1, then 2 (300 < 425), then resets to 0 (500 >= 425). A
                // reset makes the next release start again at 1.
                GameState.frameCounter = 1;
                
                GameState.startTime = GameState.startMillis;
            } else {
                
                if ((GameState.startMillis - GameState.startTime) < 425) {
                    GameState.frameCounter += 1;
                } else {
                    GameState.frameCounter = 0;
                    
                    GameState.startTime = 0;
                }
            }
        } else {
            // Any non-release event turns an idle 0 into -1; a count already running is left alone
            // until the next release.
            if (GameState.frameCounter == 0) {
                GameState.frameCounter = -1;
            }
        }
        return true;
    }
    
    @Override
    public void onWindowFocusChanged (boolean focusChanged) {
        
        // The base class runs first. When focus returns, the same window flags set in onCreate are
        // applied again.
        super.onWindowFocusChanged(focusChanged);
        
        if (focusChanged) {
            GameState.window.setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);

            GameState.window.addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
            
            GameState.window.addFlags(WindowManager.LayoutParams.FLAG_LAYOUT_IN_SCREEN);
            
            GameState.window.addFlags(WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS);
        }
    }
}

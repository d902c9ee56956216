package com.drarovel.simemon;

import android.app.Activity;
import android.content.Intent;

import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.games.Games;

/**
 * Signs the player in and out of Play Games for the activity and tells the listener how sign-in
 * went.
 */
public class GameHelper {

    public interface GameHelperListener {
        void onSignInFailed();

        void onSignInSucceeded();
    }

    private final GoogleApiClient apiClient;
    private final int requestedClients;
    private GameHelperListener listener;
    private boolean connectOnStart = true;
    private int configFlags;

    public GameHelper(Activity activity, int clients) {
        requestedClients = clients;
        apiClient = new GoogleApiClient(activity);
    }

    public void setListener(GameHelperListener listener) {
        this.listener = listener;
    }

    public void setConnectOnStart(boolean connectOnStart) {
        this.connectOnStart = connectOnStart;
    }

    public void setConfigFlags(int configFlags) {
        this.configFlags = configFlags;
    }

    public GoogleApiClient getApiClient() {
        return apiClient;
    }

    public boolean isSignedIn() {
        return apiClient.isConnected();
    }

    public void signIn() {
        if (apiClient.connect()) {
            listener.onSignInSucceeded();
        } else {
            listener.onSignInFailed();
        }
    }

    public void signOut() {
        apiClient.disconnect();
    }

    /**
     * A games screen that returns RESULT_RECONNECT_REQUIRED was signed out in; other results are
     * left alone.
     */
    public void handleActivityResult(int requestCode, int resultCode, Intent intent) {
        if (resultCode == Games.RESULT_RECONNECT_REQUIRED) {
            signOut();
            listener.onSignInFailed();
        }
    }
}

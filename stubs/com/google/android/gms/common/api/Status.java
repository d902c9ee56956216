package com.google.android.gms.common.api;

/**
 * Stand-in for Play services' status (not the real library): 0 is success, SIGN_IN_REQUIRED is
 * what a disconnected client gets.
 */
public class Status {
    public static final int SIGN_IN_REQUIRED = 4;

    private final int statusCode;

    public Status(int statusCode) {
        this.statusCode = statusCode;
    }

    public int getStatusCode() {
        return statusCode;
    }

    public static Status of(GoogleApiClient client) {
        return new Status(client.isConnected() ? 0 : SIGN_IN_REQUIRED);
    }
}

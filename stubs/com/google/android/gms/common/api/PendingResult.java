package com.google.android.gms.common.api;

/**
 * Stand-in for Play services' pending result (not the real library): the in-memory server answers
 * at once, so the callback gets the result when it is set.
 */
public class PendingResult<R> {
    private final R result;

    public PendingResult(R result) {
        this.result = result;
    }

    public void setResultCallback(ResultCallback<R> callback) {
        callback.onResult(result);
    }
}

package com.google.android.gms.plus;

import android.content.Context;
import android.widget.TextView;

/**
 * Stand-in for the +1 button (not the real library): a small "+1" view that keeps the URL it is
 * given.
 */
public class PlusOneButton extends TextView {
    public String url;

    public PlusOneButton(Context context) {
        super(context);
        setText("+1");
    }

    public void setSize(int size) {
    }

    public void setAnnotation(int annotation) {
    }

    public void initialize(String url, int activityRequestCode) {
        this.url = url;
    }
}

package com.dratazo.cashreward;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.widget.Toast;

/**
 * A toast with its own text, gravity and a duration in milliseconds.
 */
public class TipToast {

    /**
     * Created with Toast.LENGTH_LONG, so the delayed cancel in show() can only shorten the toast.
     * A duration longer than LENGTH_LONG still ends when the toast hides itself.
     */
    private Toast toast;
    private long duration;

    public TipToast(Context context, String text, long duration) {
        toast = Toast.makeText(context, text, Toast.LENGTH_LONG);
        this.duration = duration;
    }

    public TipToast(Context context, int textId, long duration) {
        this(context, context.getString(textId), duration);
    }

    public TipToast setGravity(int gravity) {
        toast.setGravity(gravity, 0, 0);
        return this;
    }

    /**
     * Shows the toast and hides it again after the duration.
     */
    public void show() {
        toast.show();
        // Posting to the main looper runs cancel on the UI thread, whatever thread called show().
        new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
            @Override
            public void run() {
                toast.cancel();
            }
        }, duration);
    }
}

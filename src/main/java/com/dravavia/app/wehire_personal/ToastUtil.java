/*
 * Keeps a single static Toast and changes it only inside runnables posted to the main looper, so
 * show and hide requests run in posting order and the toast is never touched off the main thread.
 */
package com.dravavia.app.wehire_personal;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.widget.Toast;

/**
 * One toast at a time, shown on the main looper so that any thread may call it.
 */
public class ToastUtil {
    private static Toast toast;

    public static void showMessage(final Context context, final CharSequence text, final int duration) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                // Cancelling the previous toast first makes a new message replace the visible one
                // instead of queueing behind it.
                if (toast != null) {
                    toast.cancel();
                }
                toast = Toast.makeText(context, text, duration);
                toast.show();
            }
        });
    }

    public static void showMessage(Context context, int resId) {
        // The resource string is resolved on the caller's thread before posting.
        showMessage(context, context.getString(resId), Toast.LENGTH_SHORT);
    }

    public static void showMessage(Context context, String text) {
        showMessage(context, text, Toast.LENGTH_SHORT);
    }

    public static void hideMessage() {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (toast != null) {
                    toast.cancel();
                    toast = null;
                }
            }
        });
    }
}

package com.dravavia.app.wehire_personal;

import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.view.KeyEvent;

/**
 * A window opened by JsInterface.openWindow on its "initUrl". It sets up and serves its page as
 * MainActivity does, loads what the page asks through its own broadcasts, and the back key closes it
 * when its page can't go back.
 */
public class WebviewActivity extends MainActivity {
    public static final String LOAD_WEBVIEW_RECEIVED_ACTION = "com.dravavia.app.wehire_personal.LOAD_WEBVIEW_RECEIVED_ACTION";
    public static final String RELOAD_WEBVIEW_RECEIVED_ACTION = "com.dravavia.app.wehire_personal.RELOAD_WEBVIEW_RECEIVED_ACTION";
    private boolean resumed = false;

    @Override
    public void registerMessageReceiver() {
        mMessageReceiver = new WindowReceiver();
        IntentFilter filter = new IntentFilter();
        filter.addAction(LOAD_WEBVIEW_RECEIVED_ACTION);
        filter.addAction(RELOAD_WEBVIEW_RECEIVED_ACTION);
        registerReceiver(mMessageReceiver, filter, Manifest.permission.JPUSH_MESSAGE, null);
    }

    //isForeground tells whether the main window is in front: a window leaves it as it was
    @Override
    protected void onResume() {
        boolean mainForeground = isForeground;
        super.onResume();
        isForeground = mainForeground;
        resumed = true;
    }

    @Override
    protected void onPause() {
        boolean mainForeground = isForeground;
        super.onPause();
        isForeground = mainForeground;
        resumed = false;
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode != KeyEvent.KEYCODE_BACK) {
            return super.onKeyDown(keyCode, event);
        }
        if (myWebView.canGoBack() && allowBack) {
            myWebView.goBack();
        } else {
            finish();
        }
        return true;
    }

    class WindowReceiver extends MessageReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            //only the window in front holds the page that asked
            if (!resumed) {
                return;
            }
            String url = intent.getStringExtra("url");
            if (LOAD_WEBVIEW_RECEIVED_ACTION.equals(intent.getAction())) {
                loadUrl(url);
            } else {
                reloadUrl(url);
            }
        }
    }
}

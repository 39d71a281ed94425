package com.dravavia.app.wehire_personal;

import android.app.Activity;
import android.net.Uri;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebView;

/**
 * Serves a page's file input: each chooser gets an UploadHandler, which the activity hands the
 * picker's result (request 4).
 */
public class MyWebChromeClient extends WebChromeClient {
    private final Activity mActivity;
    public UploadHandler mUploadHandler;

    public MyWebChromeClient(Activity activity) {
        mActivity = activity;
    }

    @Override
    public boolean onShowFileChooser(WebView webView, ValueCallback<Uri[]> filePathCallback,
                                     FileChooserParams fileChooserParams) {
        mUploadHandler = new UploadHandler(mActivity, filePathCallback);
        mUploadHandler.openFileChooser(fileChooserParams);
        return true;
    }
}

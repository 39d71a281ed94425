package com.dravavia.app.wehire_personal;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;

/**
 * Starts the picker for a page's file input and hands the picked file back to the page.
 */
public class UploadHandler {
    static final int FILE_SELECTED = 4;
    private final Activity mActivity;
    private ValueCallback<Uri[]> mFilePathCallback;

    public UploadHandler(Activity activity, ValueCallback<Uri[]> filePathCallback) {
        mActivity = activity;
        mFilePathCallback = filePathCallback;
    }

    void openFileChooser(WebChromeClient.FileChooserParams params) {
        try {
            mActivity.startActivityForResult(params.createIntent(), FILE_SELECTED);
        } catch (ActivityNotFoundException e) {
            onResult(Activity.RESULT_CANCELED, null);
        }
    }

    //the page's input completes once, with the picked Uri or null
    public void onResult(int resultCode, Intent intent) {
        if (mFilePathCallback == null) {
            return;
        }
        Uri uri = (resultCode == Activity.RESULT_OK && intent != null) ? intent.getData() : null;
        mFilePathCallback.onReceiveValue(uri == null ? null : new Uri[]{uri});
        mFilePathCallback = null;
    }
}

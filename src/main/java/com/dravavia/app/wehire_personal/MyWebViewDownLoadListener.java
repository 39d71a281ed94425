/*
 * Handles WebView download requests by closing the hosting screen and passing the download URL to
 * whichever app handles ACTION_VIEW for it.
 */
package com.dravavia.app.wehire_personal;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.util.Log;
import android.webkit.DownloadListener;

class MyWebViewDownLoadListener implements DownloadListener {
    public Context mContext;
    public MyWebViewDownLoadListener(Context context) {
        mContext = context;
    }
    @Override
    public void onDownloadStart(String url, String userAgent, String contentDisposition, String mimetype, long contentLength) {
        Log.i("MyWebViewDownLoadListener", "onDownloadStart");
        ((Activity) (mContext)).finish();   //close current activity.
        Uri uri = Uri.parse(url);
        Intent intent = new Intent(Intent.ACTION_VIEW,uri);
        mContext.startActivity(intent);  //start browser.
    }
}

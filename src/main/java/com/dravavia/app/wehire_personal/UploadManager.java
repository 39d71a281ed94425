/*
 * Checks that the file exists and builds a multipart request from each key of the post object plus
 * the file under the field "file". It then sends the request with xUtils' x.http().post. The
 * library's callbacks map to the bridge callback's success, fail and cancel, and onFinished closes
 * the progress dialog. Cancelling the dialog cancels the request, which ends in onCancelled.
 */
package com.dravavia.app.wehire_personal;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.util.Log;

import org.json.JSONObject;
import org.xutils.common.Callback;
import org.xutils.http.RequestParams;
import org.xutils.x;

import java.io.File;
import java.util.Iterator;

/**
 * Sends a file and the post fields as a multipart POST, behind a cancelable progress dialog.
 */
public class UploadManager {
    private final static String TAG = "UploadManager";
    private final Context context;

    public UploadManager(Context context) {
        this.context = context;
    }

    public void exec(String url, String filePath, JSONObject post, final JsInterface.JsCallback callback, String title) {
        File file = new File(filePath);
        // isFile is false for a missing path or a directory; the callback fails before any dialog
        // or request is made.
        if (!file.isFile()) {
            callback.fail("File not found: " + filePath);
            return;
        }
        RequestParams params = new RequestParams(url);
        params.setMultipart(true);
        if (post != null) {
            Iterator<String> keys = post.keys();
            while (keys.hasNext()) {
                String key = keys.next();
                // optString turns each value to text, so numbers and booleans are sent in their
                // string forms.
                params.addBodyParameter(key, post.optString(key));
            }
        }
        params.addBodyParameter("file", file);

        final ProgressDialog progressDialog = new ProgressDialog(context);
        progressDialog.setTitle(title);
        progressDialog.setCanceledOnTouchOutside(false);
        // Back cancels the upload; a touch outside the dialog does not.
        progressDialog.setCancelable(true);
        final Callback.Cancelable cancelable = x.http().post(params, new Callback.CommonCallback<String>() {
            @Override
            public void onSuccess(String result) {
                callback.success("Upload succeeded.", result);
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                Log.e(TAG, "upload failed", ex);
                callback.fail(String.valueOf(ex.getMessage()));
            }

            @Override
            public void onCancelled(Callback.CancelledException cex) {
                callback.cancel("Upload cancelled.");
            }

            @Override
            public void onFinished() {
                progressDialog.dismiss();
            }
        });
        // Set after the post call because it needs the Cancelable that call returns.
        progressDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                cancelable.cancel();
            }
        });
        progressDialog.show();
    }
}

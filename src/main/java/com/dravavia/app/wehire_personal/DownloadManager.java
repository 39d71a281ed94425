/*
 * Downloads a file from a URL into the app's cache directory while a cancelable horizontal
 * progress dialog is shown, then hands the finished file to an external viewer. exec stores the
 * URL, derives the target path, builds the dialog and starts a background task. That task streams
 * the response to disk and posts percentages back to the dialog, and on success openFile launches
 * a view intent. The dialog's cancel listener and the read loop share the volatile canceled flag,
 * which each exec resets; exec must run on the UI thread because it creates a dialog and starts an
 * AsyncTask.
 */
package com.dravavia.app.wehire_personal;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.support.v4.content.FileProvider;
import android.util.Log;
import android.widget.Toast;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public class DownloadManager {

    private final static String TAG = "DownloadManager";

    private String filePath;
    private final String downloadDir;

    private static final int DOWNLOAD_TOKEN = 0x1;

    private volatile Boolean canceled = false;//真正通知使用停止下载线程

    private ProgressDialog progressDialog;

    private String downloadUrl;
    private Context context;

    public DownloadManager(Context context) {
        // The download subdirectory is created lazily in doInBackground, not here.
        downloadDir = context.getCacheDir() + "/download";
        this.context = context;
    }



    public void exec(String downloadUrl) {
        this.downloadUrl = downloadUrl;
        canceled = false;
        String[] urlParts = downloadUrl.split("/");
        filePath = downloadDir + "/" + urlParts[urlParts.length - 1];

        progressDialog = new ProgressDialog(context);
        progressDialog.setTitle(R.string.downloading);
        progressDialog.setCanceledOnTouchOutside(false);
        progressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
        // Back-key cancellation fires the listener below, which only raises the flag; the
        // background loop notices it before its next read.
        progressDialog.setCancelable(true);
        progressDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {

            @Override
            public void onCancel(DialogInterface dialog) {
                canceled = true;
            }
        });

        new DownloadAsyncTask().execute();
    }

    private class DownloadAsyncTask extends AsyncTask<Void, Integer, Integer> {

        @Override
        protected void onPreExecute() {
            Log.e(TAG, "执行至--onPreExecute");
            progressDialog.show();
        }

        @Override
        protected Integer doInBackground(Void... params) {
            Log.e(TAG, "执行至--doInBackground");
            HttpURLConnection conn = null;
            InputStream is = null;
            FileOutputStream fos = null;
            try {
                URL url = new URL(downloadUrl);
                conn = (HttpURLConnection) url.openConnection();
                is = conn.getInputStream();
                // Stays -1 when the server sends no length, which is why the loop's early stop is
                // guarded.
                long fileLength = conn.getContentLength();
                File dir = new File(downloadDir);
                // mkdir creates only the final directory, relying on the cache directory already
                // existing.
                if (!dir.exists())
                    dir.mkdir();
                File file = new File(filePath);
                fos = new FileOutputStream(file);

                long readLength = 0;//已读取的文件总长度
                int len;//当前读取到的文件的长度
                byte[] buf = new byte[1024 * 1024];
                Log.e(TAG, "执行至--readLength = 0");
                // The flag is checked before each read, so a cancel lands after the current read
                // completes, and the partial file is left on disk.
                while (!canceled && (len = is.read(buf)) != -1) {
                    fos.write(buf, 0, len);
                    readLength += len;
                    // Example: 524288 bytes read of 2097152 gives 0.25 * 100 = 25.
                    int curProgress = (int) (((float) readLength / (float) fileLength) * 100);
                    Log.e(TAG, "当前下载进度：" + curProgress);
                    publishProgress(curProgress);//更新进度
                    // an unknown content length (-1) must not stop the download early
                    if (fileLength > 0 && readLength >= fileLength) {
                        Log.e(TAG, "执行至--readLength >= fileLength");
                        break;
                    }
                }

                // Returning null makes onPostExecute skip opening the incomplete file.
                if (canceled) {
                    Log.e(TAG, "download cancelled.");
                    return null;
                }

                // DOWNLOAD_TOKEN only serves as a non-null success marker for onPostExecute.
                fos.flush();
                //下载完成
                return DOWNLOAD_TOKEN;

            } catch (Exception e) {
                // Malformed URLs, HTTP errors raised by getInputStream and write failures all land
                // here and fall through to return null.
                e.printStackTrace();
                ToastUtil.showMessage(context, e.getMessage(), Toast.LENGTH_SHORT);
            } finally {
                // This cleanup also runs after the success return above, so the stream is closed
                // before onPostExecute opens the file.
                try {
                    if (fos != null)
                        fos.close();
                } catch (IOException e1) {
                    e1.printStackTrace();
                    ToastUtil.showMessage(context, e1.getMessage(), Toast.LENGTH_SHORT);
                }

                try {
                    if (is != null)
                        is.close();
                } catch (IOException e) {
                    e.printStackTrace();
                    ToastUtil.showMessage(context, e.getMessage(), Toast.LENGTH_SHORT);
                }
                if (conn != null) {
                    conn.disconnect();
                }
            }

            return null;
        }

        protected void onProgressUpdate(Integer... progress) {
            Log.e(TAG, "异步更新进度接收到的值：" + progress[0]);
            progressDialog.setProgress(progress[0]);
        }

        protected void onPostExecute(Integer result) {
            Log.e(TAG, "onPostExecute:" + result);
            progressDialog.dismiss();
            if (result != null) {
                openFile();
            }
        }
    }

    private void openFile() {
        File file = new File(filePath);
        if (file.exists()) {
            Intent intent = new Intent(Intent.ACTION_VIEW);
            Uri uri;
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                uri = FileProvider.getUriForFile(context, "com.dravavia.app.wehire_personal.filrprovider", file);
                intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            } else {
                uri = Uri.fromFile(file);
            }
            // The type lets the system choose an app able to view this kind of file.
            String type = getMIMEType(file);
            intent.setDataAndType(uri, type);
            context.startActivity(intent);
        }
    }

    private String getMIMEType(File file) {
      /* 依扩展名的类型决定MimeType */
        return MainUtil.getMimeType(file.getName());
    }

}

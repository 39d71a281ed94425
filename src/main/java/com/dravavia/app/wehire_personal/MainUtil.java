/*
 * Static helpers for the app's activities: string emptiness, the start URL and site domain with
 * their fallbacks, the web view's user agent, the recording folder, URL and Base64 encoding, MIME
 * guessing, directory listing, a dialog that closes its activity, and dp-to-pixel conversion.
 * getDomain and setDomain share one private preferences file. A domain saved by setDomain
 * therefore wins over the manifest value on each later getDomain call with an empty argument.
 */
package com.dravavia.app.wehire_personal;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Environment;
import android.util.Base64;
import android.util.Log;

import com.dravavia.zxing.android.FinishListener;

import java.io.File;
import java.io.UnsupportedEncodingException;
import java.net.URLConnection;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Helpers shared by the activities and the JavaScript bridge.
 */
public class MainUtil {
    private static final String PREFS = "wehire";
    private static final String KEY_DOMAIN = "domain";

    public static boolean isEmpty(String s) {
        // Only null and the empty string count as empty; a string of spaces does not.
        return s == null || s.equals("");
    }

    //窗口的初始 URL：openWindow 与 openMainWindow 放在 intent 的 initUrl 中
    public static String getInitUrl(Activity activity, String url) {
        // A missing intent or an empty extra falls back to the given url.
        String extra = activity.getIntent() == null ? null : activity.getIntent().getStringExtra("initUrl");
        return isEmpty(extra) ? url : extra;
    }

    //替换 UserAgent 中 "Android" 的文字
    public static String getWebviewAgent(Context context, String agent) {
        if (isEmpty(agent)) {
            return "Android";
        }
        String version = "";
        try {
            version = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            Log.e("getWebviewAgent", e.getMessage());
        }
        // For agent "X" and versionName "1.0" this gives "Android X/1.0"; if the package lookup
        // fails, the version stays empty and the result ends with "/".
        return "Android " + agent + "/" + version;
    }

    public static String getDomain(Context context, String domain) {
        if (!isEmpty(domain)) {
            return domain;
        }
        // Lookup order is a non-empty argument, then the saved preference, then the manifest
        // meta-data; an empty saved value counts as not saved.
        String saved = context.getSharedPreferences(PREFS, Context.MODE_PRIVATE).getString(KEY_DOMAIN, "");
        if (!isEmpty(saved)) {
            return saved;
        }
        try {
            Uri init = Uri.parse(context.getPackageManager().getApplicationInfo(context.getPackageName(),
                    PackageManager.GET_META_DATA).metaData.getString("WebView_InitUrl"));
            // Keeps only scheme and authority (host plus any user info and port), dropping path,
            // query and fragment.
            return init.getScheme() + "://" + init.getEncodedAuthority();
        } catch (PackageManager.NameNotFoundException e) {
            Log.e("getDomain", e.getMessage());
            return "";
        }
    }

    public static void setDomain(Context context, String domain) {
        context.getSharedPreferences(PREFS, Context.MODE_PRIVATE).edit().putString(KEY_DOMAIN, domain).apply();
    }

    //录音与录像的文件夹：外部存储可用时在其中，否则在 cache 中
    public static String getRecordDir(Context context) {
        if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
            return Environment.getExternalStorageDirectory().getPath() + "/karma-recorder";
        }
        return context.getCacheDir() + "/karma-recorder";
    }

    public static String urlencode(String s) {
        try {
            // This is form encoding, so a space becomes "+", not "%20". UTF-8 is always supported,
            // so the raw-string fallback only satisfies the checked exception.
            return URLEncoder.encode(s, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            return s;
        }
    }

    //放进 JavaScript 字符串，所以不换行
    public static String base64encode(String s) {
        return Base64.encodeToString(s.getBytes(StandardCharsets.UTF_8), Base64.NO_WRAP);
    }

    public static String getMimeType(String fileName) {
        String type = URLConnection.guessContentTypeFromName(fileName);
        return type == null ? "*/*" : type;
    }

    public static List<File> getFileList(File dir) {
        File[] files = dir.listFiles();
        // listFiles returns null when dir is not a directory or cannot be read, so callers get an
        // empty list then; the list is a fresh mutable copy.
        return files == null ? new ArrayList<File>() : new ArrayList<File>(Arrays.asList(files));
    }

    //提示框：确定或取消都关闭 activity
    public static void showFinishDialog(Activity activity, int message) {
        AlertDialog.Builder builder = new AlertDialog.Builder(activity);
        builder.setTitle(activity.getString(R.string.app_name));
        builder.setMessage(activity.getString(message));
        builder.setPositiveButton(R.string.button_ok, new FinishListener(activity));
        builder.setOnCancelListener(new FinishListener(activity));
        builder.show();
    }

    public static int dpiToPixel(int dp, Context context) {
        // Adding 0.5 before truncating rounds to nearest: at density 2.75, 10 dp gives 27.5 + 0.5
        // = 28 px.
        return (int) (dp * context.getResources().getDisplayMetrics().density + 0.5f);
    }
}

/*
 * Checks MainActivity's start, its WebViewClient callbacks, interception of localhost requests,
 * the load broadcast, the back key, push tags set after sign-in, window flags set by the page, and
 * the options menu. Each test starts a fresh activity in setUp and drives the client's callbacks
 * directly instead of loading real pages. page is the main WebView and loading is the overlay that
 * shows network.html. startMain and idle are static so that the other test classes share them.
 */
package com.dravavia.app.wehire_personal;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.graphics.Color;
import android.net.Uri;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.webkit.CookieManager;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.fakes.RoboMenu;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.InputStream;
import java.lang.reflect.Proxy;
import java.nio.file.Files;
import java.util.Scanner;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
    /**
     * The first URL the main page must load; later tests also use it to show that nothing replaced
     * it.
     */
    static final String INIT_URL = "http://localhost:8080/personal/index";
    MainActivity main;
    WebView page;
    WebView loading;
    WebViewClient client;

    /** Starts the launcher activity from the manifest, as the app starts. */
    static MainActivity startMain() {
        // Uses the manifest's launch intent, so the launcher declaration and the application class
        // are exercised too.
        android.content.Context app = RuntimeEnvironment.getApplication();
        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        // setup drives the activity through create, start and resume before it is returned.
        return Robolectric.buildActivity(MainActivity.class, launch).setup().get();
    }

    static void idle() {
        // Runs every task due on the main looper, so work that the code under test posts to the UI
        // thread takes effect before assertions.
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Before
    public void setUp() {
        main = startMain();
        page = main.findViewById(R.id.webView1);
        loading = main.findViewById(R.id.webViewLoading);
        // The shadow hands back the client the activity installed, so tests can call its callbacks
        // by hand.
        client = shadowOf(page).getWebViewClient();
    }

    @Test
    public void startLoadsInitUrlBehindLoadingPageAndFinishedPageShows() {
        assertTrue(RuntimeEnvironment.getApplication() instanceof MainApplication);
        assertEquals(INIT_URL, shadowOf(page).getLastLoadedUrl());
        // While the main page loads it stays hidden, and the loading overlay shows network.html
        // with type=loading.
        assertEquals("file:///android_asset/network.html?type=loading", shadowOf(loading).getLastLoadedUrl());
        assertEquals(View.VISIBLE, loading.getVisibility());
        assertEquals(View.INVISIBLE, page.getVisibility());

        client.onPageStarted(page, "https://jobs.test/personal/index", null);
        client.onPageFinished(page, "https://jobs.test/personal/index");
        // A finished page swaps visibility: the page appears and the overlay hides.
        assertEquals(View.VISIBLE, page.getVisibility());
        assertEquals(View.INVISIBLE, loading.getVisibility());
        // After the finish, getDomain with an empty argument is expected to give the scheme and
        // host of the finished page.
        assertEquals("https://jobs.test", MainUtil.getDomain(main, ""));
    }

    @Test
    public void pageErrorShowsErrorPageWhoseRetryLoadsFailedUrl() throws Exception {
        String failed = "http://localhost:8080/jobs?a=1";
        client.onReceivedError(page, WebViewClient.ERROR_CONNECT, "refused", failed);
        // The error page gets the failed URL URI-encoded in its url parameter, so its retry knows
        // what to load.
        assertEquals("file:///android_asset/network.html?type=error&url=" + Uri.encode(failed),
                shadowOf(loading).getLastLoadedUrl());
        // A finish event for the failed URL must not hide the error page again.
        client.onPageFinished(page, failed);
        assertEquals(View.INVISIBLE, page.getVisibility());
        assertEquals(View.VISIBLE, loading.getVisibility());

        try (InputStream in = main.getAssets().open("network.html")) {
            // The \A delimiter makes the whole asset one token; the check ties the asset's retry
            // script to the interface call simulated just below.
            assertTrue(new Scanner(in).useDelimiter("\\A").next().contains("JsInterface.loadUrl(query.get('url'))"));
        }
        ((JsInterface) shadowOf(loading).getJavascriptInterface("JsInterface")).loadUrl(failed);
        idle();
        assertEquals(failed, shadowOf(page).getLastLoadedUrl());
    }

    @Test
    public void localhostRequestIsAnsweredFromRecordingsFolder() throws Exception {
        File file = new File(MainUtil.getRecordDir(main), "cv.pdf");
        file.getParentFile().mkdirs();
        Files.write(file.toPath(), "%PDF-1.4".getBytes());
        WebResourceResponse response = client.shouldInterceptRequest(page, request("http://localhost" + file.getPath()));
        assertEquals("application/pdf", response.getMimeType());
        // Eight bytes is exactly the length of "%PDF-1.4".
        byte[] body = new byte[8];
        assertEquals(8, response.getData().read(body));
        assertArrayEquals("%PDF-1.4".getBytes(), body);

        // Null means the WebView loads the request itself: a missing file or another host is not
        // answered locally.
        assertNull(client.shouldInterceptRequest(page, request("http://localhost/no/such/file.pdf")));
        assertNull(client.shouldInterceptRequest(page, request("http://jobs.test" + file.getPath())));
        // the app's own files stay private
        File own = new File(main.getCacheDir(), "cv.pdf");
        Files.write(own.toPath(), "%PDF-1.4".getBytes());
        // A file that exists, but in the app's cache rather than the recordings folder, is still
        // not served.
        assertNull(client.shouldInterceptRequest(page, request("http://localhost" + own.getPath())));
    }

    @Test
    public void anotherAppCannotLoadUrlsIntoThePage() throws Exception {
        // Installs a second package so that createPackageContext can make a context that sends as
        // that app.
        PackageInfo other = new PackageInfo();
        other.packageName = "com.example.other";
        other.applicationInfo = new ApplicationInfo();
        other.applicationInfo.packageName = other.packageName;
        shadowOf(main.getPackageManager()).installPackage(other);
        Context otherApp = main.createPackageContext(other.packageName, 0);
        // The broadcast from the other package must be ignored, leaving the page at INIT_URL.
        otherApp.sendBroadcast(new Intent(MainActivity.LOAD_RECEIVED_ACTION).putExtra("url", "http://other.test/"));
        idle();
        assertEquals(INIT_URL, shadowOf(page).getLastLoadedUrl());
        // The same action sent by the app itself must be honoured.
        main.sendBroadcast(new Intent(MainActivity.LOAD_RECEIVED_ACTION).putExtra("url", "http://localhost:8080/own"));
        idle();
        assertEquals("http://localhost:8080/own", shadowOf(page).getLastLoadedUrl());
    }

    static WebResourceRequest request(final String url) {
        // The proxy answers getUrl with the parsed URL and every other method with null, so a
        // method returning a primitive would throw on unboxing.
        return (WebResourceRequest) Proxy.newProxyInstance(WebResourceRequest.class.getClassLoader(),
                new Class<?>[]{WebResourceRequest.class},
                (proxy, method, args) -> method.getName().equals("getUrl") ? Uri.parse(url) : null);
    }

    @Test
    public void backGoesBackInHistoryWhenAllowedElseHintThenHome() {
        KeyEvent back = new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK);
        shadowOf(page).pushEntryToHistory("http://localhost:8080/a");
        shadowOf(page).pushEntryToHistory("http://localhost:8080/b");
        // With history and canGoBack true, back steps back once in the page.
        shadowOf(page).setCanGoBack(true);
        assertTrue(main.onKeyDown(KeyEvent.KEYCODE_BACK, back));
        assertEquals(1, shadowOf(page).getGoBackInvocations());

        // allowBack(0) turns off history back: the first press only shows the exit hint and starts
        // nothing.
        main.jsInterface.allowBack(0);
        assertTrue(main.onKeyDown(KeyEvent.KEYCODE_BACK, back));
        idle();
        assertEquals(1, shadowOf(page).getGoBackInvocations());
        assertEquals(main.getString(R.string.exit_hint), ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(main).getNextStartedActivity());

        // The second press starts the home screen.
        main.onKeyDown(KeyEvent.KEYCODE_BACK, back);
        Intent home = shadowOf(main).getNextStartedActivity();
        assertTrue(home.hasCategory(Intent.CATEGORY_HOME));
    }

    @Test
    public void signInSetsPushTagsFromUserIdCookie() {
        // The user id cookie is set before the sign-in success page finishes.
        CookieManager.getInstance().setCookie("http://localhost:8080", "app_userid=10042");
        client.onPageFinished(page, "http://localhost:8080/signin#signin-success");
        String tags = null;
        // The tags are read from log messages under the tag JPushInterface that start with
        // setTags; the last such message wins.
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("JPushInterface")) {
            if (item.msg.startsWith("setTags")) tags = item.msg;
        }
        assertNotNull(tags);
        assertTrue(tags, tags.contains("user_id_42") && tags.contains("test_user_id_42"));
    }

    @Test
    public void screenFlagsFromPageChangeWindow() {
        JsInterface js = main.jsInterface;
        js.webRequestFullscreen();
        js.setScreenFlag("keep", null);
        // The flags are applied on the main looper, so it is run before reading them.
        idle();
        int flags = main.getWindow().getAttributes().flags;
        assertTrue((flags & WindowManager.LayoutParams.FLAG_FULLSCREEN) != 0);
        assertTrue((flags & WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON) != 0);

        js.webExitFullscreen();
        js.setScreenFlag("exit-keep", null);
        js.setScreenFlag("set-toolbar-color", "#112233");
        js.setScreenFlag("set-nav-color", "transparent");
        js.setScreenFlag("set-nav-status", "hidden");
        // Set last, the background color is expected on the status bar, the navigation bar and the
        // page, replacing the toolbar and navigation colors set just before.
        js.setScreenFlag("set-bg-color", "#445566");
        idle();
        flags = main.getWindow().getAttributes().flags;
        assertEquals(0, flags & (WindowManager.LayoutParams.FLAG_FULLSCREEN | WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON));
        assertEquals(Color.parseColor("#445566"), main.getWindow().getStatusBarColor());
        assertEquals(Color.parseColor("#445566"), main.getWindow().getNavigationBarColor());
        assertEquals(Color.parseColor("#445566"), shadowOf(page).getBackgroundColor());
        // set-nav-status hidden must set HIDE_NAVIGATION in the decor view's system UI flags.
        assertTrue((main.getWindow().getDecorView().getSystemUiVisibility() & View.SYSTEM_UI_FLAG_HIDE_NAVIGATION) != 0);
    }

    @Test
    public void optionsMenuInflates() {
        RoboMenu menu = new RoboMenu(main);
        main.onCreateOptionsMenu(menu);
        // The settings item is handled, so selecting it returns true.
        assertTrue(main.onOptionsItemSelected(menu.findItem(R.id.action_settings)));
    }
}

/*
 * Checks the secondary WebviewActivity windows and how they talk back to their parent. openWindow
 * must start WebviewActivity for result with RELOAD_CODE and the URL in the initUrl extra, and
 * openedWindow checks that and then builds the window. The tests cover loading inside a window,
 * closing a window so its parent runs appReload, bringing MainActivity back to the front,
 * allowBack, and deep links and push notifications that open windows. Results are handed back by
 * hand with receiveResult, using the intent taken from the queue of started activities.
 */
package com.dravavia.app.wehire_personal;

import static com.dravavia.app.wehire_personal.MainActivityTest.idle;
import static com.dravavia.app.wehire_personal.MainActivityTest.startMain;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.util.Base64;
import android.view.KeyEvent;

import cn.jpush.android.api.JPushInterface;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;

@RunWith(RobolectricTestRunner.class)
public class WindowTest {
    /**
     * The same scheme, host and port as the main page's first URL.
     */
    static final String DOMAIN = "http://localhost:8080";

    /** The window that activity started with openWindow, checked and opened. */
    static WebviewActivity openedWindow(Activity parent, String url) {
        // Takes the next for-result start off the queue and fails if it is not a window opened
        // with RELOAD_CODE and the given URL.
        ShadowActivity.IntentForResult started = shadowOf(parent).getNextStartedActivityForResult();
        assertEquals(WebviewActivity.class.getName(), started.intent.getComponent().getClassName());
        assertEquals(JsInterface.RELOAD_CODE, started.requestCode);
        assertEquals(url, started.intent.getStringExtra("initUrl"));
        return Robolectric.buildActivity(WebviewActivity.class, started.intent).setup().get();
    }

    static String lastUrl(MainActivity activity) {
        return shadowOf(activity.myWebView).getLastLoadedUrl();
    }

    @Test
    public void windowLoadsItsUrlAndItsOwnLoadAndReloadCalls() {
        MainActivity main = startMain();
        main.jsInterface.openWindow(DOMAIN + "/jobs");
        WebviewActivity window = openedWindow(main, DOMAIN + "/jobs");
        assertEquals(DOMAIN + "/jobs", lastUrl(window));

        window.jsInterface.loadUrl(DOMAIN + "/a");
        idle();
        assertEquals(DOMAIN + "/a", lastUrl(window));
        // reloadUrl does not load the URL itself; it runs the page's appReload with it.
        window.jsInterface.reloadUrl(DOMAIN + "/b");
        idle();
        assertEquals("javascript:appReload('" + DOMAIN + "/b')", lastUrl(window));
        // A call inside the window leaves the main page at its first URL.
        assertEquals(DOMAIN + "/personal/index", lastUrl(main));
    }

    @Test
    public void closedWindowMakesParentReloadOrRefresh() {
        MainActivity main = startMain();
        // The finish event records the parent's current URL.
        shadowOf(main.myWebView).getWebViewClient().onPageFinished(main.myWebView, DOMAIN + "/home");
        main.jsInterface.openWindow(DOMAIN + "/jobs");
        // Peek leaves the start in the queue for openedWindow while keeping the intent needed by
        // receiveResult.
        Intent started = shadowOf(main).peekNextStartedActivityForResult().intent;
        WebviewActivity window = openedWindow(main, DOMAIN + "/jobs");

        window.jsInterface.reloadWindow(DOMAIN + "/resume");
        assertTrue(window.isFinishing());
        // reloadWindow finishes the window, and its result must make the parent run appReload with
        // the given URL.
        shadowOf(main).receiveResult(started, shadowOf(window).getResultCode(), shadowOf(window).getResultIntent());
        assertEquals("javascript:appReload('" + DOMAIN + "/resume')", lastUrl(main));

        // a window's own child: refreshWindow reloads that window's last URL
        main.jsInterface.openWindow(DOMAIN + "/jobs");
        window = openedWindow(main, DOMAIN + "/jobs");
        // This finish event gives the window its last URL, which the child's refreshWindow later
        // reloads.
        shadowOf(window.myWebView).getWebViewClient().onPageFinished(window.myWebView, DOMAIN + "/jobs?page=2");
        window.jsInterface.openWindow(DOMAIN + "/job/1");
        started = shadowOf(window).peekNextStartedActivityForResult().intent;
        WebviewActivity child = openedWindow(window, DOMAIN + "/job/1");
        child.jsInterface.refreshWindow();
        assertTrue(child.isFinishing());
        shadowOf(window).receiveResult(started, shadowOf(child).getResultCode(), shadowOf(child).getResultIntent());
        assertEquals("javascript:appReload('" + DOMAIN + "/jobs?page=2')", lastUrl(window));
    }

    @Test
    public void openMainWindowAllowBackAndCloseWindow() {
        MainActivity main = startMain();
        main.jsInterface.openWindow(DOMAIN + "/jobs");
        WebviewActivity window = openedWindow(main, DOMAIN + "/jobs");

        // openMainWindow must bring MainActivity to the front and make it run appReload with the
        // URL.
        window.jsInterface.openMainWindow(DOMAIN + "/home");
        idle();
        Intent front = shadowOf(window).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), front.getComponent().getClassName());
        assertEquals("javascript:appReload('" + DOMAIN + "/home')", lastUrl(main));

        shadowOf(window.myWebView).setCanGoBack(true);
        window.jsInterface.allowBack(0);
        // With allowBack(0), back closes the window without stepping back, even though canGoBack
        // is true.
        window.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertEquals(0, shadowOf(window.myWebView).getGoBackInvocations());
        assertTrue(window.isFinishing());
        main.jsInterface.allowBack(1);
        // allowBack(1) sets the activity's allowBack field to true.
        assertTrue(main.allowBack);
    }

    @Test
    public void deepLinksOpenWindowsOnColdStartAndRunningApp() throws Exception {
        Intent news = new Intent(Intent.ACTION_VIEW, Uri.parse("personalapp://open?type=news&id=7"));
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class, news).setup();
        // On a cold start, type=news with id 7 opens the news detail window.
        awaitWindow(controller.get(), DOMAIN + "/user/personal/newsdetail?id=7");

        String[][] links = {
                {"type=position&id=8", "/personal/position/detail?position_id=8"},
                {"type=resume&id=9", "/personal/resume/detail?resume_id=9"},
                {"source=" + Base64.encodeToString("/personal/help".getBytes(), Base64.URL_SAFE | Base64.NO_WRAP), "/personal/help"},
                // a source path can't change the host
                {"source=" + Base64.encodeToString("@other.test/x".getBytes(), Base64.URL_SAFE | Base64.NO_WRAP), "/@other.test/x"}};
        for (String[] link : links) {
            // Pause, new intent, resume: the running app receives a link.
            controller.pause();
            controller.newIntent(new Intent(Intent.ACTION_VIEW, Uri.parse("personalapp://open?" + link[0])));
            controller.resume();
            awaitWindow(controller.get(), DOMAIN + link[1]);
        }
    }

    /** onResume opens the window from a thread of its own. */
    private static void awaitWindow(MainActivity main, String url) throws InterruptedException {
        // Waits at most 200 rounds of 10 ms for the window start to appear.
        for (int i = 0; i < 200 && shadowOf(main).peekNextStartedActivityForResult() == null; i++) {
            Thread.sleep(10);
        }
        openedWindow(main, url);
    }

    @Test
    public void openedPushOpensItsUrlAsWindow() throws Exception {
        // a deep link started the app, which then went to the background
        Intent news = new Intent(Intent.ACTION_VIEW, Uri.parse("personalapp://open?type=news&id=6"));
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class, news).setup();
        MainActivity main = controller.get();
        awaitWindow(main, DOMAIN + "/user/personal/newsdetail?id=6");
        // Clears the deep link's starts so that only those caused by the push remain.
        shadowOf(main).clearNextStartedActivities();
        controller.pause();
        Intent opened = new Intent(JPushInterface.ACTION_NOTIFICATION_OPENED);
        // The notification-opened broadcast is addressed by the app's package as its category and
        // carries type and id as JSON.
        opened.addCategory(main.getPackageName());
        opened.putExtra(JPushInterface.EXTRA_EXTRA, "{\"type\":\"news\",\"id\":\"7\"}");
        main.getApplication().sendBroadcast(opened);
        idle();
        openedWindow(main, DOMAIN + "/user/personal/newsdetail?id=7");
        shadowOf(main).getNextStartedActivity(); // the window, the latest start
        Intent front = shadowOf(main).getNextStartedActivity();
        // After the window, the next start must bring MainActivity to the front.
        assertEquals(MainActivity.class.getName(), front.getComponent().getClassName());
    }
}

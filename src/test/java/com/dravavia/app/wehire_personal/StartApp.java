/*
 * Launches the app's manifest launcher activity through setup and prints what the main screen
 * ended up with. It prints the application class, the started activity, the URL and visibility of
 * both WebViews, and the user agent. It asserts nothing, so it passes whenever the activity starts
 * without throwing.
 */
package com.dravavia.app.wehire_personal;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.webkit.WebView;


import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The start, not a test: runs the app's launcher activity from the manifest in its host, Robolectric,
 * and prints what the main screen did. README: mvn -q test -Dtest=StartApp
 */
@RunWith(RobolectricTestRunner.class)
public class StartApp {
    @Test
    public void start() {
        android.content.Context app = RuntimeEnvironment.getApplication();
        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        // setup runs the activity through to resumed, so the loads made during start-up have
        // already happened.
        MainActivity main = (MainActivity) Robolectric.buildActivity(MainActivity.class, launch).setup().get();
        WebView page = main.findViewById(R.id.webView1);
        WebView loading = main.findViewById(R.id.webViewLoading);
        System.out.println("application:  " + app.getClass().getName());
        System.out.println("activity:     " + launch.getComponent().getClassName());
        System.out.println("main page:    " + shadowOf(page).getLastLoadedUrl()
                + (page.getVisibility() == View.VISIBLE ? " (shown)" : " (hidden until it finishes)"));
        System.out.println("loading page: " + shadowOf(loading).getLastLoadedUrl()
                + (loading.getVisibility() == View.VISIBLE ? " (shown)" : " (hidden)"));
        // The user agent is read from the main page's settings as the activity left them.
        System.out.println("user agent:   " + page.getSettings().getUserAgentString());
    }
}

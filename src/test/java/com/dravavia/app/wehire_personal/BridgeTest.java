/*
 * Robolectric tests that call the JsInterface of a freshly started MainActivity and check its
 * visible effects: toasts, version strings, the resource locale, share calls, started intents and
 * alert dialogs. startMain and idle come from MainActivityTest. idle runs posted work, so it
 * follows each call whose toast ToastUtil posts to the main looper before that toast is checked.
 */
package com.dravavia.app.wehire_personal;

import static com.dravavia.app.wehire_personal.MainActivityTest.idle;
import static com.dravavia.app.wehire_personal.MainActivityTest.startMain;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.Signature;
import android.os.Build;
import android.widget.Toast;

import com.sun.net.httpserver.HttpServer;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowBitmapFactory;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import java.net.InetSocketAddress;
import java.util.Locale;

@RunWith(RobolectricTestRunner.class)
public class BridgeTest {
    MainActivity main;
    JsInterface js;

    @Before
    public void setUp() {
        main = startMain();
        js = main.jsInterface;
    }

    @Test
    public void toastsShowAndHide() {
        js.showToast("Saved", Toast.LENGTH_LONG);
        idle();
        assertEquals("Saved", ShadowToast.getTextOfLatestToast());
        assertEquals(Toast.LENGTH_LONG, ShadowToast.getLatestToast().getDuration());
        js.hideToast();
        idle();
        // hideToast cancels the toast the previous call showed rather than showing a new one.
        assertTrue(shadowOf(ShadowToast.getLatestToast()).isCancelled());
    }

    @Test
    public void versionsAndLanguage() {
        assertEquals("personal", js.getAppVersion());
        assertEquals(Build.MODEL, js.getVersion("model"));
        assertEquals(Build.VERSION.RELEASE, js.getVersion("release"));
        // sdk is the emulated API level; code and name are the app's version code and version
        // name.
        assertEquals("35", js.getVersion("sdk"));
        assertEquals("1", js.getVersion("code"));
        assertEquals("1.0", js.getVersion("name"));
        // "all" joins the five keys as key=value pairs separated by commas, in the order model,
        // release, sdk, code, name.
        assertEquals("model=" + Build.MODEL + ",release=" + Build.VERSION.RELEASE + ",sdk=35,code=1,name=1.0",
                js.getVersion("all"));

        js.updateLanguage("zh-CN");
        assertEquals(Locale.SIMPLIFIED_CHINESE, main.getResources().getConfiguration().locale);
        js.updateLanguage("zh-TW");
        assertEquals(Locale.TRADITIONAL_CHINESE, main.getResources().getConfiguration().locale);
        // Any language other than zh-CN and zh-TW, such as fr, falls back to English.
        js.updateLanguage("fr");
        assertEquals(Locale.ENGLISH, main.getResources().getConfiguration().locale);
    }

    @Test
    public void shareToWechatNeedsWechatAndSendsMessage() throws Exception {
        // Without the share target's package installed, the call only shows the not-installed
        // toast.
        js.shareToWechat("http://localhost:8080/job/1", "Job", "A job", "personal");
        idle();
        assertEquals(main.getString(R.string.wechat_uninstalled), ShadowToast.getTextOfLatestToast());

        PackageInfo wechat = new PackageInfo();
        wechat.packageName = "com.tencent.mm";
        wechat.signatures = new Signature[]{new Signature("0102")}; // not WeChat's: sendReq answers false
        shadowOf(main.getPackageManager()).installPackage(wechat);
        // Toasts are reset so the next assertion reads only this call's toast.
        ShadowToast.reset();
        // A JSON object with only url lacks the fields of the full call below and gets the
        // invalid-data toast.
        js.shareToWX("{\"url\":\"http://localhost:8080/job/1\"}");
        idle();
        assertEquals("Json data is invalid.", ShadowToast.getTextOfLatestToast());

        // Logs are cleared so only the two share calls below are counted; each logs at least one
        // line containing sendReq, even though sendReq answers false here.
        ShadowLog.clear();
        js.shareToWX("{\"url\":\"http://localhost:8080/job/1\",\"title\":\"Job\",\"description\":\"A job\",\"icon\":\"business\",\"scene\":1}");
        js.shareToWechat("http://localhost:8080/job/1", "Job", "A job", "personal");
        int sent = 0;
        for (ShadowLog.LogItem item : ShadowLog.getLogs()) {
            if (item.msg.contains("sendReq")) sent++;
        }
        assertTrue(sent >= 2);

        // an icon address that answers with no image, which decodes to no bitmap as on a device
        ShadowBitmapFactory.setAllowInvalidImageData(false);
        // Port 0 lets the system pick a free port, read back from getAddress when building the
        // icon address.
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", exchange -> {
            // The body length 4 matches the four bytes of "text", which are not image data.
            exchange.sendResponseHeaders(200, 4);
            exchange.getResponseBody().write("text".getBytes());
            exchange.close();
        });
        server.start();
        String icon = "http://127.0.0.1:" + server.getAddress().getPort() + "/icon.png";
        try {
            ShadowToast.reset();
            js.shareToWechat("http://localhost:8080/job/1", "Job", "A job", icon);
            js.shareToWX("{\"url\":\"u\",\"title\":\"t\",\"description\":\"d\",\"icon\":\"" + icon + "\",\"scene\":0}");
            idle();
            // Two toasts in all, one per call, the latest carrying the empty-picture message.
            assertEquals(2, ShadowToast.shownToastCount());
            assertEquals("Picture should not be empty.", ShadowToast.getTextOfLatestToast());
        } finally {
            // Stopped in finally so a failed assertion does not leave the server running.
            server.stop(0);
        }
    }

    @Test
    public void startAndOpenAppsOrOfferDownload() {
        // An installed package is launched; for this app's own package the started activity is
        // MainActivity.
        js.startApp(main.getPackageName(), "missing", "http://localhost:8080/app.apk");
        assertEquals(MainActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
        // An unknown package shows a dialog with the given tip; its positive button starts an
        // intent whose data is the download address.
        js.startApp("com.example.none", "Get it?", "http://localhost:8080/none.apk");
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Get it?", shadowOf(dialog).getMessage().toString());
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle();
        assertEquals("http://localhost:8080/none.apk", shadowOf(main).getNextStartedActivity().getDataString());

        // For an installed package, openApp starts an intent bound to that package with the given
        // URI as its data.
        js.openApp(main.getPackageName(), "personalapp://open?type=news&id=1", "tip", "http://localhost:8080/app.apk");
        Intent open = shadowOf(main).getNextStartedActivity();
        assertEquals(main.getPackageName(), open.getPackage());
        assertEquals("personalapp://open?type=news&id=1", open.getDataString());
        js.openApp("com.example.none", "none://x", "Install it?", "http://localhost:8080/none2.apk");
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle();
        assertEquals("http://localhost:8080/none2.apk", shadowOf(main).getNextStartedActivity().getDataString());
    }

    @Test
    public void sendEmailAndOpenUrlWithAndWithoutChooser() {
        // A null chooser title starts the send intent directly; a title wraps it in ACTION_CHOOSER
        // with the original under EXTRA_INTENT.
        js.sendEmail("hr@jobs.test", "CV", "Hello", null);
        Intent mail = shadowOf(main).getNextStartedActivity();
        assertEquals(Intent.ACTION_SEND, mail.getAction());
        assertEquals("hr@jobs.test", mail.getStringArrayExtra(Intent.EXTRA_EMAIL)[0]);
        assertEquals("CV", mail.getStringExtra(Intent.EXTRA_SUBJECT));
        js.sendEmail("hr@jobs.test", "CV", "Hello", "Send with");
        Intent chooser = shadowOf(main).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        assertEquals(Intent.ACTION_SEND, ((Intent) chooser.getParcelableExtra(Intent.EXTRA_INTENT)).getAction());

        js.openUrl("https://jobs.test/about", null);
        assertEquals("https://jobs.test/about", shadowOf(main).getNextStartedActivity().getDataString());
        // With a title, openUrl also goes through a chooser whose EXTRA_TITLE is that title.
        js.openUrl("https://jobs.test/about", "Open with");
        chooser = shadowOf(main).getNextStartedActivity();
        assertEquals("Open with", chooser.getStringExtra(Intent.EXTRA_TITLE));
        assertEquals("https://jobs.test/about", ((Intent) chooser.getParcelableExtra(Intent.EXTRA_INTENT)).getDataString());
    }
}

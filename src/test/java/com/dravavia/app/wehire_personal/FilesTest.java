/*
 * Checks file download, upload, file picking and cache clearing as the page reaches them through
 * MainActivity's JsInterface and chrome client. Each test gets a fresh local HTTP server on a free
 * port and a newly started MainActivity. The server serves one PDF and records the body of each
 * upload. Background transfers are awaited with idleUntil, which alternates main-looper runs with
 * short sleeps until a condition holds. The server handler thread writes uploaded and the test
 * thread reads it.
 */
package com.dravavia.app.wehire_personal;

import static com.dravavia.app.wehire_personal.MainActivityTest.idle;
import static com.dravavia.app.wehire_personal.MainActivityTest.startMain;
import static com.dravavia.app.wehire_personal.WindowTest.lastUrl;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;

import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.function.BooleanSupplier;

@RunWith(RobolectricTestRunner.class)
public class FilesTest {
    /**
     * The same bytes are served by /files/cv.pdf and written to disk for upload, so download and
     * upload assertions compare against this one array.
     */
    static final byte[] PDF = "%PDF-1.4 resume".getBytes();
    HttpServer server;
    String base;
    /**
     * Written on the server's handler thread and read on the test thread, hence volatile. It
     * starts empty, so the contains checks fail cleanly rather than throwing when no upload
     * arrived.
     */
    volatile String uploaded = "";
    MainActivity main;

    @Before
    public void setUp() throws Exception {
        // Port 0 lets the system pick a free port, and base is later built from the port actually
        // bound. A backlog of 0 means the system default.
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/files/cv.pdf", exchange -> {
            // The length is given up front, so the body goes out with a fixed Content-Length.
            exchange.sendResponseHeaders(200, PDF.length);
            exchange.getResponseBody().write(PDF);
            exchange.close();
        });
        server.createContext("/upload", exchange -> {
            // ISO-8859-1 maps each byte to exactly one char, so the binary multipart body survives
            // intact and can be searched for both field headers and the PDF text.
            uploaded = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.ISO_8859_1);
            byte[] reply = "{\"id\":5}".getBytes();
            exchange.sendResponseHeaders(200, reply.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(reply);
            }
        });
        server.start();
        base = "http://127.0.0.1:" + server.getAddress().getPort();
        main = startMain();
    }

    @After
    public void tearDown() {
        // Stops at once without waiting for exchanges in progress, so each test's server is gone
        // before the next one binds.
        server.stop(0);
    }

    /** Runs the main looper until the background work is done. */
    private static void idleUntil(BooleanSupplier done) throws InterruptedException {
        // Makes at most 500 rounds of about 10 ms, roughly five seconds. A timeout does not fail
        // here; the assertions that follow do.
        for (int i = 0; i < 500 && !done.getAsBoolean(); i++) {
            idle();
            Thread.sleep(10);
        }
        // A last run executes tasks posted after the condition became true, such as dismissing the
        // progress dialog.
        idle();
    }

    @Test
    public void downloadedFileOpensThroughFileProvider() throws Exception {
        main.jsInterface.downloadFile(base + "/files/cv.pdf");
        idleUntil(() -> shadowOf(main).peekNextStartedActivity() != null);
        // The progress dialog must have been titled with the downloading string and must be
        // dismissed once the viewer intent is started.
        assertEquals(main.getString(R.string.downloading), shadowOf(ShadowDialog.getLatestDialog()).getTitle());
        assertTrue(!ShadowDialog.getLatestDialog().isShowing());
        Intent view = shadowOf(main).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        assertEquals("content", view.getData().getScheme());
        assertEquals("com.dravavia.app.wehire_personal.filrprovider", view.getData().getAuthority());
        assertEquals("application/pdf", view.getType());
        // The download is kept under cacheDir/download and named after the URL's last path
        // segment.
        assertArrayEquals(PDF, Files.readAllBytes(new File(main.getCacheDir(), "download/cv.pdf").toPath()));
    }

    @Test
    public void webViewDownloadGoesToBrowser() {
        // Unlike jsInterface.downloadFile, a download started by the WebView itself hands the URL
        // to an outside viewer and finishes the activity.
        shadowOf(main.myWebView).getDownloadListener().onDownloadStart(base + "/files/cv.pdf", "ua", "", "application/pdf", 15);
        assertTrue(main.isFinishing());
        Intent browser = shadowOf(main).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, browser.getAction());
        assertEquals(base + "/files/cv.pdf", browser.getDataString());
    }

    @Test
    public void failedDownloadToastsAndOpensNothing() throws Exception {
        // No server context matches this path, so the server answers 404.
        main.jsInterface.downloadFile(base + "/files/missing.pdf");
        idleUntil(() -> ShadowToast.getTextOfLatestToast() != null);
        // The toast names the failing URL.
        assertTrue(ShadowToast.getTextOfLatestToast().contains("/files/missing.pdf"));
        idleUntil(() -> !ShadowDialog.getLatestDialog().isShowing());
        assertNull(shadowOf(main).getNextStartedActivity());
    }

    @Test
    public void uploadSendsFileAndFieldsAndCallsPageBack() throws Exception {
        File file = new File(main.getCacheDir(), "cv.pdf");
        Files.write(file.toPath(), PDF);
        // The arguments are the target URL, the local path, the form fields as JSON, the page
        // callback name and a title.
        main.jsInterface.uploadFile(base + "/upload", file.getPath(), "{\"job\":\"42\"}", "uploaded", "Uploading");
        idleUntil(() -> lastUrl(main).startsWith("javascript:uploaded("));
        // The callback gets 1 for success, the base64 of the message and the base64 of the
        // server's reply.
        assertEquals("javascript:uploaded(1,'" + MainUtil.base64encode("Upload succeeded.") + "','"
                + MainUtil.base64encode("{\"id\":5}") + "')", lastUrl(main));
        assertTrue(uploaded.contains("name=\"job\"") && uploaded.contains("42"));
        assertTrue(uploaded.contains("filename=\"cv.pdf\"") && uploaded.contains(new String(PDF)));

        // A path that does not exist is expected to call the callback with 0 after a single looper
        // run, with no network wait.
        main.jsInterface.uploadFile(base + "/upload", "/no/such/file", null, "uploaded", "Uploading");
        idle();
        assertTrue(lastUrl(main).startsWith("javascript:uploaded(0,'"));
    }

    @Test
    public void fileInputGetsPickedUriOrNull() {
        // The one-element array lets the lambda store the value it receives.
        final Uri[][] received = new Uri[1][];
        ValueCallback<Uri[]> input = value -> received[0] = value;
        MyWebChromeClient chrome = main.mWebChromeClient;
        Uri picked = Uri.parse("content://media/external/images/1");

        chrome.onShowFileChooser(main.myWebView, input, new Chooser());
        ShadowActivity.IntentForResult started = shadowOf(main).getNextStartedActivityForResult();
        // The file chooser uses request code 4.
        assertEquals(4, started.requestCode);
        assertEquals(Intent.ACTION_GET_CONTENT, started.intent.getAction());
        // receiveResult routes to the activity's result handling, which must pass the picked URI
        // on to the pending callback.
        shadowOf(main).receiveResult(started.intent, Activity.RESULT_OK, new Intent().setData(picked));
        assertArrayEquals(new Uri[]{picked}, received[0]);

        chrome.onShowFileChooser(main.myWebView, input, new Chooser());
        started = shadowOf(main).getNextStartedActivityForResult();
        // A cancelled pick must still answer the callback, with null.
        shadowOf(main).receiveResult(started.intent, Activity.RESULT_CANCELED, null);
        assertNull(received[0]);
    }

    /** What WebView hands the chrome client for an input of type file. */
    static class Chooser extends WebChromeClient.FileChooserParams {
        public int getMode() { return MODE_OPEN; }
        public String[] getAcceptTypes() { return new String[]{"image/*"}; }
        public boolean isCaptureEnabled() { return false; }
        public CharSequence getTitle() { return null; }
        public String getFilenameHint() { return null; }
        public Intent createIntent() {
            return new Intent(Intent.ACTION_GET_CONTENT).addCategory(Intent.CATEGORY_OPENABLE).setType("image/*");
        }
    }

    @Test
    public void clearAppCacheEmptiesCache() throws Exception {
        File dir = new File(main.getCacheDir(), "download");
        dir.mkdirs();
        // Puts one file in a subfolder and one at the top level, so both nested and top-level
        // deletion are checked.
        assertTrue(new File(dir, "a.pdf").createNewFile() && new File(main.getCacheDir(), "b.txt").createNewFile());
        main.jsInterface.clearAppCache();
        // The cache folder itself must survive and only its contents go.
        assertTrue(main.getCacheDir().exists());
        assertEquals(0, main.getCacheDir().list().length);
    }
}

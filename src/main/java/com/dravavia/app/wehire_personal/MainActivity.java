/*
 * Hosts the app's web content in a WebView configured from manifest meta-data, and turns deep
 * links, push messages, broadcasts and activity results into page loads or JavaScript calls. A
 * second WebView lies over the main one to show bundled loading and error pages. The
 * netErrorExists flag, set on a load error and cleared when a page starts, decides in
 * onPageFinished which of the two views stays visible. The broadcast receiver is registered in
 * onCreate and unregistered in onDestroy. onPageFinished records the last URL and the current
 * origin, which later feed MainUtil.getDomain for deep links, cookies, QR results and push
 * targets.
 */
package com.dravavia.app.wehire_personal;

import android.annotation.TargetApi;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.util.Base64;
import android.util.Log;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.AlphaAnimation;
import android.webkit.CookieManager;
import android.webkit.WebBackForwardList;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import cn.jpush.android.api.InstrumentedActivity;
import cn.jpush.android.api.JPushInterface;
import cn.jpush.android.api.TagAliasCallback;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.util.HashSet;
import java.util.Set;
import java.util.StringTokenizer;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MainActivity extends InstrumentedActivity {
    //Message start
    public static boolean isForeground = false;
    /**
     * Created in registerMessageReceiver and unregistered in onDestroy; both calls must use this
     * same instance.
     */
    MessageReceiver mMessageReceiver;
    /**
     * Each action string picks one branch in MessageReceiver.onReceive, and
     * registerMessageReceiver adds all four to the filter.
     */
    public static final String MESSAGE_RECEIVED_ACTION = "com.dravavia.app.wehire_personal.MESSAGE_RECEIVED_ACTION";
    public static final String LOAD_RECEIVED_ACTION = "com.dravavia.app.wehire_personal.LOAD_MAIN_RECEIVED_ACTION";
    public static final String RELOAD_RECEIVED_ACTION = "com.dravavia.app.wehire_personal.RELOAD_MAIN_RECEIVED_ACTION";
    public static final String SCREEN_RECEIVED_ACTION = "com.dravavia.app.wehire_personal.SCREEN_MAIN_RECEIVED_ACTION";
    public static final String KEY_TITLE = "title";
    public static final String KEY_MESSAGE = "message";
    public static final String KEY_EXTRAS = "extras";
    //Message end

    WebView myWebView;
    /**
     * Overlay view for the bundled loading and error pages. loadLoadingPage or loadErrorPage
     * creates it, whichever runs first. It stays null when showLoading is false and no error has
     * happened, so every reader checks it for null.
     */
    WebView myWebViewLoading;
    JsInterface jsInterface;
    MyWebChromeClient mWebChromeClient;
    /**
     * Fade-in from alpha 0 to 1 over 500 ms, played on the main view when it takes over from a
     * visible overlay.
     */
    AlphaAnimation mShowAction;
    /**
     * Time in milliseconds of the last back press that showed the exit hint. Starting at 0 makes
     * the first press always show the hint, because the current time minus 0 is far above 2000.
     */
    long firstTime = 0;
    String initDomain = "";
    String initUrl="";
    String qrScanUrl = "";
    String agentName = "";
    /**
     * Name of a page JavaScript function. When it is set, reloads are sent through this function
     * instead of navigating the WebView.
     */
    String reloadFunc = "";
    /**
     * Filled by Bundle.getBoolean, which yields false when the key is absent.
     */
    Boolean showLoading = false;
    Boolean allowBack = true;
    /**
     * JSON array text from meta-data; it is parsed into jpushExtrasJson only when non-empty. Each
     * entry maps a push "type" to a URL template with {domain} and {id} placeholders.
     */
    String jpushExtras = "";
    /**
     * The value "window" makes push targets open through jsInterface.openWindow. Any other value
     * loads them in the main view.
     */
    String jpushOpenTarget = "";
    JSONArray jpushExtrasJson = null;
    /**
     * URL of the most recently finished page, reloaded by refreshUrl; it is empty before the first
     * page finishes.
     */
    String lastUrl = "";
    /**
     * Kept as a field so the Runnable started in onResume can read it.
     */
    String intentUrl = "";
    /**
     * True from a load error until the next onPageStarted; onPageFinished uses it to keep the main
     * view hidden.
     */
    Boolean netErrorExists = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        mShowAction = new AlphaAnimation(0.0f, 1.0f);
        mShowAction.setDuration(500);
        // Missing meta-data keys give null from getString. If the package lookup fails, the fields
        // keep their initial values.
        try {
            ApplicationInfo appInfo = getPackageManager().getApplicationInfo(getPackageName(),
                    PackageManager.GET_META_DATA);
            initUrl = appInfo.metaData.getString("WebView_InitUrl");
            qrScanUrl = appInfo.metaData.getString("WebView_QrScanUrl");
            agentName = appInfo.metaData.getString("WebView_Agent");
            reloadFunc = appInfo.metaData.getString("WebView_ReloadFunc");
            showLoading = appInfo.metaData.getBoolean("WebView_ShowLoading");
            allowBack = appInfo.metaData.getBoolean("WebView_AllowMainBack");
            jpushExtras = appInfo.metaData.getString("Jpush_Extras");
            jpushOpenTarget = appInfo.metaData.getString("Jpush_OpenTarget");
            Log.i("jpushExtras",jpushExtras);
            // Parsed only when non-empty. If parsing fails, the JSONException below is logged and
            // jpushExtrasJson stays null, so push messages open nothing.
            if(!jpushExtras.equals("")){
                jpushExtrasJson = new JSONArray(jpushExtras);
            }
        } catch (PackageManager.NameNotFoundException e) {
            Log.e("NameNotFoundException", e.getMessage());
        } catch (JSONException e) {
            Log.e("JSONException", e.getMessage());
        }
        // Status bar colour calls need API 21. FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS must be set for
        // setStatusBarColor to take effect.
        if(Build.VERSION.SDK_INT>=Build.VERSION_CODES.LOLLIPOP){
            Window window = getWindow();
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.setStatusBarColor(Color.parseColor(getResources().getString(R.color.toolbar_color)));
        }
        //创建实例
        jsInterface = new JsInterface(this);
        //慢加载 loading
        loadLoadingPage();
        //获取 WebView 控件
        initWebview();
        //连接 URL
        myWebView.loadUrl(MainUtil.getInitUrl(this,initUrl));
        //Message
        registerMessageReceiver();
    }

    /**
     * Binds the main WebView and sets its settings, clients, JavaScript bridge and download
     * listener; onCreate calls it once before the first loadUrl.
     */
    private void initWebview(){
        myWebView = findViewById(R.id.webView1);
        WebSettings webSettings = myWebView.getSettings();
        webSettings.setJavaScriptEnabled(true);
        webSettings.setAllowFileAccess(true);
        // Uses a cached copy even when it has expired, and goes to the network only when nothing
        // is cached.
        webSettings.setCacheMode(WebSettings.LOAD_CACHE_ELSE_NETWORK);

        //自定义 UserAgent
        String ua = webSettings.getUserAgentString();
        // String.replace swaps every occurrence of "Android" in the default agent. For example,
        // "Linux; Android 10" becomes "Linux; X 10" if getWebviewAgent returns "X".
        webSettings.setUserAgentString(ua.replace("Android", MainUtil.getWebviewAgent(this,agentName)));

        //连接缩放
        webSettings.setUseWideViewPort(true);
        webSettings.setLoadWithOverviewMode(true);
        webSettings.setBuiltInZoomControls(true);
        webSettings.setDisplayZoomControls(false);
        webSettings.setSupportZoom(true);
        // Hidden until onPageFinished, so a half-rendered page never shows and the loading overlay
        // stays in front.
        myWebView.setVisibility(View.INVISIBLE);
        myWebView.setBackgroundColor(Color.parseColor(getResources().getString(R.color.bg_color)));

        //创建 WebViewClient 处理页面状态
        myWebView.setWebViewClient(new MyWebViewClient());

        //创建 WebChromeClient 处理上传和拍摄
        mWebChromeClient = new MyWebChromeClient(this);
        // Kept in a field because onActivityResult reads its mUploadHandler.
        myWebView.setWebChromeClient(mWebChromeClient);

        //JavascriptInterface
        myWebView.addJavascriptInterface(jsInterface,"JsInterface");

        //Set DownloadListener
        myWebView.setDownloadListener(new MyWebViewDownLoadListener(this));
    }

    //for Message
    public void registerMessageReceiver() {
        mMessageReceiver = new MessageReceiver();
        IntentFilter filter = new IntentFilter();
        // Priority only orders delivery among receivers of ordered broadcasts. The permission
        // argument means a broadcast is delivered only if its sender holds JPUSH_MESSAGE.
        filter.setPriority(IntentFilter.SYSTEM_HIGH_PRIORITY);
        filter.addAction(MESSAGE_RECEIVED_ACTION);
        filter.addAction(LOAD_RECEIVED_ACTION);
        filter.addAction(RELOAD_RECEIVED_ACTION);
        filter.addAction(SCREEN_RECEIVED_ACTION);
        registerReceiver(mMessageReceiver, filter, Manifest.permission.JPUSH_MESSAGE, null);
    }

    /**
     * Navigates the main view directly; it also runs the javascript: callbacks built in
     * onActivityResult.
     */
    public void loadUrl(String url){
        Log.i("loadUrl",url);
        myWebView.loadUrl(url);
    }

    public void reloadUrl(String url){
        Log.i("reloadUrl",url);
        if(!MainUtil.isEmpty(reloadFunc)&&url.indexOf("javascript:")==-1){
            myWebView.loadUrl("javascript:"+reloadFunc+"('"+url+"')");
        }else{
            myWebView.loadUrl(url);
        }
    }

    /**
     * Applies the same rule as reloadUrl to lastUrl, which is empty if no page has finished yet.
     */
    public void refreshUrl(){
        Log.i("refreshUrl",lastUrl);
        if(!MainUtil.isEmpty(reloadFunc)&&lastUrl.indexOf("javascript:")==-1){
            myWebView.loadUrl("javascript:"+reloadFunc+"('"+lastUrl+"')");
        }else{
            myWebView.loadUrl(lastUrl);
        }
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Replaces the stored intent so that onResume, which runs next, reads the new deep link
        // instead of the one that created the activity.
        setIntent(intent);
    }

    @Override
    protected void onResume() {
        // Set before super.onResume so a push broadcast handled from here on treats the activity
        // as visible.
        isForeground = true;
        super.onResume();
        //Intent URL
        Intent intent= getIntent();
        if(intent != null){
            Log.w("onResume-intent","ok");
            String intentAction = intent.getAction();
            Uri intentData = intent.getData();
            // Only VIEW intents carrying a data URI are deep links; anything else is left as it
            // is.
            if(Intent.ACTION_VIEW.equals(intentAction) &&intentData !=null){
                Log.w("onResume-intent-data","ok");
                String type = intentData.getQueryParameter("type");
                String id = intentData.getQueryParameter("id");
                String source = intentData.getQueryParameter("source");
                intentUrl = "";
                // type picks a fixed page with id appended; unknown or absent types fall through
                // to source. For example, type=position&id=5 gives
                // <domain>/personal/position/detail?position_id=5.
                if("news".equals(type)){
                    intentUrl = MainUtil.getDomain(this,initDomain)+"/user/personal/newsdetail?id="+id;
                }else if("position".equals(type)){
                    intentUrl = MainUtil.getDomain(this,initDomain)+"/personal/position/detail?position_id="+id;
                }else if("resume".equals(type)){
                    intentUrl = MainUtil.getDomain(this,initDomain)+"/personal/resume/detail?resume_id="+id;
                }else if(!MainUtil.isEmpty(source)){
                    // source holds a Base64 path. A slash is added only when the decoded path
                    // lacks one, so "a/b" and "/a/b" both become <domain>/a/b.
                    String url = new String(Base64.decode(source, Base64.DEFAULT));
                    intentUrl = MainUtil.getDomain(this,initDomain)+(url.startsWith("/")?"":"/")+url;
                    Log.w("source",url);
                }
                Log.w("onResume-intent-url",intentUrl);
                if(!MainUtil.isEmpty(intentUrl)){
                    // openWindow runs on a new thread rather than in onResume itself.
                    new Thread(new Runnable() {
                        @Override
                        public void run() {
                            jsInterface.openWindow(intentUrl);
                        }
                    }).start();
                }
                //clear intent
                setIntent(null);
            }
        }
    }

    @Override
    protected void onPause() {
        isForeground = false;
        super.onPause();
    }

    @Override
    protected void onDestroy() {
        // Pairs with registerMessageReceiver in onCreate.
        unregisterReceiver(mMessageReceiver);
        super.onDestroy();
    }

    /**
     * Called from onPageFinished after sign-in. It reads the site cookies for the current domain,
     * finds app_userid, subtracts 10000 and sets two JPush tags. For example, app_userid=10025
     * gives tags "user_id_25" and "test_user_id_25".
     */
    private void saveUserInfo(){
        CookieManager cookieManager = CookieManager.getInstance();
        String cookieStr = cookieManager.getCookie(MainUtil.getDomain(this,initDomain));
        StringTokenizer tokens = new StringTokenizer(cookieStr,";");
        Log.i("UserInfo-Cookies","ok");
        while(tokens.hasMoreTokens()){
            String[] tokenKeyValue = tokens.nextToken().split("=");
            if("app_userid".equals(tokenKeyValue[0].trim())){
                int userId = Integer.parseInt(tokenKeyValue[1].trim());
                userId = userId-10000;
                Log.i("UserInfo-ID",""+userId);
                final Set<String> tagsSet = new HashSet<String>();
                tagsSet.add("user_id_"+userId);
                tagsSet.add("test_user_id_"+userId);
                // The callback only logs the result code and message.
                JPushInterface.setTags(MainActivity.this, tagsSet, new TagAliasCallback() {
                    @Override
                    public void gotResult(int i, String s, Set<String> set) {
                        Log.e("JPushInterface-Result", "result i : " + i + ",code : " + s + " sets");
                    }
                });
            }
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.main, menu);
        // Returning false keeps the inflated menu from being shown.
        return false;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        // The settings item is consumed with no action.
        if (id == R.id.action_settings) {
            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if ((event.getKeyCode() == KeyEvent.KEYCODE_BACK)) {
            //如果当前的页面可以返回的话,那么执行后退的
            if (myWebView.canGoBack()&&allowBack) {
                WebBackForwardList backForwardList = myWebView.copyBackForwardList();
                    if (backForwardList.getCurrentIndex() > 0) {
                        myWebView.goBack();
                        return true;
                    }
            }
            //如果没有的话那么就退出app
            long secondTime = System.currentTimeMillis();
            if (secondTime - firstTime > 2000) {
                ToastUtil.showMessage(this,R.string.exit_hint);
                firstTime = secondTime;
            } else {
                ToastUtil.hideMessage();
                // Starts the home screen instead of finishing, so this activity and its WebView
                // stay alive in the background.
                Intent i = new Intent(Intent.ACTION_MAIN);
                i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                i.addCategory(Intent.CATEGORY_HOME);
                startActivity(i);
            }
            // The back key is always consumed here, so the system never finishes the activity on
            // back.
            return true;

        } else {
            return super.onKeyDown(keyCode, event);
        }
    }

    /**
     * Replaces the failed page with the bundled error page in the overlay view and passes the
     * failing URL to it.
     */
    private void loadErrorPage(WebView view,String failingUrl){
        Log.i("loadErrorPage",failingUrl);
        // Set so that the onPageFinished which follows the failed load keeps the main view hidden.
        netErrorExists = true;
        // Same setup as in loadLoadingPage; whichever runs first creates the overlay, so a change
        // to one must be copied to the other.
        if(myWebViewLoading==null){
            myWebViewLoading = findViewById(R.id.webViewLoading);
            WebSettings webSettings = myWebViewLoading.getSettings();
            webSettings.setJavaScriptEnabled(true);
            webSettings.setCacheMode(WebSettings.LOAD_CACHE_ONLY);
            myWebViewLoading.addJavascriptInterface(jsInterface,"JsInterface");
            myWebViewLoading.setBackgroundColor(Color.parseColor(getResources().getString(R.color.bg_color)));
        }
        view.setVisibility(View.INVISIBLE);
        myWebViewLoading.setVisibility(View.VISIBLE);
        // The failing URL is encoded so its own ? and & characters stay inside the single url
        // parameter.
        myWebViewLoading.loadUrl("file:///android_asset/network.html?type=error&url="+ MainUtil.urlencode(failingUrl));
    }

    private void loadLoadingPage(){
        Log.i("loadLoadingPage","ok");
        // With showLoading false the overlay is not created here, and the main view appears only
        // when its page finishes.
        if(showLoading) {
            if (myWebViewLoading == null) {
                myWebViewLoading = findViewById(R.id.webViewLoading);
                WebSettings webSettings = myWebViewLoading.getSettings();
                webSettings.setJavaScriptEnabled(true);
                webSettings.setCacheMode(WebSettings.LOAD_CACHE_ONLY);
                myWebViewLoading.addJavascriptInterface(jsInterface, "JsInterface");
                myWebViewLoading.setBackgroundColor(Color.parseColor(getResources().getString(R.color.bg_color)));
            }
            myWebViewLoading.setVisibility(View.VISIBLE);
            // Stays visible until the first page that finishes without an error hides it in
            // onPageFinished.
            myWebViewLoading.loadUrl("file:///android_asset/network.html?type=loading");
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent intent) {

        // mWebChromeClient is set in initWebview, so it is non-null after onCreate; the upload
        // handler itself may be null.
        UploadHandler uploadHandler = mWebChromeClient.mUploadHandler;
        // file upload
        if (requestCode == UploadHandler.FILE_SELECTED) {
            if (null != uploadHandler){
                // Passes the result code and intent on as they are, including cancelled results.
                uploadHandler.onResult(resultCode, intent);
            }
        }
        else if (requestCode == JsInterface.RELOAD_CODE) {
            Log.i("onActivityResult","Main->"+requestCode);
            if(null != intent) {
                String url = intent.getStringExtra("url");
                Log.i("onActivityResult","Main->"+url);
                if(!MainUtil.isEmpty(url)){
                    reloadUrl(url);
                }else{
                    refreshUrl();
                }
            }
        }
        // scanqr
        else if (requestCode == JsInterface.REQUEST_CODE_SCAN) {
            Log.i("onActivityResult","Main->"+requestCode);
            if(null != intent) {
                String codedContent = intent.getStringExtra("codedContent");
                Log.i("onActivityResult","QR->"+codedContent);
                // Fills the qrScanUrl template. With "{domain}/scan?c={code}", the result is the
                // domain followed by /scan?c= and the Base64 of the scanned text.
                String url = qrScanUrl.replace("{domain}",MainUtil.getDomain(this,initDomain)).replace("{code}",Base64.encodeToString(codedContent.getBytes(), Base64.DEFAULT));
                jsInterface.openWindow(url);
            }
        }
        // record video
        else if (requestCode == JsInterface.REQUEST_VIDEO_RECORD) {
            Log.i("onActivityResult","Main->"+requestCode);
            if (null != intent) {
                String path = intent.getStringExtra("filePath");
                String extraID = intent.getStringExtra("extraID");
                // Calls the page's recordVideoCallback with the id and file path as single-quoted
                // string arguments.
                loadUrl( "javascript:recordVideoCallback('"+extraID+"','"+path+"')");
            } else {
                Log.i("onActivityResult","intent is null");
            }
        }
        // record audio
        else if (requestCode == JsInterface.REQUEST_AUDIO_RECORD) {
        Log.i("onActivityResult","Main->"+requestCode);
        if (null != intent) {
            String path = intent.getStringExtra("filePath");
            String extraID = intent.getStringExtra("extraID");
            // Same contract as the video case, but calls recordAudioCallback.
            loadUrl( "javascript:recordAudioCallback('"+extraID+"','"+path+"')");
        } else {
            Log.i("onActivityResult","intent is null");
        }
        }
        // Runs for every request code after the branches above.
        super.onActivityResult(requestCode, resultCode, intent);
    }

    //for Message start
    public class MessageReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            Log.i("MainMessageReceiver","received");
            // Screen broadcasts carry a "flag" naming the change and an optional "extra" with a
            // colour string for Color.parseColor, "transparent" or "visible"; unknown flags are
            // ignored.
            if (SCREEN_RECEIVED_ACTION.equals(intent.getAction())) {
                String flag = intent.getStringExtra("flag");
                String extra = intent.getStringExtra("extra");
                // Gates the status and navigation bar colour calls, which need API 21.
                Boolean allow = false;
                if(Build.VERSION.SDK_INT>=Build.VERSION_CODES.LOLLIPOP){
                    allow = true;
                }
                Log.i("FullscreenReceived",flag);
                if(flag.equals("keep")){
                    getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
                }else if(flag.equals("exit-keep")){
                    getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
                }else if(flag.equals("fullscreen")){
                    getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
                }else if(flag.equals("exit-fullscreen")){
                    getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
                }else if(flag.equals("set-toolbar-color")){
                    if((extra != null)&&allow){
                        // For a transparent status bar, the translucent-status flag is cleared so
                        // the transparent colour is drawn.
                        if(extra.equals("transparent")) {
                            getWindow().addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
                            getWindow().clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
                            getWindow().setStatusBarColor(Color.TRANSPARENT);
                        }else{
                            getWindow().addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
                            getWindow().setStatusBarColor(Color.parseColor(extra));
                        }
                    }
                }else if(flag.equals("set-nav-color")){
                    if((extra != null)&&allow){
                        if(extra.equals("transparent")) {
                            // A transparent navigation bar uses the translucent flag; any other
                            // colour clears it so the set colour shows.
                            getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION);
                            getWindow().setNavigationBarColor(Color.TRANSPARENT);
                        }else{
                            getWindow().clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION);
                            getWindow().setNavigationBarColor(Color.parseColor(extra));
                        }
                    }
                }else if(flag.equals("set-nav-status")){
                    // "visible" keeps only LAYOUT_STABLE, which shows the bars again. Any other
                    // value hides both bars and lays content behind them, with sticky immersive
                    // mode on API 19+ and low-profile mode below that.
                    if((extra != null)){
                        if(extra.equals("visible")) {
                            int uiOptions = View.SYSTEM_UI_FLAG_LAYOUT_STABLE;
                            getWindow().getDecorView().setSystemUiVisibility(uiOptions);
                        }else{
                            int uiOptions = View.SYSTEM_UI_FLAG_LAYOUT_STABLE;
                            uiOptions |= View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION;
                            uiOptions |= View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN;
                            uiOptions |= View.SYSTEM_UI_FLAG_HIDE_NAVIGATION;
                            uiOptions |= View.SYSTEM_UI_FLAG_FULLSCREEN;
                            if(Build.VERSION.SDK_INT>=Build.VERSION_CODES.KITKAT){
                                uiOptions |= View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY;
                            }else{
                                uiOptions |= View.SYSTEM_UI_FLAG_LOW_PROFILE;
                            }
                            getWindow().getDecorView().setSystemUiVisibility(uiOptions);
                        }
                    }
                }else if(flag.equals("set-bg-color")){
                    // Sets the window and main WebView backgrounds and, on API 21+, both system
                    // bars to the same colour.
                    if(extra != null) {
                        if (extra.equals("transparent")) {
                            getWindow().getDecorView().setBackgroundColor(Color.TRANSPARENT);
                            myWebView.setBackgroundColor(Color.TRANSPARENT);
                            if (allow) {
                                getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION);
                                getWindow().setNavigationBarColor(Color.TRANSPARENT);
                                getWindow().addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
                                getWindow().clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
                                getWindow().setStatusBarColor(Color.TRANSPARENT);
                            }
                        } else {
                            getWindow().getDecorView().setBackgroundColor(Color.parseColor(extra));
                            myWebView.setBackgroundColor(Color.parseColor(extra));
                            if (allow) {
                                getWindow().clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION);
                                getWindow().setNavigationBarColor(Color.parseColor(extra));
                                getWindow().addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
                                getWindow().setStatusBarColor(Color.parseColor(extra));
                            }
                        }
                    }
                }
            } else if (LOAD_RECEIVED_ACTION.equals(intent.getAction())) {
                // Loaded as it is, without going through reloadFunc.
                String url = intent.getStringExtra("url");
                Log.i("MainLoadUrlReceived",url);
                loadUrl(url);
            } else if (RELOAD_RECEIVED_ACTION.equals(intent.getAction())) {
                String url = intent.getStringExtra("url");
                Log.i("MainReloadUrlReceived",url);
                // Goes through reloadFunc when that is configured.
                reloadUrl(url);
            } else if (MESSAGE_RECEIVED_ACTION.equals(intent.getAction())) {
                if(!isForeground){
                    //a deep link leaves no intent behind: bring this task to the front as the launcher does
                    context.startActivity(getIntent() != null ? getIntent() : new Intent(context, MainActivity.class).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
                }
                // The push payload is a JSON object in JPushInterface.EXTRA_EXTRA with optional
                // "type" and "id"; absent keys stay empty strings.
                Bundle bundle = intent.getExtras();
                if (null != bundle) {
                    String extras = bundle.getString(JPushInterface.EXTRA_EXTRA);
                    if (null != extras && !extras.isEmpty()) {
                        Log.i("jPushReceived", "jPush Extras=>" + extras);
                        try {
                            JSONObject json = new JSONObject(extras);
                            String type = "";
                            String id ="";
                            if (json.has("type")) {
                                type = json.getString("type");
                            }
                            if (json.has("id")) {
                                id = json.getString("id");
                            }

                            // Every config entry whose type equals the message type opens its URL,
                            // so several matches open several pages. For example,
                            // {"type":"news","url":"{domain}/n?id={id}"} with a message of type
                            // "news" and id "7" gives <domain>/n?id=7.
                            if(MainActivity.this.jpushExtrasJson != null){
                                for(int i=0;i<MainActivity.this.jpushExtrasJson.length();i++) {
                                    JSONObject object = (JSONObject) MainActivity.this.jpushExtrasJson.get(i);
                                    String extraType = "";
                                    String extraUrl = "";
                                    if(object.has("type")){
                                        extraType = object.getString("type");
                                    }
                                    if(object.has("url")){
                                        extraUrl = object.getString("url").replace("{domain}",MainUtil.getDomain(context,initDomain)).replace("{id}",id);
                                    }
                                    if(type.equals(extraType)){
                                        if(!extraUrl.equals("")){
                                            if(jpushOpenTarget.equals("window")){
                                                jsInterface.openWindow(extraUrl);
                                            }else{
                                                myWebView.loadUrl(extraUrl);
                                            }
                                        }
                                    }
                                }
                            }
                        } catch (JSONException e) {
                            // A malformed payload or config entry is logged and the rest of the
                            // loop is skipped.
                            Log.e("JSONException", e.getMessage());
                        }
                    }
                }
            }
        }
    }
    //for Message end

    class MyWebViewClient extends WebViewClient {
        @Override
        public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
            Log.i("onReceivedError",description+"=>"+failingUrl);
            //handle the error
            view.stopLoading();
            loadErrorPage(view,failingUrl);
        }

        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            Log.i("onPageStarted",url);
            // Each new navigation starts with the flag clear; an error during it sets the flag
            // again before onPageFinished.
            netErrorExists = false;
        }

        @Override
        public void onPageFinished(WebView view,String url) {
            Log.i("onPageFinished",url);
            // After an error the main view stays hidden and the overlay stays visible.
            if(netErrorExists){
                view.setVisibility(View.INVISIBLE);
                if(myWebViewLoading != null){
                    myWebViewLoading.setVisibility(View.VISIBLE);
                }
            } else {
                // On the first successful load the overlay is hidden and the main view fades in;
                // later loads only make sure the main view is visible.
                if( myWebViewLoading != null &&myWebViewLoading.getVisibility()==View.VISIBLE){
                    myWebViewLoading.setVisibility(View.INVISIBLE);
                    view.startAnimation(mShowAction);
                }
                view.setVisibility(View.VISIBLE);
            }
            // The sign-in page signals success through this URL fragment, which triggers tag
            // registration.
            if(url.indexOf("#signin-success")>-1){
                saveUserInfo();
            }
            lastUrl = url;
            String[] urlParts = lastUrl.split("/");
            if(urlParts.length>2){
                String domain = urlParts[0]+"//"+urlParts[2];
                // Stored through MainUtil.setDomain only when the origin changes.
                if(!domain.equals(initDomain)){
                    initDomain = domain;
                    MainUtil.setDomain(view.getContext(),initDomain);
                }
            }
        }

        @Override
        @TargetApi(Build.VERSION_CODES.LOLLIPOP)
        public WebResourceResponse shouldInterceptRequest(WebView webView, WebResourceRequest webResourceRequest) {
            String url = webResourceRequest.getUrl().toString();
            Pattern p = Pattern.compile( "^(http|https)://localhost/(.+)$",Pattern.CASE_INSENSITIVE);
            Matcher matcher = p.matcher(url);
            if( matcher.matches() ){
                String localPath = "/"+matcher.group(2);
                Log.w("Local path", localPath);
                File localFile = new File(localPath);
                FileInputStream input = null;
                try {
                    //only the recordings folder is answered: its paths are the ones the app gives the page
                    if (!localFile.getCanonicalPath().startsWith(new File(MainUtil.getRecordDir(webView.getContext())).getCanonicalPath() + File.separator)) {
                        return super.shouldInterceptRequest(webView, webResourceRequest);
                    }
                    input = new FileInputStream(localFile);
                    String mimeType = MainUtil.getMimeType(localFile.getName());
                    // The WebView reads the response from the open stream; the MIME type comes
                    // from the file name.
                    return new WebResourceResponse(mimeType, "UTF-8", input);
                }
                catch (IOException e) {
                    // A missing or unreadable file is logged, and the request falls through to
                    // default handling.
                    e.printStackTrace();
                    Log.w("WebResourceResponse", "ok");
                }
            }
            return super.shouldInterceptRequest(webView, webResourceRequest);
        }
    }
}

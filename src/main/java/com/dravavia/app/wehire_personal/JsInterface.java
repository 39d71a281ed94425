/*
 * Exposes native Android actions to script running in a WebView. Each @JavascriptInterface method
 * turns a page call into an action on mContext, and several methods cast mContext to Activity, so
 * it must be one for them. Page loads and screen flags go out as broadcasts whose action depends
 * on whether mContext is a MainActivity or a WebviewActivity. Recording, QR scanning and child
 * windows start activities for a result, tagged with the request codes declared here. The two
 * share methods build a webpage message with a thumbnail packed by bmpToByteArray and an id from
 * buildTransaction. Upload outcomes return to the page through loadUrl.
 */
package com.dravavia.app.wehire_personal;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.util.DisplayMetrics;
import android.util.Log;
import android.webkit.JavascriptInterface;
import android.widget.Toast;

import com.dravavia.zxing.android.CaptureActivity;
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX;
import com.tencent.mm.opensdk.modelmsg.WXMediaMessage;
import com.tencent.mm.opensdk.modelmsg.WXWebpageObject;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

public class JsInterface {
	/**
	 * Hosting context passed to the constructor; every bridge method reads it for starting
	 * activities, sending broadcasts and getting resources.
	 */
	public Context mContext;
	/**
	 * Request codes given to startActivityForResult; RELOAD_CODE is also the result code that
	 * reloadWindow and refreshWindow set before finishing.
	 */
	static final int REQUEST_CODE_SCAN = 10;
	static final int RELOAD_CODE = 9;
	static final int REQUEST_VIDEO_RECORD = 11;
	static final int REQUEST_AUDIO_RECORD = 12;
	/**
	 * Passed to both createWXAPI and registerApp on every share call.
	 */
	public static String mWechatAppId = "YOUR_WECHAT_APP_ID";

	public JsInterface(Context c) {
	      mContext = c;
	  }

	private void debugInfo() {
	}

	/**
	 * Appends the current time in milliseconds to type, so at time 12345 the type "webpage" gives
	 * "webpage12345"; a null type gives just "12345".
	 */
	private String buildTransaction(final String type) {
	  return (type == null) ? String.valueOf(System.currentTimeMillis()) : type + System.currentTimeMillis();
  }

  /**
   * Writes the bitmap as PNG, where the quality of 100 has no effect because PNG is lossless, and
   * returns the bytes. When needRecycle is true the bitmap is recycled right after compressing, so
   * the caller must not draw it afterwards.
   */
  private static byte[] bmpToByteArray(final Bitmap bmp, final boolean needRecycle) {
	  ByteArrayOutputStream output = new ByteArrayOutputStream();
	  bmp.compress(Bitmap.CompressFormat.PNG, 100, output);
	  if (needRecycle) {
          bmp.recycle();
      }
	  // Closing a ByteArrayOutputStream has no effect on its buffer, so a failure here is only
	  // logged and the bytes are still returned.
	  byte[] result = output.toByteArray();
	  try {
		  output.close();
	  } catch (Exception e) {
		  e.printStackTrace();
	  }
	  return result;
  }

	//request fullscreen flag, target is top document's webview .
	@JavascriptInterface
	public void webRequestFullscreen() {
		Log.i("MyJsInterface", "webRequestFullscreen");
		// Goes through setScreenFlag with no extra, so both fullscreen calls share one broadcast
		// path.
		this.setScreenFlag("fullscreen", null);
	}

	//exit fullscreen flag, target is top document's webview .
	@JavascriptInterface
	public void webExitFullscreen() {
		Log.i("MyJsInterface", "webExitFullscreen");
		this.setScreenFlag("exit-fullscreen", null);
	}

	//set fullscreen or exit-fullscreen flag .
	@JavascriptInterface
	public void setScreenFlag(final String flag, final String extra) {
		Log.i("MyJsInterface", "setScreenFlag");
        // flag and extra are sent as given with no check, so any string reaches whatever handles
        // SCREEN_RECEIVED_ACTION.
        Intent intent = new Intent(MainActivity.SCREEN_RECEIVED_ACTION);
        intent.putExtra("flag", flag);
        intent.putExtra("extra", extra);
        mContext.sendBroadcast(intent);
	}

    @JavascriptInterface
    public void openRecordWindow(final String recorder_type, final String question_id, final int duration) {
        Log.i("MyJsInterface", "openRecordWindow");
        // Any recorder_type other than "video", including a misspelling, opens the audio recorder.
        // A null value throws from equals.
        if (recorder_type.equals("video")) {
            Intent intent = new Intent(mContext, RecordVideoActivity.class);
            // The duration and question id ride along as the extras "duration" and "extra_id". The
            // request code tells a video result from an audio one when it returns.
            intent.putExtra("duration", duration);
            intent.putExtra("extra_id", question_id);
            ((Activity)mContext).startActivityForResult(intent, REQUEST_VIDEO_RECORD);
        } else {
            Intent intent = new Intent(mContext, RecordAudioActivity.class);
            intent.putExtra("duration", duration);
            intent.putExtra("extra_id", question_id);
            ((Activity)mContext).startActivityForResult(intent, REQUEST_AUDIO_RECORD);
        }
        debugInfo();
    }

	//删除生成的临时录音文件
	@JavascriptInterface
	public void deleteTempRecordFiles() {
		String record_dir = MainUtil.getRecordDir(mContext);
		File dir = new File(record_dir);
		if (dir.exists()) {
			// Only plain files whose names start with AMR_ or VID_ are removed; other files stay.
			// The result of delete is ignored, so a file that cannot be removed is skipped without
			// notice.
			List<File> files = MainUtil.getFileList(dir);
			if (files.size() != 0) {
				for (int i=0; i<files.size(); i++) {
					File file = files.get(i);
					if (file.isFile() && (file.getName().startsWith("AMR_") || file.getName().startsWith("VID_"))) {
						file.delete();
					}
				}
			}
		}
	}

	//设置是否允许使用返回键，大于0表示允许
	@JavascriptInterface
	public void allowBack(int flag) {
		Log.i("MyJsInterface", "allowBack");
		// The class name is compared exactly, so any context that is not exactly MainActivity is
		// cast to WebviewActivity. Because the test is flag > 0, both 0 and negative values block
		// the back key.
		String name = mContext.getClass().getName();
		if (name.equals(MainActivity.class.getName())) {
			((MainActivity)(mContext)).allowBack = flag > 0;
		} else {
			((WebviewActivity)(mContext)).allowBack = flag > 0;
		}
	}

    //分享到微信好友
    @JavascriptInterface
    public void shareToWechat(final String url, final String title, final String description, String icon) {
        Log.i("MyJsInterface", "shareToWechat");
	    // Sharing goes ahead only when com.tencent.mm is in the installed package list; otherwise
	    // a toast shows the uninstalled message.
	    if (!isAvailable(mContext, "com.tencent.mm")) {
		    ToastUtil.showMessage(mContext, R.string.wechat_uninstalled);
	    } else {
		    // A fresh API object is created and registered on each call; nothing is kept between
		    // shares.
		    final IWXAPI wxApi = WXAPIFactory.createWXAPI(mContext, mWechatAppId, true);
		    wxApi.registerApp(mWechatAppId);

		    final WXWebpageObject webpage = new WXWebpageObject();
		    webpage.webpageUrl = url;

		    final WXMediaMessage msg = new WXMediaMessage(webpage);
		    msg.title = title;
		    msg.description = description;

		    Bitmap thumb;

		    // An http or https icon is downloaded and decoded on the calling thread. The icon
		    // URL's own width and height query parameters set the thumbnail size.
		    if (icon.startsWith("http://") || icon.startsWith("https://")) {
			    try {
				    Uri iconUrl = Uri.parse(icon);
				    java.io.InputStream iconStream = new java.net.URL(icon).openStream();
				    Bitmap tmpThumb = BitmapFactory.decodeStream(iconStream);
				    iconStream.close();
				    // Example: an icon URL with width=80 and no height gives an 80 by 100
				    // thumbnail. A width of 0 or -5 falls back to 100 in the check below. A
				    // non-numeric value throws NumberFormatException, which this IOException catch
				    // does not handle.
				    String iW = (MainUtil.isEmpty(iconUrl.getQueryParameter("width"))) ? "100" : iconUrl.getQueryParameter("width");
				    String iH = (MainUtil.isEmpty(iconUrl.getQueryParameter("height"))) ? "100" : iconUrl.getQueryParameter("height");
				    int iconWidth = Integer.valueOf(iW);
				    int iconHeight = Integer.valueOf(iH);
				    //如果宽与高小于等于0，则使用默认值
				    iconWidth = (iconWidth <= 0) ? 100 : iconWidth;
				    iconHeight = (iconHeight <= 0) ? 100 : iconHeight;
				    //无法解码的图片没有 thumb
				    thumb = (tmpThumb == null) ? null : Bitmap.createScaledBitmap(tmpThumb, iconWidth, iconHeight, true);
			    } catch (IOException e) {
				    e.printStackTrace();
				    // A failed download ends the share with nothing sent, while an undecodable
				    // image below still sends the message without a thumbnail.
				    ToastUtil.showMessage(mContext, "Download thumb failed.");
				    return;
			    }
		    } else {
			    //如果是自定义的icon则显示默认的icon
			    int res = (icon.equals("business")) ? R.drawable.share_business : R.drawable.share_personal;
			    // Any non-URL icon other than "business" gets the personal drawable.
			    thumb = BitmapFactory.decodeResource(mContext.getResources(), res);
		    }

		    // Without a thumbnail the message is still sent after the toast, just with no
		    // thumbData.
		    if (thumb == null) {
			    showToast("Picture should not be empty.", Toast.LENGTH_SHORT);
		    } else {
			    msg.thumbData = bmpToByteArray(thumb, true);
			    thumb.recycle();
		    }

		    final SendMessageToWX.Req req = new SendMessageToWX.Req();
		    req.transaction = buildTransaction("webpage");
		    req.message = msg;
		    // This method always targets a chat session; shareToWX takes the scene from its JSON
		    // instead.
		    req.scene = SendMessageToWX.Req.WXSceneSession;
		    wxApi.sendReq(req);
	    }
    }

	//分享信息到微信，scene: 微信的信息类型， 0 = 微信好友， 1 = 微信朋友圈， 2 = 微信收藏
	@JavascriptInterface
    public void shareToWX(final String info) {
        Log.i("MyJsInterface", "shareToWx");
        if (!isAvailable(mContext, "com.tencent.mm")) {
            ToastUtil.showMessage(mContext, R.string.wechat_uninstalled);
        } else {
            String url = "", title = "", description = "", icon = "";
            int scene;
            try {
	            // info must be a JSON object with the string keys url, title, description and icon
	            // and an integer scene, for example
	            // {"url":"…","title":"T","description":"D","icon":"business","scene":1}. A missing
	            // key or bad JSON shows a toast and returns before any API call.
	            JSONObject json = new JSONObject(info);
	            url = json.getString("url");
	            title = json.getString("title");
	            description = json.getString("description");
	            icon = json.getString("icon");
	            scene = json.getInt("scene");
            } catch (JSONException e) {
            	e.printStackTrace();
            	ToastUtil.showMessage(mContext, "Json data is invalid.");
	            return;
            }

            final IWXAPI wxApi = WXAPIFactory.createWXAPI(mContext, mWechatAppId, true);
            wxApi.registerApp(mWechatAppId);

            final WXWebpageObject webpage = new WXWebpageObject();
            webpage.webpageUrl = url;

            final WXMediaMessage msg = new WXMediaMessage(webpage);
            msg.title = title;
            msg.description = description;

            Bitmap thumb;
            // The thumbnail is resolved the same way as in shareToWechat: URL icons are downloaded
            // and sized by their width and height query values, and other strings choose a bundled
            // drawable.
            if (icon.startsWith("http://") || icon.startsWith("https://")) {
                try {
                    Uri iconUrl = Uri.parse(icon);
                    java.io.InputStream iconStream = new java.net.URL(icon).openStream();
                    Bitmap tmpThumb = BitmapFactory.decodeStream(iconStream);
                    iconStream.close();
                    String iW = (MainUtil.isEmpty(iconUrl.getQueryParameter("width"))) ? "100" : iconUrl.getQueryParameter("width");
                    String iH = (MainUtil.isEmpty(iconUrl.getQueryParameter("height"))) ? "100" : iconUrl.getQueryParameter("height");
                    int iconWidth = Integer.valueOf(iW);
                    int iconHeight = Integer.valueOf(iH);
                    //如果宽与高小于等于0，则使用默认值
                    iconWidth = (iconWidth <= 0) ? 100 : iconWidth;
                    iconHeight = (iconHeight <= 0) ? 100 : iconHeight;
                    //无法解码的图片没有 thumb
                    thumb = (tmpThumb == null) ? null : Bitmap.createScaledBitmap(tmpThumb, iconWidth, iconHeight, true);
                } catch (IOException e) {
                    e.printStackTrace();
                    ToastUtil.showMessage(mContext, "Download thumb failed.");
                    return;
                }
            } else {
                //如果是自定义的icon则显示默认的icon
	            int res = (icon.equals("business")) ? R.drawable.share_business : R.drawable.share_personal;
                thumb = BitmapFactory.decodeResource(mContext.getResources(), res);
            }

            if (thumb == null) {
                showToast("Picture should not be empty.", Toast.LENGTH_SHORT);
            } else {
                msg.thumbData = bmpToByteArray(thumb, true);
                thumb.recycle();
            }

            final SendMessageToWX.Req req = new SendMessageToWX.Req();
            req.transaction = buildTransaction("webpage");
            req.message = msg;
            // scene is passed on unchecked, so the caller's number decides where the message goes.
            req.scene = scene;
            wxApi.sendReq(req);
        }
    }

	//显示提示信息
	@JavascriptInterface
	public void showToast(final String msg, final int time) {
		Log.i("MyJsInterface", "showToast");
		// Hiding first means each call replaces whatever ToastUtil was showing.
		ToastUtil.hideMessage();//首先隐藏之前的提示语
		ToastUtil.showMessage(mContext, msg, time);
	}

	//隐藏提示信息
	@JavascriptInterface
	public void hideToast() {
		Log.i("MyJsInterface", "hideToast");
		ToastUtil.hideMessage();
	}

	//获取APP版本
	@JavascriptInterface
	public String getAppVersion() {
		// Returns a fixed label, not a number; getVersion gives the numeric and named versions.
		return "personal";
	}

	//获取当前系统and当前版本
	@JavascriptInterface
	public String getVersion(final String options) {
		Log.i("MyJsInterface", "getVersion");
		// options picks one field: model, release, sdk, code or name. Any other value returns all
		// five as comma-joined key=value pairs, for example
		// model=X,release=10,sdk=29,code=3,name=1.2. If the package lookup throws, null is
		// returned. A null options throws on the first equals.
		String version = null;
		//具体型号
		if (options.equals("model")) {
			version = android.os.Build.MODEL;
		} else if (options.equals("release")) {//当前操作版本
			version = android.os.Build.VERSION.RELEASE;
		} else if (options.equals("sdk")) {//SDK版本
			version = String.valueOf(android.os.Build.VERSION.SDK_INT);
		} else {
			try {
				PackageManager manager = mContext.getPackageManager();
				PackageInfo info = manager.getPackageInfo(mContext.getPackageName(), 0);
				if (options.equals("code")) {
					version = String.valueOf(info.versionCode);
				} else if (options.equals("name")) {//app版本
					version = info.versionName;
				} else {
					version = "model=" + android.os.Build.MODEL + ",";
					version += "release=" + android.os.Build.VERSION.RELEASE + ",";
					version += "sdk=" + String.valueOf(android.os.Build.VERSION.SDK_INT) + ",";
					version += "code=" +  String.valueOf(info.versionCode) + ",";
					version += "name=" + info.versionName;
				}
			} catch (Exception e) {
				e.printStackTrace();
				Log.e("getVersion", "获取当前版本号出错!");
			}
		}
		return version;
	}

	//下载文件
	@JavascriptInterface
	public void downloadFile(final String configJson) {
		Log.i("MyJsInterface", "downloadFile");
		// configJson is handed to DownloadManager.exec unparsed, so validating it is left to that
		// class.
		DownloadManager manager = new DownloadManager(mContext);
		manager.exec(configJson);
	}
	//上传文件
	@JavascriptInterface
	public void uploadFile(final String url, final String filePath, final String post, final String callback, String title) {
		Log.i("MyJsInterface", "uploadFile");
		UploadManager manager = new UploadManager(mContext);
		// An empty or invalid post leaves postObject null, and the upload still runs without extra
		// fields.
		JSONObject postObject = null;
		if (!MainUtil.isEmpty(post)) {
			try {
				postObject = new JSONObject(post);
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		try {
			// Each outcome calls the page function named by callback through a javascript: URL
			// sent by loadUrl. Success passes 1, fail 0 and cancel -1, followed by the message
			// text run through MainUtil.base64encode inside single quotes, so the page must decode
			// it.
			manager.exec(url, filePath, postObject, new JsCallback() {
				@Override
				public void fail(String msg) {
					Log.i("fail", msg);
					msg = MainUtil.base64encode(msg);
					loadUrl("javascript:" + callback + "(0,'" + msg + "')");
				}

				@Override
				public void success(String msg, Object data) {
					Log.i("success", msg);
					// String.valueOf turns a null data into the text "null" before encoding.
					String entityResult = MainUtil.base64encode(String.valueOf(data));
					msg = MainUtil.base64encode(msg);
					loadUrl("javascript:" +callback + "(1,'" + msg+ "','" + entityResult + "')");
				}

				@Override
				public void cancel(String msg) {
					Log.i("cancel", "ok");
					msg = MainUtil.base64encode(msg);
					loadUrl("javascript:" + callback + "(-1,'" + msg + "')");
				}
			}, title);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	//更新语言，注意这里是更新的应用程序，而不是WebView
	@JavascriptInterface
	public void updateLanguage(String locale) {
		Log.i("MyJsInterface", "updateLanguage");
		Resources resources = mContext.getResources();
		DisplayMetrics dm = resources.getDisplayMetrics();
		Configuration config = resources.getConfiguration();
		// Only the exact tags zh-CN and zh-TW match; every other tag, such as zh or en-US, falls
		// back to English. Resources read after updateConfiguration use the new locale.
		if (locale.equals("zh-CN")) {
			config.locale = Locale.SIMPLIFIED_CHINESE;
		} else if (locale.equals("zh-TW")) {
			config.locale = Locale.TRADITIONAL_CHINESE;
		} else {
			config.locale = Locale.ENGLISH;
		}
		resources.updateConfiguration(config, dm);
	}

	//打开二维码扫描窗口
	@JavascriptInterface
	public void openQRWindow() {
		Log.i("MyJsInterface", "openQRWindow");
		// The scan result comes back to the hosting Activity under REQUEST_CODE_SCAN.
		Intent intent = new Intent(mContext, CaptureActivity.class);
		((Activity)mContext).startActivityForResult(intent, REQUEST_CODE_SCAN);
		debugInfo();
	}

	//以新建MainActivity的方式打开窗口
	@JavascriptInterface
	public void openMainWindow(String url) {
		Log.i("MyJsInterface", "openMainWindow");
		Intent intent = new Intent(mContext, MainActivity.class);
		// CLEAR_TOP removes any activities above an existing MainActivity in the task. The url
		// goes out twice, as the initUrl extra and in a RELOAD_RECEIVED_ACTION broadcast.
		intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);//关闭其上的Activity
		intent.putExtra("initUrl", url);
		mContext.startActivity(intent);
		Intent reloadIntent = new Intent(MainActivity.RELOAD_RECEIVED_ACTION);
		reloadIntent.putExtra("url", url);
		mContext.sendBroadcast(reloadIntent);
		debugInfo();
	}

	//以新建WebviewActivity方式打开窗口
	@JavascriptInterface
	public void openWindow(String url) {
		Log.i("MyJsInterface", "openWindow");
		Intent intent = new Intent(mContext, WebviewActivity.class);
		intent.putExtra("initUrl", url);
		// parentClass records which Activity opened the window. RELOAD_CODE as the request code
		// lets a child that calls reloadWindow or refreshWindow report back to this opener.
		intent.putExtra("parentClass", mContext.getClass().getName());
		((Activity)mContext).startActivityForResult(intent, RELOAD_CODE);
		debugInfo();
	}

	//关闭窗口,web页面调用此方法
	@JavascriptInterface
	public void closeWindow() {
		Log.i("MyJsInterface", "closeWindow");
		((Activity)mContext).finish();
		debugInfo();
	}

	//重新载入页面，程序自行关闭页面
	@JavascriptInterface
	public void reloadWindow(String url) {
		Log.i("MyJsInterface", "reloadWindow");
		Intent intent = new Intent();
		// The url extra and the RELOAD_CODE result go back to whichever Activity opened this one
		// for a result, as openWindow does, and then the window closes.
		intent.putExtra("url", url);
		((Activity)mContext).setResult(RELOAD_CODE, intent);
		((Activity)mContext).finish();
		debugInfo();
	}

	//刷新窗口，利用的是setResult和reload状态码
	@JavascriptInterface
	public void refreshWindow() {
		Log.i("MyJsInterface", "refreshWindow");
		Intent intent = new Intent();
		// Same as reloadWindow except that the url extra is the empty string.
		intent.putExtra("url", "");
		((Activity)mContext).setResult(RELOAD_CODE, intent);
		((Activity)mContext).finish();
		debugInfo();
	}
	//加载网页
	@JavascriptInterface
	public void loadUrl(String url) {
		Log.i("MyJsInterface", "loadUrl");
		//根据当前Activity选择Broadcast的action
		String name = mContext.getClass().getName();
		// The exact class of mContext chooses the action: MainActivity gets LOAD_RECEIVED_ACTION,
		// and any other class gets the WebviewActivity action. The upload callbacks rely on this
		// to run script in the page.
		String action = (name.equals(MainActivity.class.getName())) ? MainActivity.LOAD_RECEIVED_ACTION : WebviewActivity.LOAD_WEBVIEW_RECEIVED_ACTION;
		Intent intent = new Intent(action);
		intent.putExtra("url", url);
		mContext.sendBroadcast(intent);
		debugInfo();
	}
	//重新加载网页
	@JavascriptInterface
	public void reloadUrl(String url) {
		Log.i("MyJsInterface", "reloadUrl");
		//根据当前Activity选择Broadcast的action
		String name = mContext.getClass().getName();
		// Uses the same exact class-name test as loadUrl, but picks the reload actions.
		String action = (name.equals(MainActivity.class.getName())) ? MainActivity.RELOAD_RECEIVED_ACTION : WebviewActivity.RELOAD_WEBVIEW_RECEIVED_ACTION;
		Intent intent = new Intent(action);
		intent.putExtra("url", url);
		mContext.sendBroadcast(intent);
		debugInfo();
	}

	//清除应用程序内部的缓存文件
	@JavascriptInterface
	public void clearAppCache() {
		Log.i("MyJsInterface", "clearAppCache");
		File appCacheDir = mContext.getCacheDir();
		Log.i("appCacheDir", "appCacheDir path=" + appCacheDir.getAbsolutePath());
		if (appCacheDir.exists()) {
			// deleteSelf false clears everything inside getCacheDir but keeps the directory
			// itself.
			deleteFile(appCacheDir, false);
		}
		debugInfo();
	}

	//启动手机原应用程序，不详细检测package是否存在，如果存在则直接启动该应用程序否则提示相关信息
	@JavascriptInterface
	public void startApp(final String packageName, final String alertMsg, final String scriptUrl) {
		Log.i("MyJsInterface", "startApp");
		try {
			// getLaunchIntentForPackage returns null for a package with no launch entry. Starting
			// a null intent throws, which lands in the catch and shows the dialog that offers
			// scriptUrl.
			Intent intent = mContext.getPackageManager().getLaunchIntentForPackage(packageName);
			mContext.startActivity(intent);
		} catch (Exception e) {
			new AlertDialog.Builder(mContext)
			.setMessage(alertMsg)
			.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {//确定下载
				@Override
				public void onClick(DialogInterface dialog, int which) {
					Intent intent = new Intent();
					intent.setAction(Intent.ACTION_VIEW);
					Uri content_url = Uri.parse(scriptUrl);
					intent.setData(content_url);
					mContext.startActivity(intent);
				}
			})
			.setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener() {//取消下载
				@Override
				public void onClick(DialogInterface dialog, int which) {}
			})
			.setCancelable(false)
			.create()
			.show();
		}
		debugInfo();
	}

	//打开一个APP，先检测是否存在该应用程序，如果不存在则提示用户下载
	@JavascriptInterface
	public void openApp(String packageName, String uri, String tip, final String downloadUrl) {
		Log.i("MyJsInterface", "openApp");
		if (isAvailable(mContext, packageName)) {
			// uri is opened with ACTION_VIEW but restricted to packageName by setPackage, so only
			// that app can handle it.
			Uri data = Uri.parse(uri);
			Intent intent = new Intent(Intent.ACTION_VIEW, data);
			intent.setPackage(packageName);
			mContext.startActivity(intent);
		} else {
			// This dialog behaves like the one in startApp, but it is shown only after the
			// installed-package check fails, not after an exception.
			new AlertDialog.Builder(mContext)
				.setMessage(tip)
				.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {//确定下载
					@Override
					public void onClick(DialogInterface dialog, int which) {
						Intent intent = new Intent();
						intent.setAction(Intent.ACTION_VIEW);
						Uri content_url = Uri.parse(downloadUrl);
						intent.setData(content_url);
						mContext.startActivity(intent);
					}
				})
				.setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener() {//取消下载
					@Override
					public void onClick(DialogInterface dialog, int which) {}
				})
				.setCancelable(false)
				.create()
				.show();
		}
		debugInfo();
	}
	//发送邮件，如果指定pick则显示选择项
	@JavascriptInterface
	public void sendEmail(String address, String subject, String text, String pick) {
		Log.i("MyJsInterface", "sendEmail");
		Intent intent = new Intent(android.content.Intent.ACTION_SEND);
		intent.setType("plain/text");//设置发送信息类型
		// EXTRA_EMAIL expects a String array, so the single address is wrapped in a one-element
		// array.
		intent.putExtra(android.content.Intent.EXTRA_EMAIL, new String[] { address });//设置发送地址
		intent.putExtra(android.content.Intent.EXTRA_SUBJECT, subject);//设置邮件主题
		intent.putExtra(android.content.Intent.EXTRA_TEXT, text);//设置邮件内容
		// A non-null pick becomes the chooser title. null sends the intent straight to the default
		// handler.
		if (pick != null) {
			mContext.startActivity(Intent.createChooser(intent, pick));
		} else {
			mContext.startActivity(intent);
		}
		debugInfo();
	}

	//打开网址
	@JavascriptInterface
	public void openUrl(String url, String pick) {
		Log.i("MyJsInterface", "openUrl");
		Intent intent = new Intent();
		intent.setAction(Intent.ACTION_VIEW);
		Uri content_url = Uri.parse(url);
		intent.setData(content_url);
		// pick works as in sendEmail: a non-null value shows a chooser titled with it.
		if (pick != null) {
			mContext.startActivity(Intent.createChooser(intent, pick));
		} else {
			mContext.startActivity(intent);
		}
		debugInfo();
	}

	//删除文件
	private void deleteFile(File file, Boolean deleteSelf) {
		// Recursion runs depth first. Children are always deleted with deleteSelf true, so emptied
		// subdirectories go too, while the top call's deleteSelf decides whether the root is kept.
		// Example: clearAppCache passes false and is left with an empty cache directory.
		Log.i("deleteFile", "file path=" + file.getAbsolutePath());
		if (file.exists()) {
			if (file.isFile()) {
				file.delete();
			} else if (file.isDirectory()) {
				File files[] = file.listFiles();
				for (int i=0; i<files.length; i++) {
					this.deleteFile(files[i], true);
				}
			}
			if (deleteSelf) {
				file.delete();
			}
		} else {
			Log.e("deleteFile", "delete file no exists=" + file.getAbsolutePath());
		}
	}

	/**
	 * Outcome hooks given to UploadManager.exec; uploadFile maps success, fail and cancel to the
	 * status values 1, 0 and -1 for the page callback.
	 */
	public interface JsCallback {
		public void success(String msg,Object data); //成功
		public void fail(String msg);//失败,错误信息 msg
		public void cancel(String msg);//取消,错误信息 msg
	}

	//判断系统中是否拥有某个APP
	private boolean isAvailable(Context context, String packageName) {
		//获取packagemanager
		final PackageManager packageManager = mContext.getPackageManager();
		//获取所有已安装程序的包信息
		List<PackageInfo> pinfo = packageManager.getInstalledPackages(0);
		//用于存储所有已安装程序的包名
		List<String> pName = new ArrayList<String>();
		//从pinfo中将包名写入到pName中
		if(pinfo != null){
			// Every installed package name is gathered on each call, and the result comes from an
			// exact, case-sensitive contains on the full name.
			for(int i=0; i< pinfo.size(); i++){
				String pn = pinfo.get(i).packageName;
				pName.add(pn);
			}
		}
		//判断pName中是否包含所要查找的包名
		return pName.contains(packageName);
	}
}

/*
 * Initializes the JPush SDK with its debug output off, installs a StrictMode VM policy and
 * initializes xUtils when the process starts. It also keeps a default camera value, 1 until set,
 * that other code can read and change through the application object.
 */
package com.dravavia.app.wehire_personal;

import android.app.Application;
import android.os.StrictMode;
import android.util.Log;

import cn.jpush.android.api.JPushInterface;

import org.xutils.x;

public class MainApplication extends Application {
    private static final String TAG = "JPush";
    private int defaultCamera = 1;

    @Override
    public void onCreate() {
        super.onCreate();
        Log.i(TAG, "[MainApplication] onCreate");

        //SDK debug mode
        JPushInterface.setDebugMode(false);
        //SDK initialize
        JPushInterface.init(this);

        StrictMode.VmPolicy.Builder builder = new StrictMode.VmPolicy.Builder();
        StrictMode.setVmPolicy(builder.build());
        builder.detectFileUriExposure();
        x.Ext.init(this);
    }

    public int getDefaultCamera() {
        return defaultCamera;
    }

    public void setDefaultCamera(int defaultCamera) {
        this.defaultCamera = defaultCamera;
    }
}

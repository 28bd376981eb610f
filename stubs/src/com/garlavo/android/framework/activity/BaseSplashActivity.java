// Stand-in for the maker's framework library (not available): splash base that runs start-up steps as messages on a background thread or the main thread.
package com.garlavo.android.framework.activity;

import android.app.Activity;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;

import com.garlavo.android.framework.application.config.ConfigManager;

import java.util.HashMap;
import java.util.UUID;

public abstract class BaseSplashActivity extends Activity {
    private static Object sCustomData;

    private HandlerThread mThread;
    private Handler mBackgroundHandler;
    private Handler mMainHandler;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ConfigManager.init(this);
        mThread = new HandlerThread("BaseSplashActivity");
        mThread.start();
        mBackgroundHandler = new Handler(mThread.getLooper(), msg -> {
            handleMessage(msg, false);
            return true;
        });
        mMainHandler = new Handler(Looper.getMainLooper(), msg -> {
            handleMessage(msg, true);
            return true;
        });
        onCreate();
    }

    /** Called from onCreate(Bundle) once the config is loaded and the message threads are ready. */
    protected abstract void onCreate();

    protected abstract void openHomeActivity();

    /** Receives each sent message on the thread it was sent to. */
    public abstract void handleMessage(Message msg, boolean isMainThread);

    protected void sendEmptyMessage(int what, boolean isMainThread) {
        handler(isMainThread).sendEmptyMessage(what);
    }

    protected void sendMessage(int what, Object obj, boolean isMainThread) {
        Handler handler = handler(isMainThread);
        handler.sendMessage(handler.obtainMessage(what, obj));
    }

    private Handler handler(boolean isMainThread) {
        return isMainThread ? mMainHandler : mBackgroundHandler;
    }

    /** Puts the server config's params into ConfigManager. */
    protected void notifyServerConfigLoaded(HashMap<String, String> params) {
        ConfigManager.getParams().putAll(params);
    }

    protected void notifyCustomDataCreated(Object data) {
        sCustomData = data;
    }

    /** The data given to notifyCustomDataCreated, or null (not getCustomData: SplashActivity has its own). */
    public static Object getCustomDataCreated() {
        return sCustomData;
    }

    /** Opens the home screen and closes the splash. */
    protected void notifyInitialized() {
        openHomeActivity();
        finish();
    }

    /** A random id made on first use and kept in this install's preferences. */
    protected String getDeviceId_2() {
        SharedPreferences prefs = getSharedPreferences("garlavo_device", MODE_PRIVATE);
        String id = prefs.getString("deviceId", null);
        if (id == null) {
            id = UUID.randomUUID().toString();
            prefs.edit().putString("deviceId", id).apply();
        }
        return id;
    }

    @Override
    protected void onDestroy() {
        mThread.quit();
        super.onDestroy();
    }
}

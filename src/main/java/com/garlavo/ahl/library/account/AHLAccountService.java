package com.garlavo.ahl.library.account;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Handler;
import android.os.HandlerThread;

import com.garlavo.ahl.K;
import com.garlavo.android.account.common.bean.AccountConfig;
import com.garlavo.android.account.common.exception.GarlavoAccountException;
import com.garlavo.android.common.application.extra.Extras;
import com.garlavo.android.common.connection.HttpDataService;

import org.json.JSONObject;

import java.util.HashMap;
import java.util.Iterator;

/**
 * The account session: the account server's config (lib config feed), login by the token an
 * earlier login saved, and session polling. A poll the server refuses logs out and sends the
 * ACTION_ACCOUNT_SESSION_TIME_OUT broadcast.
 */
public class AHLAccountService {

    private static final AHLAccountService sInstance = new AHLAccountService();

    private Context mContext;
    private boolean mIsPhone;
    private AccountConfig mAccountConfig;
    private volatile String mSession;
    /** Polls the session on its own thread while logged in. */
    private Handler mPollHandler;

    public static AHLAccountService getInstance() {
        return sInstance;
    }

    public void initialize(Context context, boolean isPhone) {
        mContext = context.getApplicationContext();
        mIsPhone = isPhone;
    }

    /**
     * Loads the lib config feed (locServer, locServer_Secure, sessionPollInterval). On failure
     * getAccountConfig() gives null.
     */
    public void loadAccountServerConfig(String url) throws GarlavoAccountException {
        mAccountConfig = null;
        try {
            JSONObject json = call(url);
            HashMap<String, String> params = new HashMap<String, String>();
            Iterator<String> keys = json.keys();
            while (keys.hasNext()) {
                String key = keys.next();
                params.put(key, json.getString(key));
            }
            AccountConfig config = new AccountConfig();
            config.setParams(params);
            mAccountConfig = config;
        } catch (Exception e) {
            throw new GarlavoAccountException(e);
        }
    }

    public AccountConfig getAccountConfig() {
        return mAccountConfig;
    }

    /**
     * Logs in with the token saved in the "account" preferences. No token: stays logged out and
     * the server is not called. Accepted: logged in, and the session is polled every
     * sessionPollInterval seconds.
     */
    public void loginByToken(Context context) throws GarlavoAccountException {
        logout();
        String token = context.getSharedPreferences("account", Context.MODE_PRIVATE).getString("token", null);
        if (token == null) {
            return;
        }
        final HashMap<String, String> params = mAccountConfig.getParams();
        try {
            JSONObject result = call(params.get("locServer") + "/login?token=" + Uri.encode(token));
            if ("success".equals(result.optString("code"))) {
                mSession = result.getString("session");
                final long period = Long.parseLong(params.get("sessionPollInterval")) * 1000;
                HandlerThread thread = new HandlerThread("session");
                thread.start();
                final Handler handler = new Handler(thread.getLooper());
                mPollHandler = handler;
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        if (pollSession(params.get("locServer"))) {
                            handler.postDelayed(this, period);
                        }
                    }
                }, period);
            }
        } catch (Exception e) {
            throw new GarlavoAccountException(e);
        }
    }

    public boolean isAccountLogin() {
        return mSession != null;
    }

    /**
     * True while the session lives. A poll that fails to reach the server keeps the session; the
     * next poll tries again.
     */
    private boolean pollSession(String server) {
        try {
            if (!"success".equals(call(server + "/session?session=" + Uri.encode(mSession)).optString("code"))) {
                logout();
                mContext.sendBroadcast(new Intent(Extras.key(K.BROADCAST.ACTION_ACCOUNT_SESSION_TIME_OUT))
                        .setPackage(mContext.getPackageName()));
                return false;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return true;
    }

    private static JSONObject call(String url) throws Exception {
        return new JSONObject(HttpDataService.getRemoteData(url));
    }

    private synchronized void logout() {
        mSession = null;
        if (mPollHandler != null) {
            mPollHandler.getLooper().quit();
            mPollHandler = null;
        }
    }
}

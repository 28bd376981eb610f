package com.garlavo.ahl.library.component;

import android.content.Context;

import com.garlavo.android.common.connection.HttpDataService;
import com.garlavo.android.framework.application.config.ConfigManager;

import java.util.Timer;
import java.util.TimerTask;

/**
 * Fetches the scoreboard feed named by the config in the background, again every
 * "scoreboardInterval" seconds, and keeps the latest games.
 */
public class CheckScoreboardService {

    private static final CheckScoreboardService sInstance = new CheckScoreboardService();

    private Context mContext;
    private Timer mTimer;
    /** The latest scoreboard feed body (its games); a failed fetch keeps the previous one. */
    private volatile String mGames;

    public static CheckScoreboardService getInstance() {
        return sInstance;
    }

    public void initialize(Context context) {
        mContext = context.getApplicationContext();
    }

    /**
     * Starts checking; a check already running is replaced.
     */
    public synchronized void startCheck() {
        if (mTimer != null) {
            mTimer.cancel();
        }
        final String url = ConfigManager.getValue("scoreboardFeedUrl");
        long interval = Long.parseLong(ConfigManager.getValue("scoreboardInterval")) * 1000;
        mTimer = new Timer("scoreboard", true);
        mTimer.schedule(new TimerTask() {
            @Override
            public void run() {
                try {
                    mGames = HttpDataService.getRemoteData(url);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }, 0, interval);
    }
}

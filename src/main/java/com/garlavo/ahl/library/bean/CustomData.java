package com.garlavo.ahl.library.bean;

import com.garlavo.ahl.library.bean.appconfig.AppConfig;
import com.garlavo.ahl.library.bean.dl.Sports;
import com.garlavo.android.framework.activity.BaseSplashActivity;

import java.util.ArrayList;

/**
 * What start-up built from the config and DL feeds: the app's URLs and the teams.
 */
public class CustomData {

    private final AppURL mAppURL = new AppURL();
    private ArrayList<Sports.Team> mTeams;

    /**
     * The instance the splash handed to notifyCustomDataCreated, or null before that.
     */
    public static CustomData getCurrentInstance() {
        return (CustomData) BaseSplashActivity.getCustomDataCreated();
    }

    public void copyFromConfig(AppConfig appConfig) {
        mAppURL.mLocChangeLocale = appConfig.getParams().get("locChangeLocale");
    }

    public void setTeams(ArrayList<Sports.Team> teams) {
        mTeams = teams;
    }

    public AppURL getAppURL() {
        return mAppURL;
    }

    public static class AppURL {
        private String mLocChangeLocale;

        public String getLocChangeLocale() {
            return mLocChangeLocale;
        }
    }
}

/*
 * Runs the app's start-up as a chain of messages that alternate between a background side, which
 * fetches and parses remote data, and the main thread, which applies it and posts the next fetch.
 * The order is: app config, account library config, custom data (team feed plus token auto-login),
 * then the scoreboard check, QoS and tracking set-up, the server message dialog, and last a locale
 * request. A null result from any of the first three steps shows an error dialog and posts nothing
 * further, so later steps never run. mAppConfig is kept from the first step because the
 * custom-data step copies it.
 */
package com.garlavo.ahl.library.activity;

import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Message;
import android.text.TextUtils;

import com.garlavo.ahl.R;
import com.garlavo.ahl.library.account.AHLAccountService;
import com.garlavo.ahl.library.bean.CustomData;
import com.garlavo.ahl.library.bean.LocaleChangeResult;
import com.garlavo.ahl.library.bean.appconfig.AppConfig;
import com.garlavo.ahl.library.bean.dl.Sports;
import com.garlavo.ahl.library.component.AdvanceConfigParser;
import com.garlavo.ahl.library.component.CheckScoreboardService;
import com.garlavo.ahl.library.util.DeviceTypeHelper;
import com.garlavo.ahl.library.util.DialogUtil;
import com.garlavo.ahl.library.util.ExceptionUtil;
import com.garlavo.ahl.library.util.FeedUtil;
import com.garlavo.ahl.library.util.SettingsUtil;
import com.garlavo.ahl.phone.activity.MainActivity;
import com.garlavo.ahl.tablet.activity.MainActivityTablet;
import com.garlavo.android.account.common.bean.AccountConfig;
import com.garlavo.android.account.common.exception.GarlavoAccountException;
import com.garlavo.android.common.connection.HttpDataService;
import com.garlavo.android.common.connection.exception.ConnectionException;
import com.garlavo.android.common.connection.exception.NotFoundException;
import com.garlavo.android.common.parser.CommonParser;
import com.garlavo.android.common.parser.exception.ParserException;
import com.garlavo.android.common.util.CommonUtil;
import com.garlavo.android.common.util.DialogHelper;
import com.garlavo.android.common.util.ParseUtil;
import com.garlavo.android.common.util.StringUtil;
import com.garlavo.android.framework.activity.BaseSplashActivity;
import com.garlavo.android.framework.application.config.ConfigManager;
import com.garlavo.android.tracking.core.NLTracking;
import com.garlavo.android.tracking.core.param.NLTrackingBasicParams;
import com.garlavo.android.tracking.ga.NLGATracker;
import com.garlavo.android.tracking.qos.NLQoSTracker;
import com.garlavo.media.qos.NLQosFactory;
import com.garlavo.media.qos.bean.QosConfig;
import com.garlavo.media.qos.common.QosHelpUtil;

import java.util.HashMap;

import org.json.JSONException;

/**
 * Description : Splash page.
 */
public class SplashActivity extends BaseSplashActivity {

    /**
     * The first three GET codes are handled on the background side, and each posts the matching
     * SET code with its result to the main thread.
     */
    private static final int MSG_GET_CONFIG         = 0x1;
    private static final int MSG_SET_CONFIG         = 0x2;
    private static final int MSG_GET_LIB_CONFIG     = 0x3;
    private static final int MSG_SET_LIB_CONFIG     = 0x4;
    private static final int MSG_GET_CUSTOMDATA     = 0x5;
    private static final int MSG_SET_CUSTOMDATA     = 0x6;
    private static final int MSG_GET_LOCALE         = 0x7;
    private static final int MSG_SET_LOCALE         = 0x8;

    /**
     * Saved in the config step and read later on the background side by getCustomData, which
     * copies it into the new CustomData.
     */
    private AppConfig mAppConfig;
    private AHLAccountService mAccountService;

    @Override
    protected void onCreate()
    {
        // Orientation is fixed before the layout is inflated: portrait on phones, landscape on
        // other devices.
        setRequestedOrientation();
        setContentView(R.layout.page_splash);
        // The device ID is published to ConfigManager before the first fetch is requested;
        // getConfig also passes it to the parser directly.
        ConfigManager.putParam("deviceId", getDeviceId_2());
        // Starts the chain; false routes the message to the background branch of handleMessage,
        // while true routes results to the main-thread branch.
        sendEmptyMessage(MSG_GET_CONFIG, false);

        mAccountService = AHLAccountService.getInstance();
        // The account service is first used by getLibConfig, which runs only after the config step
        // has been applied.
        mAccountService.initialize(this, DeviceTypeHelper.isPhone(this));
    }

    @SuppressWarnings("deprecation") private void setRequestedOrientation() {
        setRequestedOrientation(DeviceTypeHelper.isPhone(this) ? ActivityInfo.SCREEN_ORIENTATION_PORTRAIT
                : ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
    }

    @Override
    protected void openHomeActivity()
    {
        Intent intent = new Intent();
        // Phones open MainActivity, and every other device opens the tablet home activity.
        if (DeviceTypeHelper.isPhone(this))
        {
            intent.setClass(this, MainActivity.class);
        }
        else
        {
            intent.setClass(this, MainActivityTablet.class);
        }
        startActivity(intent);
    }

    private void showMessage(final Runnable callback)
    {

        // A config whose isValid is not true stops start-up here, because the callback is never
        // run and notifyInitialized is not reached. A non-blank invalidLink gives a dialog with
        // get-it-now and no-thanks buttons for that link; otherwise a plain error dialog shows the
        // same title and message.
        if (!ParseUtil.parseBoolean(ConfigManager.getValue("isValid"))) {
            final String invalidLink = ConfigManager.getValue("invalidLink");
            if (!StringUtil.isBlankSpace(invalidLink)) {
                DialogHelper.showLinkDialog(this,
                        ConfigManager.getValue("invalidTitle"),
                        ConfigManager.getValue("invalidMessage"),
                        getString(R.string.COMMON_DIALOG_BUTTON_GET_IT_NOW),
                        getString(R.string.COMMON_DIALOG_BUTTON_NO_THANKS),
                        invalidLink, true);
            } else {
                DialogHelper.showErrorDialog(this,
                        ConfigManager.getValue("invalidTitle"),
                        ConfigManager.getValue("invalidMessage"),
                        getString(R.string.ALERT_DIALOG_BUTTON_OK));
            }
        } else {
            // For a valid config, a non-blank sysAlertMsg is shown with the callback handed to the
            // dialog; with no message the callback runs at once.
            final String sysAlertMsg = ConfigManager.getValue("sysAlertMsg");
            if (!StringUtil.isBlankSpace(sysAlertMsg)) {
                DialogHelper.showMessageDialog(this, getString(R.string.COMMON_DIALOG_TITLE_ALERT), sysAlertMsg, getString(R.string.COMMON_DIALOG_BUTTON_OK), callback);
            } else {
                callback.run();
            }

        }
    }

    private void initQos()
    {
        NLQosFactory.setDebugMode(true);

        final QosConfig qos = new QosConfig(this)
                .setEnabled(ConfigManager.getValue("qosEnable"))
                .setServerUrl(ConfigManager.getValue("qosServer"))
                .setSiteID(ConfigManager.getValue("qosSiteID"))
                .setAppType(QosHelpUtil.getAppType(ConfigManager.getValue("appType")))
                .setProductID(ConfigManager.getValue("qosProductID"))
                .setUpdateInterval(formatPeriodTime(ConfigManager.getValue("qosPeriodTime")));

        // The buffer length is fixed at 5000, and the raw appType string is stored next to the
        // converted app type set above.
        qos.put("bufferLength", String.valueOf(5000));
        qos.put("appType", ConfigManager.getValue("appType"));

        // QoS is initialized before the trackers because initTracker reads the server URL, update
        // interval, site and product IDs back from this config's map.
        NLQosFactory.initialize(qos);
        initTracker(qos);
    }

    private void initTracker(final QosConfig qos) {
        final String isLogging = ConfigManager.getValue("logging");
        // A missing or empty logging value leaves debug off. Otherwise Boolean.parseBoolean is
        // true only for "true" in any case, so "TRUE" turns it on and "yes" does not.
        boolean isDebug = false;
        if (!TextUtils.isEmpty(isLogging))
            isDebug = Boolean.parseBoolean(isLogging);

        NLTracking nlTracking = NLTracking.getInstance();
        // The flag is set before trackers are added, so this block runs once per NLTracking
        // instance even if the splash screen is created again.
        if (!nlTracking.isInitialized()) {
            nlTracking.setInitialized();
            // The interceptor returns every params object unchanged.
            nlTracking.addInterceptor(new NLTracking.NLTrackingInterceptor() {
                @Override
                public NLTrackingBasicParams onIntercept(NLTrackingBasicParams params) {
                    return params;
                }
            });

            String qosUrl = (String) qos.getMaps().get("serverUrl");
            // The QoS tracker is added only for a non-empty server URL, which is trimmed; its
            // updateInterval entry must parse with Long.parseLong.
            if (!TextUtils.isEmpty(qosUrl))
                nlTracking.addTracker(new NLQoSTracker.Builder(getApplication())
                        .setServerUrl(qosUrl.trim())
                        .setUpdateInterval(Long.parseLong((String) qos.getMaps().get("updateInterval")))
                        .setSiteId((String) qos.getMaps().get("siteID"))
                        .setProductId((String) qos.getMaps().get("productID"))
                        .build());

            String gaServer = ConfigManager.getValue("gaa");
            // Only a null gaa value skips the GA tracker; an empty string still adds one.
            if (gaServer != null) {
                nlTracking.addTracker(new NLGATracker.Builder(getApplication())
                        .setGaa(gaServer)
                        .setDebugMode(isDebug)
                        .build());
            }
        }
    }

    /**
     * Values below 1000 are multiplied by 1000, so "30" gives "30000" and "-5" gives "-5000". A
     * value of 1000 or more returns "0", and so does any text that does not parse, null included.
     */
    private static String formatPeriodTime(String periodTime)
    {
        try
        {
            int time = Integer.valueOf(periodTime);
            if (time < 1000)
            {
                return String.valueOf(time * 1000);
            }
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
        return "0";
    }

    /**
     * Runs the loading steps in order: background messages fetch data,
     * main-thread messages apply it and start the next step.
     */
    @Override
    public void handleMessage(Message msg, boolean isMainThread)
    {
        if (isMainThread)
        {
            // Main-thread results are dropped once the activity is finishing, which also ends the
            // chain, since the next fetch is posted only from these callbacks.
            if (!isFinishing())
            {
                switch (msg.what)
                {
                    case MSG_SET_CONFIG:
                        mAppConfig = (AppConfig) msg.obj;
                        // Each SET handler passes a callback that posts the next GET; setConfig
                        // and setLibConfig run it only for a non-null config.
                        setConfig(mAppConfig, new Runnable() {
                            @Override
                            public void run() {
                                sendMessage(MSG_GET_LIB_CONFIG, null, false);
                            }
                        });
                        break;
                    case MSG_SET_LIB_CONFIG:
                        setLibConfig((AccountConfig) msg.obj, new Runnable() {
                            @Override
                            public void run() {
                                sendMessage(MSG_GET_CUSTOMDATA, null, false);
                            }
                        });
                        break;
                    case MSG_SET_CUSTOMDATA:
                        setCustomData((CustomData) msg.obj, new Runnable() {
                            @Override
                            public void run() {
                                // Once custom data is applied, the scoreboard check starts, QoS
                                // and the server message run, and then the locale request goes to
                                // the background side.
                                startCheckGames();
                                checkAppMessage();
                                sendMessage(MSG_GET_LOCALE, null, false);
                            }
                        });
                        break;
                }
            }
        }
        else
        {
            switch (msg.what)
            {
                case MSG_GET_CONFIG:
                    sendMessage(MSG_SET_CONFIG, getConfig(), true);
                    break;
                case MSG_GET_LIB_CONFIG:
                    sendMessage(MSG_SET_LIB_CONFIG, getLibConfig(), true);
                    break;
                case MSG_GET_CUSTOMDATA:
                    CustomData cd = getCustomData();
                    // A null result means getCustomData has already shown a dialog whose button
                    // finishes the activity, so nothing is posted.
                    if (cd != null)
                        sendMessage(MSG_SET_CUSTOMDATA, cd, true);
                    break;
                case MSG_GET_LOCALE:
                    getLocaleResult();
                    break;
            }
        }
    }

    protected void checkAppMessage() {
        initQos();
        // notifyInitialized runs only through showMessage, so it waits for a valid config and for
        // any system alert.
        showMessage(new Runnable() {
            @Override
            public void run() {
            notifyInitialized();
            }
        });
    }

    private void startCheckGames() {
        // initialize is called before startCheck, and it is given the application context rather
        // than the activity.
        CheckScoreboardService.getInstance().initialize(getApplicationContext());
        CheckScoreboardService.getInstance().startCheck();

    }

    private AppConfig getConfig() {
        try {
            // Any connection, parse or not-found failure returns null, which setConfig turns into
            // the offline dialog with an exit button.
            return AdvanceConfigParser.parse(ConfigManager.getValue("configFeedUrl"), getDeviceId_2(), new AppConfig());
        } catch (ConnectionException e) {
            e.printStackTrace();
        } catch (ParserException e) {
            e.printStackTrace();
        } catch (NotFoundException e) {
            e.printStackTrace();
        }
        return null;
    }

    private LocaleChangeResult getLocaleResult() {
        String localeChangeUrl;
        LocaleChangeResult localeResult = new LocaleChangeResult();
        // The request is made only under one package name. It adds fr_FR when
        // CommonUtil.isFrench() is true and en_US otherwise, and appends that to the URL from the
        // current CustomData instance. Failures are printed, and an empty LocaleChangeResult is
        // returned.
        if ("com.garlavo.qmjhl".equals(getPackageName())) {
            if (CommonUtil.isFrench()) {
                localeChangeUrl = CustomData.getCurrentInstance().getAppURL().getLocChangeLocale() + "?locale=fr_FR";
            } else {
                localeChangeUrl = CustomData.getCurrentInstance().getAppURL().getLocChangeLocale() + "?locale=en_US";
            }
            try {
                String result = HttpDataService.getRemoteData(localeChangeUrl);
                CommonParser.parseFromString(result, localeResult);
            } catch (ConnectionException e) {
                e.printStackTrace();
            } catch (NotFoundException e) {
                e.printStackTrace();
            } catch (ParserException e) {
                e.printStackTrace();
            }

        }
        return localeResult;
    }

    private AccountConfig getLibConfig()
    {
        try
        {
            // A load failure is only printed; whatever config the service then holds is returned,
            // and setLibConfig treats null as the app being offline.
            mAccountService.loadAccountServerConfig(ConfigManager.getValue("libConfigFeedUrl"));
        }
        catch (GarlavoAccountException e)
        {
            e.printStackTrace();
        }
        return mAccountService.getAccountConfig();
    }

    private CustomData getCustomData()
    {
        CustomData customData = new CustomData();
        // The app config saved in the first step is copied in first, so the returned object
        // carries both the config values and the team list.
        addAppConfigData(mAppConfig, customData);

        /*
        ** get dl feed data and geo check
         */
        Sports sportsDls = new Sports();
        // Declared outside the try so that the catch block can inspect whatever body was received
        // before the failure.
        String dlContent = null;
        try
        {
            SettingsUtil.blockBypass();
            dlContent = HttpDataService.getRemoteData(ConfigManager.getValue("dlFeedUrl"));
            sportsDls = CommonParser.parseFromString(dlContent, sportsDls);
            customData.setTeams(sportsDls.getTeams());
        }
        catch (Exception e)
        {
            // A body that FeedUtil.isGEO recognizes gets the geo alert whatever the exception
            // type.
            if (FeedUtil.isGEO(dlContent)) {
                DialogUtil.showGeoAlert(SplashActivity.this, R.string.ALERT_DIALOG_BLOCKED_GEO,
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                finish();
                            }
                        });
            }
            // A JSON conversion failure whose body contains the configured block text is treated
            // as a geo block. A body containing the server-down marker is treated as a server
            // outage. Any other parse failure shows the server-down error too, unless the geo
            // alert above is already shown.
            if (e instanceof ParserException) {
                Throwable exception = e.getCause();
                if ((exception instanceof JSONException)) {
                    String blockMsg = ConfigManager.getValue("geoBlockCheckMsg");
                    String message = exception.getMessage();
                    if ((message.contains(ExceptionUtil.ERROR_JSON_CONVENT_FAILED)) && (dlContent.contains(blockMsg))) {
                        //GEO
                        DialogUtil.showGeoAlert(SplashActivity.this, R.string.ALERT_DIALOG_BLOCKED_GEO,
                                new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        finish();
                                    }
                                });
                        return null;
                    }if (dlContent.contains(ExceptionUtil.ERROR_SERVER_DOWN_FAILED)){
                        //SERVER
                        DialogUtil.showError(SplashActivity.this, R.string.ALERT_DIALOG_SERVER_DOWN,
                                new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialog, int which) {
                                            finish();
                                        }
                                });
                        return null;
                    }
                }
                if (!FeedUtil.isGEO(dlContent)) {
                    DialogUtil.showError(SplashActivity.this, R.string.ALERT_DIALOG_SERVER_DOWN,
                            new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    finish();
                                }
                            });
                }
            } else if (e instanceof ConnectionException) {
                //SERVER
                DialogUtil.showError(SplashActivity.this, R.string.ALERT_DIALOG_SERVER_DOWN,
                        new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    finish();
                                }
                        });
                // Connection failures end here with the server-down dialog; exceptions that are
                // neither parser nor connection failures do the same in the branch below.
                return null;
            } else {
                //SERVER
                DialogUtil.showError(SplashActivity.this, R.string.ALERT_DIALOG_SERVER_DOWN,
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                finish();
                            }
                        });
                return null;
            }
            // Parser failures that miss both early returns reach here after the geo alert or the
            // server-down dialog has been shown.
            return null;
        }
        // Token auto-login is tried only after the feed has parsed, still on the background side.
        checkAutoLogin();
        return customData;
    }

    private void addAppConfigData(AppConfig appConfig, CustomData customData) {
        // A null customData is skipped; appConfig is passed through as given.
        if (customData != null)
            customData.copyFromConfig(appConfig);
    }

    private void setConfig(AppConfig config, Runnable callback)
    {
        // A null config shows the offline error with an exit button and never runs the callback,
        // which ends the chain.
        if (config == null)
        {
            DialogHelper.showErrorDialog(this, getString(R.string.COMMON_DIALOG_TITLE_ERROR),
                    getString(R.string.APP_OFF_LINE_ERROR),
                    getString(R.string.COMMON_DIALOG_BUTTON_EXIT));
        }
        else
        {
            notifyServerConfigLoaded(config.getParams());
            callback.run();
        }
    }

    private void setLibConfig(AccountConfig config, Runnable callback)
    {
        if (config == null)
        {
            DialogHelper.showErrorDialog(this, getString(R.string.COMMON_DIALOG_TITLE_ERROR),
                    getString(R.string.APP_OFF_LINE_ERROR),
                    getString(R.string.COMMON_DIALOG_BUTTON_EXIT));
        }
        else
        {
            HashMap<String, String> params = config.getParams();
            // The two location-server values are stored under names chosen by getLibConfigKeyName,
            // so they do not overwrite app-config keys of the same name. sessionPollInterval is
            // always stored under its plain name.
            String key = getLibConfigKeyName("locServer_Secure");
            ConfigManager.putParam(key, params.get("locServer_Secure"));
            key = getLibConfigKeyName("locServer");
            ConfigManager.putParam(key, params.get("locServer"));
            ConfigManager.putParam("sessionPollInterval", params.get("sessionPollInterval"));

            callback.run();
        }
    }

    private void setCustomData(CustomData customData, Runnable runnable)
    {
        // The data is handed to the base class before the next steps run.
        notifyCustomDataCreated(customData);
        runnable.run();
    }


    private void checkAutoLogin()
    {
        try
        {
            SettingsUtil.blockBypass();
            // Login failures are printed and ignored, so getCustomData still returns its data.
            mAccountService.loginByToken(SplashActivity.this);
        }
        catch (GarlavoAccountException e)
        {
            e.printStackTrace();
        }
    }

    private String getLibConfigKeyName(String key)
    {
        HashMap<String, String> appConfigParams = ConfigManager.getParams();
        // Returns "lib_" + key when the app-config params are null or already hold key, and key
        // unchanged otherwise. For example, if the app config has locServer, the library value
        // goes to lib_locServer; if not, it goes to locServer.
        return appConfigParams == null || appConfigParams.containsKey(key) ? "lib_" + key : key;
    }
}

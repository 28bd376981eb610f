/*
 * Hosts a video player fragment and closes when playback ends, when the fragment reports a back
 * press, or when the account session times out. onCreate fixes the activity result and registers a
 * timeout receiver. It then copies the video request from the launching intent into the fragment's
 * arguments with autoplay on, and shows the fragment. The receiver acts only if the account is no
 * longer logged in, and onDestroy unregisters it.
 */
package com.garlavo.ahl.library.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.widget.Toast;

import com.garlavo.ahl.K;
import com.garlavo.ahl.R;
import com.garlavo.ahl.library.account.AHLAccountService;
import com.garlavo.ahl.library.base.BaseAHLActivity;
import com.garlavo.ahl.library.player.AHLVideoResuest;
import com.garlavo.ahl.library.player.NewPlayerFragment;
import com.garlavo.ahl.library.player.PublishPointSupport;
import com.garlavo.android.common.application.extra.Extras;
import com.garlavo.android.common.util.DialogHelper;
import com.garlavo.android.common.widget.ToastManager;

public class NewPlayerActivity extends BaseAHLActivity implements NewPlayerFragment.OnPlayerEventListener {
    public static final int S_VIDEO_PLAYER_CODE_REQUEST = 0x7B;
    public static final int S_VIDEO_PLAYER_CODE_RESULT = 0x1C8;

    private NewPlayerFragment playerFragment;
    private BroadcastReceiver mTimeOutReceiver;
    private AHLVideoResuest videoRequest;
    private Bundle data;

    @Override protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The result is set before anything else, so every later path that calls finish hands this
        // code back to the caller.
        setResult(S_VIDEO_PLAYER_CODE_RESULT);
        initTimeOutReceiver();
        registerReceiver();
        initVideoRequest();
        showPlayerFragment();
    }

    private void registerReceiver() {
        // Registered in onCreate and unregistered in onDestroy, so timeout broadcasts are heard
        // for the activity's whole life.
        registerReceiver(mTimeOutReceiver, new IntentFilter(Extras.key(K.BROADCAST.ACTION_ACCOUNT_SESSION_TIME_OUT)));
    }

    private void showPlayerFragment() {
        playerFragment = new NewPlayerFragment();
        playerFragment.setArguments(data);
        playerFragment.setOnPlayerEventListener(this);
        getSupportFragmentManager().beginTransaction().replace(R.id.container, playerFragment).commit();
    }

    private void initTimeOutReceiver() {
        mTimeOutReceiver = new BroadcastReceiver() {
            @Override public void onReceive(Context context, Intent intent) {
                // Acts only when the account service reports no login and the fragment exists,
                // since one branch of sessionTimeOut releases the video through the fragment.
                if (!AHLAccountService.getInstance().isAccountLogin() && NewPlayerActivity.this.playerFragment != null) {
                    sessionTimeOut();
                }
            }
        };
    }

    protected void sessionTimeOut() {
        // Program requests only get a long toast and keep playing. Any other type, including a
        // null one, stops the video and shows an alert whose single OK button finishes the
        // activity.
        if (videoRequest.getType() != null && videoRequest.getType() == PublishPointSupport.TYPE.PROGRAM) {
            ToastManager.show(getString(R.string.ACCOUNT_CODE_NOACCESS), Toast.LENGTH_LONG);
        } else {
            playerFragment.releaseVideo();
            DialogHelper.showAlertDialog(this, R.string.COMMON_DIALOG_TITLE_ALERT,
                    R.string.ACCOUNT_CODE_NOACCESS, false,
                    new int[]{R.string.COMMON_DIALOG_BUTTON_OK},
                    new DialogInterface.OnClickListener() {
                        @Override public void onClick(DialogInterface dialog, int which) {
                            finish();
                        }
                    }).show();
        }
    }


    private void initVideoRequest() {
        // The bundle forwards the request under the same key the intent used, plus an autoplay
        // flag set to true, and becomes the fragment's arguments.
        data = new Bundle();
        videoRequest = (AHLVideoResuest) getIntent().getSerializableExtra(Extras.key(K.VIDEO.VIDEO_REQUEST));
        data.putSerializable(Extras.key(K.VIDEO.VIDEO_REQUEST), videoRequest);
        data.putBoolean(Extras.key(K.VIDEO.VIDEO_ISAUTOPLAY), true);
    }

    @Override public void onBackButtonPressed() {
        finish();
    }

    @Override public void onVideoCompletion() {
        finish();
    }

    @Override protected void onDestroy() {
        super.onDestroy();
        if (mTimeOutReceiver != null) {
            unregisterReceiver(mTimeOutReceiver);
        }
    }

    @Override protected int getLayout() {
        return R.layout.new_player_activity;
    }
}

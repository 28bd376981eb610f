package com.garlavo.ahl.library.base;

import android.os.Bundle;
import android.support.v4.app.FragmentActivity;

import com.garlavo.android.common.widget.ToastManager;

/**
 * Base of the app's screens: shows the layout that {@link #getLayout()} names.
 */
public abstract class BaseAHLActivity extends FragmentActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // ToastManager.show needs the application context before any screen shows a toast.
        ToastManager.init(getApplicationContext());
        setContentView(getLayout());
    }

    protected abstract int getLayout();
}

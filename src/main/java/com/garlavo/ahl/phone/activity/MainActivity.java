/*
 * Builds the phone home screen. BaseAHLActivity.onCreate sets the page_main layout that getLayout
 * names. Then one TextView per "main" tab from ConfigManager is appended to the main_tabs
 * container, in the order the config gives.
 */
package com.garlavo.ahl.phone.activity;

import android.os.Bundle;
import android.view.ViewGroup;
import android.widget.TextView;

import com.garlavo.ahl.R;
import com.garlavo.ahl.library.base.BaseAHLActivity;
import com.garlavo.android.framework.application.config.ConfigManager;
import com.garlavo.android.framework.application.config.Tab;

/**
 * Phone home screen: lists the config's main tabs by name.
 */
public class MainActivity extends BaseAHLActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // findViewById can find main_tabs only because super.onCreate has already set the content
        // view.
        ViewGroup tabs = (ViewGroup) findViewById(R.id.main_tabs);
        for (Tab tab : ConfigManager.getTabs("main")) {
            TextView text = new TextView(this);
            text.setText(tab.getText());
            tabs.addView(text);
        }
    }

    @Override
    protected int getLayout() {
        return R.layout.page_main;
    }
}

/*
 * Sets up the main tablet screen, building a tab bar and pager from the "main" tab configuration
 * and hooking casting into the options menu. initComponents runs from onViewCreate, loading the
 * tab list and inflating the radio-group holder. getTabsList and getRadioGroupView return these,
 * so they are null if asked for before that point. Page changes record the current fragment, which
 * lets the back key first close a fullscreen highlights view. Menu preparation and item clicks are
 * offered to the cast manager first.
 */
package com.garlavo.ahl.tablet.activity;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import com.garlavo.ahl.R;
import com.garlavo.ahl.library.widget.AHLViewPage;
import com.garlavo.ahl.tablet.fragment.content.HighlightsContentFragmentTablet;
import com.garlavo.android.chromecast.NLCast;
import com.garlavo.android.framework.application.config.ConfigManager;
import com.garlavo.android.framework.application.config.Tab;

import java.util.ArrayList;
import java.util.Iterator;

public class MainActivityTablet extends BaseTabletActivity {

    private ViewPager mViewPager;
    private Fragment mCurrentFragment;
    private ViewGroup mActionBarTabsHolder;
    private ArrayList<Tab> mTabsList;
    /**
     * Number of pages the pager keeps on each side of the current page.
     */
    private static final int DEFULT_LOADING_PAGES = 2;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Asks the cast manager to check play services availability, with this activity as
        // context.
        NLCast.getManager().checkGooglePlayServices(this);
    }

    @Override
    protected void onViewCreate(Bundle savedInstanceState) {
        super.onViewCreate(savedInstanceState);
        initComponents();

    }

    protected void initComponents() {
        // Inflated with no parent and not attached, so the holder stays detached;
        // getRadioGroupView looks up the radio group inside it.
        mActionBarTabsHolder = (ViewGroup) getLayoutInflater().inflate(R.layout.comp_tabs_select_radio_group_tablet, null, false);
        mTabsList = ConfigManager.getTabs("main");
        // Tabs are edited only when both vodId and highlightsId config values are null: the
        // highlights tab is removed, and for one specific package name the Featured and Schedule
        // tabs get their text from string resources. If either config value exists, the list is
        // used unchanged.
        if (ConfigManager.getValue("vodId") == null && ConfigManager.getValue("highlightsId") == null) {
            // An explicit Iterator is used so tabs can be removed during the loop without a
            // ConcurrentModificationException.
            Iterator<Tab> iterator = mTabsList.iterator();
            while (iterator.hasNext()) {
                Tab tab = iterator.next();
                // Tab ids are compared without regard to case.
                if ("HighlightsTab".equalsIgnoreCase(tab.getId())) {
                    iterator.remove();
                } else {
                    if ("com.garlavo.qmjhl".equalsIgnoreCase(getPackageName())) {
                        if ("FeaturedTab".equalsIgnoreCase(tab.getId())) {
                            tab.setText(getString(R.string.MAIN_TAB_FEATURED));
                        } else if ("ScheduleTab".equalsIgnoreCase(tab.getId())) {
                            tab.setText(getString(R.string.MAIN_TAB_SCHEDULE));
                        }
                    }
                }
            }
        }
    }

    @Override
    protected RadioButton newRadioButton() {
        // Inflated against the radio group for its layout params but not attached to it.
        return (RadioButton) getLayoutInflater().inflate(R.layout.item_main_tab_radio_btn_tablet, getRadioGroupView(), false);
    }

    @Override
    protected View newSeparator() {
        return null;
    }

    @Override
    public void onPageSelected(int position) {
        super.onPageSelected(position);
        // Records the selected page's fragment so onBackPressed can check it.
        mCurrentFragment = getPagerAdapter().getItem(position);
    }

    @Override
    public void onBackPressed() {
        // Back goes first to a highlights fragment in fullscreen so it can handle the press; in
        // every other case normal back handling runs.
        if (mCurrentFragment instanceof HighlightsContentFragmentTablet) {
            HighlightsContentFragmentTablet highLights = (HighlightsContentFragmentTablet) mCurrentFragment;
            if (highLights.isCurrentFullScreen()) {
                highLights.onBackPressed();
                return;
            }
        }
        super.onBackPressed();
    }

    @Override
    protected ViewPager getViewPagerView() {
        // Looks up the pager and applies the offscreen limit on every call; the cast requires the
        // layout's view to be an AHLViewPage.
        mViewPager = (AHLViewPage) findViewById(R.id.main_pager_tablet);
        mViewPager.setOffscreenPageLimit(DEFULT_LOADING_PAGES);
        return mViewPager;
    }

    @Override
    protected ArrayList<Tab> getTabsList() {
        return  mTabsList;
    }

    @Override
    protected RadioGroup getRadioGroupView() {
        return mActionBarTabsHolder.findViewById(R.id.main_tab_radio_group);
    }

    @Override
    protected int getLayout() {
        return R.layout.page_main_tablet;
    }

    @Override
    protected boolean isFromLoginPage() {
        return false;
    }

    @Override
    protected int getToolbarOptionMenu() {
        return R.menu.main_team_tablet;
    }

    @Override
    protected int getNavigationIcon() {
        // 0 is never a valid resource ID, so no navigation icon resource is given.
        return 0;
    }

    /**
     * cast
     */
    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        // The cast manager updates the menu first, then the superclass result is returned.
        NLCast.getManager().onPrepareOptionsMenu(menu);
        return super.onPrepareOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The cast manager gets the item first; if it consumes it, the superclass never sees it.
        if (NLCast.getManager().onOptionsItemSelected(item)) {
            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }


}

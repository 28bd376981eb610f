/*
 * Checks the tablet home under a large landscape configuration. open seeds the config manager with
 * a vod id and a null highlights id, builds the activity, then keeps its radio group of tab
 * buttons and its pager, which the tests read together. Tests compare tab labels with pager pages,
 * check that the highlights tab is dropped when neither id is set, and check that back first
 * leaves full-screen highlights video before it finishes the activity.
 */
package com.garlavo.ahl.tablet.activity;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toolbar;

import com.garlavo.ahl.R;
import com.garlavo.ahl.tablet.fragment.content.HighlightsContentFragmentTablet;
import com.garlavo.android.framework.application.config.ConfigManager;
import com.garlavo.media.control.VideoView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "large-land")
public class MainActivityTabletTest {

    private MainActivityTablet mActivity;
    private RadioGroup mRadios;
    private ViewPager mPager;

    /**
     * Config values are set before the activity is built, since the tab set is decided during
     * setup.
     */
    private void open(String vodId) {
        ConfigManager.init(RuntimeEnvironment.getApplication());
        ConfigManager.putParam("vodId", vodId);
        // The highlights id is always null here, so the vod id alone decides whether the
        // highlights tab appears.
        ConfigManager.putParam("highlightsId", null);
        mActivity = Robolectric.buildActivity(MainActivityTablet.class).setup().get();
        mRadios = mActivity.findViewById(R.id.main_tab_radio_group);
        mPager = mActivity.findViewById(R.id.main_pager_tablet);
    }

    private List<String> radioTexts() {
        List<String> texts = new ArrayList<>();
        for (int i = 0; i < mRadios.getChildCount(); i++) {
            texts.add(((TextView) mRadios.getChildAt(i)).getText().toString());
        }
        return texts;
    }

    /**
     * Reads the fragment for a position through the pager's adapter cast to FragmentPagerAdapter.
     */
    private Fragment page(int position) {
        return ((FragmentPagerAdapter) mPager.getAdapter()).getItem(position);
    }

    @Test
    public void opensTheConfigTabs() {
        open("vod");
        assertEquals(Arrays.asList("Featured", "Schedule", "Highlights"), radioTexts());
        assertEquals(3, mPager.getAdapter().getCount());
        // Clicking the second radio button moves the pager to page 1, whose root view is a
        // TextView showing Schedule.
        mRadios.getChildAt(1).performClick();
        assertEquals(1, mPager.getCurrentItem());
        View schedule = page(1).getView();
        assertEquals("Schedule", ((TextView) schedule).getText().toString());
        assertTrue(schedule.isShown());
        assertTrue(page(2) instanceof HighlightsContentFragmentTablet);
        // No cast device here: the cast item stays hidden.
        Toolbar bar = mActivity.findViewById(R.id.main_toolbar_tablet);
        assertFalse(bar.getMenu().findItem(R.id.media_route_menu_item).isVisible());
    }

    @Test
    public void dropsHighlightsWithoutVodOrHighlightsId() {
        // With both ids null, both the highlights radio button and its page are dropped, leaving
        // two of each.
        open(null);
        assertEquals(Arrays.asList("Featured", "Schedule"), radioTexts());
        assertEquals(2, mPager.getAdapter().getCount());
    }

    @Test
    public void backLeavesHighlightsFullScreenFirst() {
        open("vod");
        mRadios.getChildAt(2).performClick();
        HighlightsContentFragmentTablet highlights = (HighlightsContentFragmentTablet) page(2);
        View list = highlights.getView().findViewById(R.id.highlights_list);
        ((VideoView) highlights.getView().findViewById(R.id.highlights_video)).setFullScreen(true);
        assertTrue(highlights.isCurrentFullScreen());
        assertEquals(View.GONE, list.getVisibility());

        // The first back press only leaves full screen and shows the list again; only the second
        // finishes the activity.
        mActivity.onBackPressed();
        assertFalse(highlights.isCurrentFullScreen());
        assertEquals(View.VISIBLE, list.getVisibility());
        assertFalse(mActivity.isFinishing());
        mActivity.onBackPressed();
        assertTrue(mActivity.isFinishing());
    }
}

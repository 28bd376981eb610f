package com.garlavo.ahl.tablet.activity;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toolbar;

import com.garlavo.ahl.R;
import com.garlavo.ahl.library.base.BaseAHLActivity;
import com.garlavo.ahl.tablet.fragment.content.HighlightsContentFragmentTablet;
import com.garlavo.android.framework.application.config.Tab;

import java.util.ArrayList;

/**
 * Tablet home: one radio button in the toolbar and one pager page for each tab of
 * {@link #getTabsList()}. Checking a radio shows its page and a page change checks its radio.
 */
public abstract class BaseTabletActivity extends BaseAHLActivity {

    private Toolbar mToolbar;
    private ViewPager mViewPager;
    private FragmentPagerAdapter mPagerAdapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        onViewCreate(savedInstanceState);
        initTabs();
    }

    /**
     * Called once the layout is set, before the tabs are built: the toolbar becomes the action
     * bar. Subclasses load their tabs here.
     */
    protected void onViewCreate(Bundle savedInstanceState) {
        mToolbar = (Toolbar) findViewById(R.id.main_toolbar_tablet);
        setActionBar(mToolbar);
        if (getNavigationIcon() != 0) {
            mToolbar.setNavigationIcon(getNavigationIcon());
            mToolbar.setNavigationOnClickListener(new View.OnClickListener() {
                @Override public void onClick(View v) {
                    onBackPressed();
                }
            });
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(getToolbarOptionMenu(), menu);
        return true;
    }

    private void initTabs() {
        final ArrayList<Tab> tabs = getTabsList();
        RadioGroup group = getRadioGroupView();
        for (int i = 0; i < tabs.size(); i++) {
            View separator = i > 0 ? newSeparator() : null;
            if (separator != null) {
                group.addView(separator);
            }
            RadioButton button = newRadioButton();
            button.setText(tabs.get(i).getText());
            // The page position, read back when the radio is checked.
            button.setTag(i);
            group.addView(button);
        }
        mToolbar.addView((View) group.getParent());

        mViewPager = getViewPagerView();
        mPagerAdapter = new FragmentPagerAdapter(getSupportFragmentManager()) {
            // One page per position, so getItem gives the page that is shown.
            private final Fragment[] mPages = new Fragment[tabs.size()];

            @Override public int getCount() {
                return mPages.length;
            }

            @Override public Fragment getItem(int position) {
                if (mPages[position] == null) {
                    mPages[position] = newPage(tabs.get(position));
                }
                return mPages[position];
            }

            @Override public Object instantiateItem(ViewGroup container, int position) {
                // A page the fragment manager restored is the one shown.
                return mPages[position] = (Fragment) super.instantiateItem(container, position);
            }
        };
        mViewPager.setAdapter(mPagerAdapter);
        mViewPager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override public void onPageSelected(int position) {
                BaseTabletActivity.this.onPageSelected(position);
            }
        });
        group.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override public void onCheckedChanged(RadioGroup group, int checkedId) {
                mViewPager.setCurrentItem((Integer) group.findViewById(checkedId).getTag(), false);
            }
        });
        onPageSelected(mViewPager.getCurrentItem());
    }

    /**
     * HighlightsTab gets the highlights page, any other tab the fragment class its config entry
     * names, else a page showing its text.
     */
    private Fragment newPage(Tab tab) {
        if ("HighlightsTab".equalsIgnoreCase(tab.getId())) {
            return new HighlightsContentFragmentTablet();
        }
        if (tab.getPage() != null) {
            return Fragment.instantiate(this, tab.getPage());
        }
        Bundle args = new Bundle();
        args.putString("text", tab.getText());
        return Fragment.instantiate(this, TextPage.class.getName(), args);
    }

    /**
     * Checks the radio of the selected page.
     */
    public void onPageSelected(int position) {
        ((RadioButton) getRadioGroupView().findViewWithTag(position)).setChecked(true);
    }

    protected FragmentPagerAdapter getPagerAdapter() {
        return mPagerAdapter;
    }

    protected abstract RadioButton newRadioButton();

    /** A view put between two radio buttons, or null for none. */
    protected abstract View newSeparator();

    protected abstract ViewPager getViewPagerView();

    protected abstract ArrayList<Tab> getTabsList();

    protected abstract RadioGroup getRadioGroupView();

    protected abstract boolean isFromLoginPage();

    protected abstract int getToolbarOptionMenu();

    /** The toolbar's navigation icon (going back), or 0 for none. */
    protected abstract int getNavigationIcon();

    /**
     * The plainest page: the tab's text.
     */
    public static class TextPage extends Fragment {
        @Override
        public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
            TextView text = new TextView(getActivity());
            text.setText(getArguments().getString("text"));
            return text;
        }
    }
}

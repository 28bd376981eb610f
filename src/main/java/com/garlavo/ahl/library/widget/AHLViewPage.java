/*
 * A plain ViewPager subclass. Its two constructors let it be created in code or inflated from XML
 * with attributes.
 */
package com.garlavo.ahl.library.widget;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;

/**
 * The app's ViewPager.
 */
public class AHLViewPage extends ViewPager {

    public AHLViewPage(Context context) {
        super(context);
    }

    public AHLViewPage(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}

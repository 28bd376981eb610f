// Stand-in for the maker's cast library (not available): no cast device here, so it is the plain controller base.
package com.garlavo.android.chromecast.nlplayer;

import android.content.Context;
import android.util.AttributeSet;

import com.garlavo.media.control.VideoController;

public class NLCastCommonVideoController extends VideoController {

    public NLCastCommonVideoController(Context context) {
        super(context);
    }

    public NLCastCommonVideoController(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}

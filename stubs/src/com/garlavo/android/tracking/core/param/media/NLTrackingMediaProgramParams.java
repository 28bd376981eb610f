// Stand-in for the maker's tracking core (not available): media params of a program.
package com.garlavo.android.tracking.core.param.media;

public class NLTrackingMediaProgramParams extends NLTrackingMediaParams {
}

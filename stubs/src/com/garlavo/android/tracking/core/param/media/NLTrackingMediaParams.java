// Stand-in for the maker's tracking core (not available): media params with fluent setters for their keys.
package com.garlavo.android.tracking.core.param.media;

import com.garlavo.android.tracking.core.param.NLTrackingBasicParams;

public class NLTrackingMediaParams extends NLTrackingBasicParams {

    public NLTrackingMediaParams setId(String id) {
        put("_mediaId", id);
        return this;
    }

    public NLTrackingMediaParams setName(String name) {
        put("_mediaName", name);
        return this;
    }

    public NLTrackingMediaParams setMediaStatus(String status) {
        put("_mediaStatus", status);
        return this;
    }

    public NLTrackingMediaParams setPublishPoint(String publishPoint) {
        put("_publishPoint", publishPoint);
        return this;
    }

    public NLTrackingMediaParams setMediaAction(String action) {
        put("_mediaAction", action);
        return this;
    }
}

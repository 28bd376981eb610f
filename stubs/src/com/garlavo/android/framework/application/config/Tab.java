// Stand-in for the maker's framework library (not available): one tab of a tab group in the app's local config.
package com.garlavo.android.framework.application.config;

public class Tab {
    private final String mId;
    private final String mPage;
    private String mText;

    Tab(String id, String text, String page) {
        mId = id;
        mText = text;
        mPage = page;
    }

    public String getId() {
        return mId;
    }

    public String getText() {
        return mText;
    }

    public void setText(String text) {
        mText = text;
    }

    public String getPage() {
        return mPage;
    }
}

// Stand-in for the maker's player library (not available): what the player is asked to play.
package com.garlavo.media.control;

public class MediaRequest {

    public static final int TYPE_VOD = 1, TYPE_LIVE = 2;

    private final String mDataSource;
    private final int mDataSourceType;

    public MediaRequest(String dataSource, int dataSourceType) {
        mDataSource = dataSource;
        mDataSourceType = dataSourceType;
    }

    public String getDataSource() {
        return mDataSource;
    }

    /** {@link #TYPE_VOD} or {@link #TYPE_LIVE}. */
    public int getDataSourceType() {
        return mDataSourceType;
    }
}

/*
 * Shows the highlights page. onCreateView inflates the list and the VideoView, attaches a
 * controller built in code, and starts loading the feed named by highlightsFeedUrl on a background
 * thread. The parsed videos are added to the list's adapter on the UI thread. Tapping a row opens
 * that video's url as VOD in the inline player. Going fullscreen hides the list, onBackPressed
 * leaves fullscreen, and the video is released with the view.
 */
package com.garlavo.ahl.tablet.fragment.content;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.garlavo.ahl.R;
import com.garlavo.ahl.library.widget.APPVideoController;
import com.garlavo.android.common.connection.HttpDataService;
import com.garlavo.android.common.parser.CommonParser;
import com.garlavo.android.framework.application.config.ConfigManager;
import com.garlavo.media.control.MediaRequest;
import com.garlavo.media.control.VideoView;

import java.util.ArrayList;

/**
 * The highlights page: the videos of the highlights feed in a list; a tap plays one inline, and
 * the controller's fullscreen control gives the whole page to the player.
 */
public class HighlightsContentFragmentTablet extends Fragment {

    private static final String TAG = "Highlights";

    /** The highlights feed: {"videos":[{"name":..., "url":...}]}. */
    public static class Highlights {
        /**
         * Filled by CommonParser from the feed's "videos" array, matched by field name.
         */
        public ArrayList<Video> videos;
    }

    public static class Video {
        public String name;
        public String url;

        /**
         * ArrayAdapter with simple_list_item_1 shows each item's toString, so the row text is the
         * video's name.
         */
        @Override public String toString() {
            return name;
        }
    }

    private ListView mListView;
    private VideoView mVideoView;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.page_highlights_tablet, container, false);
        mListView = (ListView) view.findViewById(R.id.highlights_list);
        mVideoView = (VideoView) view.findViewById(R.id.highlights_video);
        // An anonymous subclass, so that each fullscreen change also sets the list to GONE, and
        // back to VISIBLE when fullscreen ends.
        APPVideoController controller = new APPVideoController(getActivity()) {
            @Override public void onFullScreenChanged(boolean isFullScreen) {
                super.onFullScreenChanged(isFullScreen);
                mListView.setVisibility(isFullScreen ? View.GONE : View.VISIBLE);
            }
        };
        ((ViewGroup) mVideoView.getParent()).addView(controller);
        mVideoView.setVideoController(controller);

        final ArrayAdapter<Video> adapter = new ArrayAdapter<>(getActivity(), android.R.layout.simple_list_item_1);
        mListView.setAdapter(adapter);
        mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
                // The row position indexes the adapter, so the tapped row's url is opened as a
                // TYPE_VOD request.
                mVideoView.open(new MediaRequest(adapter.getItem(position).url, MediaRequest.TYPE_VOD), true);
            }
        });
        loadHighlights(adapter);
        return view;
    }

    private void loadHighlights(final ArrayAdapter<Video> adapter) {
        final String url = ConfigManager.getValue("highlightsFeedUrl");
        new Thread(new Runnable() {
            @Override public void run() {
                try {
                    // The download and the parsing run here, off the main thread; the body must be
                    // JSON shaped like Highlights.
                    final Highlights highlights = CommonParser.parseFromString(HttpDataService.getRemoteData(url), new Highlights());
                    // Adapter changes must happen on the UI thread, so the result is posted
                    // through the list view.
                    mListView.post(new Runnable() {
                        @Override public void run() {
                            adapter.addAll(highlights.videos);
                        }
                    });
                } catch (Exception e) {
                    // A failed download or parse is only logged, and the list stays empty.
                    Log.w(TAG, "No highlights from " + url, e);
                }
            }
        }).start();
    }

    /**
     * Lets a caller check whether the player is fullscreen before calling onBackPressed to leave
     * it.
     */
    public boolean isCurrentFullScreen() {
        return mVideoView.isFullScreen();
    }

    /**
     * Leaves fullscreen.
     */
    public void onBackPressed() {
        mVideoView.setFullScreen(false);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Releases the player whenever the page's view is destroyed, for example when the pager
        // drops it.
        mVideoView.release();
    }
}

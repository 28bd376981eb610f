/*
 * Builds tracking parameter objects from a video request for three playback cases: a recorded
 * program or game clip, a recorded full game, and a live game. Each static method creates a new
 * params object and fills it through chained setters from the request's getters. Each one also
 * tags it with a streamType code from the nested enum. The two VOD builders set media status "VOD"
 * and use the request's video URL as publish point, while the live builder takes its publish point
 * from a separate argument and adds fixed extra keys.
 */
package com.garlavo.ahl.library.util;

import com.garlavo.ahl.library.player.AHLVideoResuest;
import com.garlavo.ahl.library.player.PublishPointSupport;
import com.garlavo.android.tracking.core.param.media.NLTrackingMediaGameParams;
import com.garlavo.android.tracking.core.param.media.NLTrackingMediaParams;
import com.garlavo.android.tracking.core.param.media.NLTrackingMediaProgramParams;

/**
 * @category Util 专门用于生成统计所使用的参数
 */
public class TrackingUtil {

    public enum StreamType {
        LIVE, VIDEO;
        /**
         * Maps LIVE to "0" and anything else to "1", including VIDEO and null; because it compares
         * with ==, a null argument gives "1" instead of throwing.
         */
        public static String getStreamType(StreamType streamType) {
            return LIVE == streamType ? "0" : "1";
        }
    }

    /**
     * 生成 Video Tracking Params
     *
     * @param videoResuestExt video model
     * @return NLTrackingMediaParams
     */
    public static NLTrackingMediaParams newTrackingMediaParams(AHLVideoResuest videoResuestExt) {

        NLTrackingMediaProgramParams params = new NLTrackingMediaProgramParams();

        // The id stays empty when the request has no type, so a typeless request is tracked with
        // an empty id rather than failing.
        String id = "";
        if (videoResuestExt.getType() != null) {
            // A GAME type takes the game ID and any other type takes the program ID.
            id = videoResuestExt.getType().equals(PublishPointSupport.TYPE.GAME) ? videoResuestExt.getGameID() : videoResuestExt.getProgramID();
        }

        // Both VOD builders report the video URL as the publish point and stream type "1".
        params.setId(id)
                .setName(videoResuestExt.getVideoDescription())
                .setMediaStatus("VOD")
                .setPublishPoint(videoResuestExt.getVideoUrl())
                .put("streamType", StreamType.getStreamType(StreamType.VIDEO));

        return params;

    }

    /**
     * 生成  Game Tracking Params
     *
     * @param gamePlay gameplay
     * @return NLTrackingMediaParams
     */
    public static NLTrackingMediaParams newTrackingGameParams(AHLVideoResuest gamePlay) {

        NLTrackingMediaGameParams params = new NLTrackingMediaGameParams();
        // Marked as a game before the chained setters; unlike the program builder, the id here is
        // always the game ID, whatever the request type.
        params.setIsGame(true);

        params.setId(gamePlay.getGameID())
                .setName(gamePlay.getVideoDescription())
                .setGameStartDate(gamePlay.getGameDate())
                .setAwayTeamName(gamePlay.getAwayTeamName())
                .setHomeTeamName(gamePlay.getHomeTeamName())
                .setMediaStatus("VOD")
                .setPublishPoint(gamePlay.getVideoUrl())
                .put("streamType", StreamType.getStreamType(StreamType.VIDEO));

        return params;

    }

    /**
     * 生成 live 的 Tracking Params
     *
     * @param upComing upComing
     * @param ppt      ppt
     * @return NLTrackingMediaParams
     */
    public static NLTrackingMediaParams newTrackingMediaParams(AHLVideoResuest upComing, String ppt) {

        // In this live variant the publish point comes from the ppt argument rather than the
        // request's video URL, no media status is set, and stream type is "0".
        NLTrackingMediaGameParams params = new NLTrackingMediaGameParams();
        params.setIsGame(true);

        // gameStatus is the fixed value "3", and the game ID is stored twice: once through setId
        // and once as the extra GameId key.
        params.setId(upComing.getGameID())
                .setName(upComing.getVideoDescription())
                .setGameStartDate(upComing.getGameDate())
                .setAwayTeamName(upComing.getAwayTeamName())
                .setHomeTeamName(upComing.getHomeTeamName())
                .setPublishPoint(ppt)
                .put("gameStatus", "3")
                .put("streamType", StreamType.getStreamType(StreamType.LIVE))
                .put("GameId", upComing.getGameID());

        return params;
    }
}

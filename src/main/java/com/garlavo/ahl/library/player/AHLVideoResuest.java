/*
 * Carries one video's details to NewPlayerFragment, which reads it back from its arguments under
 * the VIDEO_REQUEST key. Being Serializable lets the whole object travel in a Bundle or an Intent,
 * and every field here is a String, an enum or a boolean. The player builds its MediaRequest from
 * the url and the live flag. It uses the live flag and the type to pick which tracking params go
 * with that request.
 */
package com.garlavo.ahl.library.player;

import java.io.Serializable;

/**
 * A video to play: a game or a program, passed to the player in an intent or in arguments.
 */
public class AHLVideoResuest implements Serializable {

    /**
     * With live false, GAME selects the game tracking params. Any other value, null included,
     * selects the plain media params.
     */
    private PublishPointSupport.TYPE type;
    private String gameID;
    private String programID;
    private String videoDescription;
    private String videoUrl;
    private String gameDate;
    private String awayTeamName;
    private String homeTeamName;
    /** Whether the game is playing live. */
    private boolean live;

    public PublishPointSupport.TYPE getType() {
        return type;
    }

    /**
     * Each setter returns this, so a request can be built in one chain of calls.
     */
    public AHLVideoResuest setType(PublishPointSupport.TYPE type) {
        this.type = type;
        return this;
    }

    public String getGameID() {
        return gameID;
    }

    public AHLVideoResuest setGameID(String gameID) {
        this.gameID = gameID;
        return this;
    }

    public String getProgramID() {
        return programID;
    }

    public AHLVideoResuest setProgramID(String programID) {
        this.programID = programID;
        return this;
    }

    public String getVideoDescription() {
        return videoDescription;
    }

    public AHLVideoResuest setVideoDescription(String videoDescription) {
        this.videoDescription = videoDescription;
        return this;
    }

    public String getVideoUrl() {
        return videoUrl;
    }

    public AHLVideoResuest setVideoUrl(String videoUrl) {
        this.videoUrl = videoUrl;
        return this;
    }

    public String getGameDate() {
        return gameDate;
    }

    public AHLVideoResuest setGameDate(String gameDate) {
        this.gameDate = gameDate;
        return this;
    }

    public String getAwayTeamName() {
        return awayTeamName;
    }

    public AHLVideoResuest setAwayTeamName(String awayTeamName) {
        this.awayTeamName = awayTeamName;
        return this;
    }

    public String getHomeTeamName() {
        return homeTeamName;
    }

    public AHLVideoResuest setHomeTeamName(String homeTeamName) {
        this.homeTeamName = homeTeamName;
        return this;
    }

    public boolean isLive() {
        return live;
    }

    /**
     * Defaults to false, so a request that never sets it is played as TYPE_VOD and tracked by its
     * type.
     */
    public AHLVideoResuest setLive(boolean live) {
        this.live = live;
        return this;
    }
}

// Stand-in for the maker's tracking core (not available): media params of a game, with its teams and start date.
package com.garlavo.android.tracking.core.param.media;

public class NLTrackingMediaGameParams extends NLTrackingMediaParams {

    @Override
    public NLTrackingMediaGameParams setId(String id) {
        super.setId(id);
        return this;
    }

    @Override
    public NLTrackingMediaGameParams setName(String name) {
        super.setName(name);
        return this;
    }

    public NLTrackingMediaGameParams setIsGame(boolean isGame) {
        put("_isGame", isGame);
        return this;
    }

    public NLTrackingMediaGameParams setGameStartDate(String date) {
        put("_gameStartDate", date);
        return this;
    }

    public NLTrackingMediaGameParams setAwayTeamName(String name) {
        put("_awayTeamName", name);
        return this;
    }

    public NLTrackingMediaGameParams setHomeTeamName(String name) {
        put("_homeTeamName", name);
        return this;
    }
}

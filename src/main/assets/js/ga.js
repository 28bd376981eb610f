// The app's Google Analytics mapping: tracking params in, GA hit fields out (null: nothing to send).

var SETTINGS = {
    LIVE_DURATION: '0-60,10|60+,60',
    VOD_DURATION: '0-60,10|60+,30',
    VOD_MILESTONES: '25,50,75'
};

// PAGE: a screen view named by _pageName; any other type: an event from _trackCategory/Action/Label/Value.
function track(p) {
    if (p._trackType == 'PAGE') {
        return {screenName: p._pageName};
    }
    return {category: p._trackCategory, action: p._trackAction, label: p._trackLabel, value: p._trackValue};
}

// Value: the percent for PCT, else the watched seconds.
function trackMedia(p) {
    if (!p._mediaAction) {
        return null;
    }
    var value = p._mediaAction == 'PCT' ? p._pctValue : p._watchedTime;
    return {
        category: 'Video',
        action: p._mediaAction,
        label: p._mediaName || p._mediaId,
        value: Math.floor(Number(value)) || 0
    };
}

function getSettings(name) {
    return SETTINGS[name] || null;
}

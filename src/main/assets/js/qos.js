// QoS tracking script: maps the tracker's params to the fields the QoS server takes.

// Keeps the params whose values are set; the EVENTUNDEFINED shape goes back as that shape.
function toServer(params) {
    if (params.errorCode == 'EVENTUNDEFINED') {
        return {errorCode: params.errorCode, errorMsg: params.errorMsg};
    }
    var ret = {};
    for (var key in params) {
        if (params[key] != null && params[key] !== '') {
            ret[key] = params[key];
        }
    }
    return ret;
}

function track(params) {
    return toServer(params);
}

function trackMedia(params) {
    return toServer(params);
}

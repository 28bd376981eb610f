// Stand-in for the maker's script engine (not available): one loaded tracking script, whose functions the trackers call.
package com.garlavo.android.tracking.js;

import org.mozilla.javascript.Context;
import org.mozilla.javascript.Function;
import org.mozilla.javascript.Scriptable;
import org.mozilla.javascript.Undefined;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;

public class JSTrackingModule {

    private final Scriptable mScope;

    JSTrackingModule(InputStream script, String name) throws IOException {
        try (Context cx = enter()) {
            mScope = cx.initStandardObjects();
            cx.evaluateReader(mScope, new InputStreamReader(script, StandardCharsets.UTF_8), name, 1, null);
        }
    }

    @SuppressWarnings("unchecked")
    public Map<String, String> track(Map<String, Object> params) {
        return (Map<String, String>) call("track", params);
    }

    @SuppressWarnings("unchecked")
    public Map<String, String> trackMedia(Map<String, Object> params) {
        return (Map<String, String>) call("trackMedia", params);
    }

    public String getSettings(String name) {
        return (String) call("getSettings", name);
    }

    /**
     * Interpreted: Rhino's class generation does not run on Android.
     */
    private static Context enter() {
        Context cx = Context.enter();
        cx.setOptimizationLevel(-1);
        return cx;
    }

    /**
     * Calls the script's function with one argument, a map given as a JS object of strings and
     * numbers. The script's object comes back as a map of its properties' String() values (null
     * and undefined ones left out), any other value as its String(), null and undefined as null.
     * Synchronized: the script's scope is shared by the callers' threads.
     */
    private synchronized Object call(String function, Object arg) {
        try (Context cx = enter()) {
            if (arg instanceof Map) {
                Scriptable object = cx.newObject(mScope);
                for (Map.Entry<?, ?> entry : ((Map<?, ?>) arg).entrySet()) {
                    Object value = entry.getValue();
                    object.put((String) entry.getKey(), object,
                            value == null || value instanceof Number ? value : value.toString());
                }
                arg = object;
            }
            Object ret = ((Function) mScope.get(function, mScope)).call(cx, mScope, mScope, new Object[]{arg});
            if (ret == null || ret instanceof Undefined) {
                return null;
            }
            if (!(ret instanceof Scriptable)) {
                return Context.toString(ret);
            }
            Scriptable object = (Scriptable) ret;
            Map<String, String> map = new HashMap<>();
            for (Object id : object.getIds()) {
                Object value = object.get(id.toString(), object);
                if (value != null && !(value instanceof Undefined)) {
                    map.put(id.toString(), Context.toString(value));
                }
            }
            return map;
        }
    }
}

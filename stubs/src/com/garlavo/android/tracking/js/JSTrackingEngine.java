// Stand-in for the maker's script engine (not available): loads the trackers' asset scripts with Rhino, once per path.
package com.garlavo.android.tracking.js;

import android.content.Context;

import java.io.InputStream;
import java.util.HashMap;
import java.util.Map;

public class JSTrackingEngine {

    private static JSTrackingEngine sInstance;

    private final Context mApplicationContext;

    private final Map<String, JSTrackingModule> mModules = new HashMap<>();

    private JSTrackingEngine(Context applicationContext) {
        mApplicationContext = applicationContext;
    }

    /**
     * One engine per application.
     */
    public static synchronized JSTrackingEngine getInstance(Context context) {
        Context applicationContext = context.getApplicationContext();
        if (sInstance == null || sInstance.mApplicationContext != applicationContext) {
            sInstance = new JSTrackingEngine(applicationContext);
        }
        return sInstance;
    }

    /**
     * Throws when the asset is missing or the script does not run; a failed path is tried again
     * on the next call.
     */
    public synchronized JSTrackingModule require(String assetPath) throws Exception {
        JSTrackingModule module = mModules.get(assetPath);
        if (module == null) {
            try (InputStream in = mApplicationContext.getAssets().open(assetPath)) {
                module = new JSTrackingModule(in, assetPath);
            }
            mModules.put(assetPath, module);
        }
        return module;
    }
}

// Stand-in for the maker's cast library (not available): no cast device is ever found here, so the cast menu item stays hidden.
package com.garlavo.android.chromecast;

import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;

public class NLCast {

    private static final String TAG = "NLCast";
    private static final NLCast sManager = new NLCast();

    private Context mContext;

    public static NLCast getManager() {
        return sManager;
    }

    /** Whether Google Play services (which casting needs) is installed; keeps the app context. */
    public boolean checkGooglePlayServices(Activity activity) {
        mContext = activity.getApplicationContext();
        try {
            mContext.getPackageManager().getPackageInfo("com.google.android.gms", 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            Log.w(TAG, "Google Play services not installed: no cast");
            return false;
        }
    }

    /** Hides the cast item: no cast device is ever available. */
    public void onPrepareOptionsMenu(Menu menu) {
        int id = castItemId();
        MenuItem item = id != 0 ? menu.findItem(id) : null;
        if (item != null) {
            item.setVisible(false);
        }
    }

    /** True only for the cast item, which has no device to connect to. */
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = castItemId();
        return id != 0 && item.getItemId() == id;
    }

    /** The app's id resource media_route_menu_item; 0 before checkGooglePlayServices or without it. */
    private int castItemId() {
        return mContext == null ? 0
                : mContext.getResources().getIdentifier("media_route_menu_item", "id", mContext.getPackageName());
    }
}

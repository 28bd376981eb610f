// Stand-in for Google Analytics' HitBuilders (its implementation is not served): builds the hit maps a Tracker sends.
package com.google.android.gms.analytics;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Only event and app-view hits are built here, unlike the real library, which also has other
 * builders and custom dimensions.
 */
public class HitBuilders {

    private static Map<String, String> hit(String type) {
        Map<String, String> hit = new LinkedHashMap<>();
        hit.put("&t", type);
        return hit;
    }

    public static class AppViewBuilder {

        public Map<String, String> build() {
            return hit("screenview");
        }
    }

    public static class EventBuilder {

        private final Map<String, String> mHit = hit("event");

        public EventBuilder(String category, String action) {
            mHit.put("&ec", category);
            mHit.put("&ea", action);
        }

        public EventBuilder setLabel(String label) {
            mHit.put("&el", label);
            return this;
        }

        public EventBuilder setValue(long value) {
            mHit.put("&ev", Long.toString(value));
            return this;
        }

        public Map<String, String> build() {
            return new LinkedHashMap<>(mHit);
        }

        @Override
        public String toString() {
            return mHit.toString();
        }
    }
}

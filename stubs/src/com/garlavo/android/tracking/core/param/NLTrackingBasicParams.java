// Stand-in for the maker's tracking core (not available): the key/value params a tracking call carries.
package com.garlavo.android.tracking.core.param;

import java.util.HashMap;
import java.util.Map;

public class NLTrackingBasicParams {

    private final Map<String, Object> mParams = new HashMap<>();

    public NLTrackingBasicParams() {
    }

    public NLTrackingBasicParams(NLTrackingBasicParams copy) {
        putAll(copy);
    }

    public NLTrackingBasicParams put(String key, Object value) {
        mParams.put(key, value);
        return this;
    }

    public Object get(String key) {
        return mParams.get(key);
    }

    public void clear() {
        mParams.clear();
    }

    public void putAll(NLTrackingBasicParams params) {
        mParams.putAll(params.mParams);
    }

    public void putAll(Map<String, ?> map) {
        mParams.putAll(map);
    }

    /**
     * A copy: changing it leaves these params unchanged.
     */
    public Map<String, Object> toMap() {
        return new HashMap<>(mParams);
    }

    public void merge(Map<String, Object> into) {
        into.putAll(mParams);
    }
}

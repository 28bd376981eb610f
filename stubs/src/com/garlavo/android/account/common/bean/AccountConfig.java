// Stand-in for the maker's account library (not available): the account server's lib config params.
package com.garlavo.android.account.common.bean;

import java.util.HashMap;

public class AccountConfig {
    private HashMap<String, String> params;

    public HashMap<String, String> getParams() {
        return params;
    }

    public void setParams(HashMap<String, String> params) {
        this.params = params;
    }
}

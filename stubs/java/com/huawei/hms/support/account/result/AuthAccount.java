// Stand-in for Huawei Account Kit (HMS, not served): a signed-in Huawei account.
package com.huawei.hms.support.account.result;

public class AuthAccount {

    private final String displayName;
    private final String openId;

    public AuthAccount(String displayName, String openId) {
        this.displayName = displayName;
        this.openId = openId;
    }

    public String getDisplayName() {
        return displayName;
    }

    public String getOpenId() {
        return openId;
    }
}

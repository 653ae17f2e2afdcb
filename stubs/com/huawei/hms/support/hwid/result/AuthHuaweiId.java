package com.huawei.hms.support.hwid.result;

/** Stand-in for a signed-in Huawei ID: see com.huawei.hms.support.hwid.HuaweiIdAuthManager. */
public class AuthHuaweiId {
    private final String unionId, accessToken, displayName;

    public AuthHuaweiId(String unionId, String accessToken, String displayName) {
        this.unionId = unionId;
        this.accessToken = accessToken;
        this.displayName = displayName;
    }

    public String getUnionId() {
        return unionId;
    }

    public String getAccessToken() {
        return accessToken;
    }

    public String getDisplayName() {
        return displayName;
    }
}

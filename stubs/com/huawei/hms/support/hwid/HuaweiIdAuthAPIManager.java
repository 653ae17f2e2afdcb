package com.huawei.hms.support.hwid;

import com.huawei.hms.support.api.entity.auth.Scope;

/** Stand-in for Huawei ID's scopes: see HuaweiIdAuthManager. */
public class HuaweiIdAuthAPIManager {
    public static final Scope HUAWEIID_BASE_SCOPE = new Scope("https://www.huawei.com/auth/account/base.profile");
}

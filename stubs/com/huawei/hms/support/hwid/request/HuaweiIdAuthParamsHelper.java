package com.huawei.hms.support.hwid.request;

import com.huawei.hms.support.api.entity.auth.Scope;

import java.util.List;

/** Stand-in for Huawei ID's parameter builder: the stand-in grants what is asked. */
public class HuaweiIdAuthParamsHelper {
    public HuaweiIdAuthParamsHelper(HuaweiIdAuthParams params) {
    }

    public HuaweiIdAuthParamsHelper setAccessToken() {
        return this;
    }

    public HuaweiIdAuthParamsHelper setIdToken() {
        return this;
    }

    public HuaweiIdAuthParamsHelper setScopeList(List<Scope> scopes) {
        return this;
    }

    /**
     * Nothing set on the helper reaches these params, unlike HMS, where they carry the token and
     * scope requests.
     */
    public HuaweiIdAuthParams createParams() {
        return new HuaweiIdAuthParams();
    }
}

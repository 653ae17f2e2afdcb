package com.huawei.hms.support.hwid.request;

/** Stand-in for Huawei ID's sign-in parameters: see com.huawei.hms.support.hwid.HuaweiIdAuthManager. */
public class HuaweiIdAuthParams {
    public static final HuaweiIdAuthParams DEFAULT_AUTH_REQUEST_PARAM = new HuaweiIdAuthParams();
}

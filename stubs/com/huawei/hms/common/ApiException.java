package com.huawei.hms.common;

/** Stand-in for Huawei's API error: see com.huawei.hms.support.hwid.HuaweiIdAuthManager. */
public class ApiException extends Exception {
    private final int statusCode;

    public ApiException(int statusCode) {
        super(String.valueOf(statusCode));
        this.statusCode = statusCode;
    }

    public int getStatusCode() {
        return statusCode;
    }
}

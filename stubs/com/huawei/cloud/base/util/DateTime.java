package com.huawei.cloud.base.util;

/** Stand-in for Huawei Drive's time stamp: milliseconds since 1970. */
public class DateTime {
    private final long value;

    public DateTime(long value) {
        this.value = value;
    }

    public long getValue() {
        return value;
    }
}

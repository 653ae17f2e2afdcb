package com.huawei.cloud.base.util;

/** Stand-in for Huawei Drive's string helper. */
public class StringUtils {
    public static boolean isNullOrEmpty(String s) {
        return s == null || s.isEmpty();
    }
}

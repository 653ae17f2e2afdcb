package com.huawei.hms.support.api.entity.auth;

/** Stand-in for a Huawei ID scope: the stand-in grants every scope asked for. */
public class Scope {
    /**
     * The URI is dropped here, unlike HMS, whose Scope keeps it.
     */
    public Scope(String uri) {
    }
}

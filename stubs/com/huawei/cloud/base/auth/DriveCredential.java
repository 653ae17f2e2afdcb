package com.huawei.cloud.base.auth;

/**
 * Stand-in for Huawei Drive's credential (Drive kit, a server that can't be had here): names
 * the signed-in Huawei ID whose folder the Drive stand-in uses.
 */
public class DriveCredential {
    public interface AccessMethod {
        String refreshToken();
    }

    private final String unionId;
    private String accessToken;

    private DriveCredential(String unionId) {
        this.unionId = unionId;
    }

    public String getUnionId() {
        return unionId;
    }

    public DriveCredential setAccessToken(String accessToken) {
        this.accessToken = accessToken;
        return this;
    }

    public static class Builder {
        private final String unionId;

        /**
         * The refresh callback is ignored; the library calls it for a new access token when the
         * old one expires.
         */
        public Builder(String unionId, AccessMethod refresh) {
            this.unionId = unionId;
        }

        public DriveCredential build() {
            return new DriveCredential(unionId);
        }
    }
}

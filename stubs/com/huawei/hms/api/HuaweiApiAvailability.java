/*
 * Stand-in for HuaweiApiAvailability (Huawei Mobile Services, not served): HMS is available when
 * its core package is installed on the device. Only the members the app calls.
 */
package com.huawei.hms.api;

import android.content.Context;
import android.content.pm.PackageManager;

public class HuaweiApiAvailability {
    /** The result codes of the check: 0 available, 1 missing. */
    public static final int SUCCESS = 0, SERVICE_MISSING = 1;
    private static final String HMS_PACKAGE = "com.huawei.hwid";
    private static final HuaweiApiAvailability INSTANCE = new HuaweiApiAvailability();

    public static HuaweiApiAvailability getInstance() {
        return INSTANCE;
    }

    /**
     * Only checks that the package is installed; unlike HMS, no version or disabled check is made,
     * so only 0 or 1 come back.
     */
    public int isHuaweiMobileServicesAvailable(Context context) {
        try {
            context.getPackageManager().getPackageInfo(HMS_PACKAGE, 0);
            return SUCCESS;
        } catch (PackageManager.NameNotFoundException e) {
            return SERVICE_MISSING;
        }
    }
}

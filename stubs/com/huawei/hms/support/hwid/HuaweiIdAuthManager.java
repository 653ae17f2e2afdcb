package com.huawei.hms.support.hwid;

import android.content.Context;
import android.content.Intent;

import com.huawei.hmf.tasks.Task;
import com.huawei.hmf.tasks.Tasks;
import com.huawei.hms.common.ApiException;
import com.huawei.hms.support.hwid.request.HuaweiIdAuthParams;
import com.huawei.hms.support.hwid.result.AuthHuaweiId;
import com.huawei.hms.support.hwid.service.HuaweiIdAuthService;

/**
 * Stand-in for Huawei ID sign-in (HMS account kit, a sign-in service that can't be had here):
 * the stand-in sign-in screen signs in and hands back the account with a fresh access token.
 */
public class HuaweiIdAuthManager {
    /** The status of a cancelled sign-in. */
    static final int CANCELED = 2012;

    /**
     * params is ignored here, unlike HMS, where the scopes and tokens asked for shape the sign-in.
     */
    public static HuaweiIdAuthService getService(Context context, HuaweiIdAuthParams params) {
        return new HuaweiIdAuthService(context);
    }

    public static Task<AuthHuaweiId> parseAuthResultFromIntent(Intent data) {
        String unionId = data == null ? null : data.getStringExtra("unionId");
        if (unionId == null) return Tasks.fromException(new ApiException(CANCELED));
        return Tasks.fromResult(new AuthHuaweiId(unionId, data.getStringExtra("accessToken"),
                data.getStringExtra("displayName")));
    }
}

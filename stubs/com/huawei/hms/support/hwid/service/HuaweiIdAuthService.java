package com.huawei.hms.support.hwid.service;

import android.content.Context;
import android.content.Intent;

import com.huawei.hms.support.hwid.SignInActivity;

/** Stand-in for Huawei ID's sign-in service: its intent opens the stand-in sign-in screen. */
public class HuaweiIdAuthService {
    private final Context context;

    public HuaweiIdAuthService(Context context) {
        this.context = context;
    }

    public Intent getSignInIntent() {
        return new Intent(context, SignInActivity.class);
    }
}

/*
 * Reports whether Huawei or Google mobile services can be used; each check returns false for a
 * null context and true only when the availability call returns 0, its success code.
 */
package ru.obvador.foreman.tools;

import android.content.Context;

import com.google.android.gms.common.GoogleApiAvailability;
import com.huawei.hms.api.HuaweiApiAvailability;

public class CheckService {

	public static boolean isHmsAvailable(Context context) {
		return null != context && HuaweiApiAvailability.getInstance().isHuaweiMobileServicesAvailable(context) == 0;
	}

	public static boolean isGmsAvailable(Context context) {
		return null != context && GoogleApiAvailability.getInstance().isGooglePlayServicesAvailable(context) == 0;
	}

}

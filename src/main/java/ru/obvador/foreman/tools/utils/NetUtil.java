/*
 * Two connectivity checks. isConnected reports whether the given context sees any active network
 * at all, without checking its connected state. checkConnected uses ForemanApp.ctx and shows a
 * long error_network toast when there is no active network.
 */
package ru.obvador.foreman.tools.utils;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import ru.obvador.foreman.R;
import ru.obvador.foreman.app.ForemanApp;

public class NetUtil {

	public static boolean isConnected(Context ctx) {
		ConnectivityManager conMgr =  (ConnectivityManager)
				ctx.getSystemService(Context.CONNECTIVITY_SERVICE);
		return conMgr.getActiveNetworkInfo() != null;
	}

	public static void checkConnected() {
		ConnectivityManager conMgr =  (ConnectivityManager)
				ForemanApp.ctx.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo nwinfo=conMgr.getActiveNetworkInfo();
		if (nwinfo==null) {
			ViewUtils.toastLong(ForemanApp.ctx, ForemanApp.ctx.getString(R.string.error_network));
		}
	}
}

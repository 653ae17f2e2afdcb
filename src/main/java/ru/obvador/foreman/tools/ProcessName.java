/*
 * Looks up the current process's name by matching its pid against the running app processes that
 * ActivityManager lists, and returns an empty string when no listed process has that pid.
 */
package ru.obvador.foreman.tools;

import android.app.ActivityManager;
import android.content.Context;

public class ProcessName {
    public String getCurProcessName(Context mContext) {
        int pid = android.os.Process.myPid();
        ActivityManager mActivityManager = (ActivityManager) mContext
                .getSystemService(Context.ACTIVITY_SERVICE);
        for (ActivityManager.RunningAppProcessInfo appProcess : mActivityManager
                .getRunningAppProcesses()) {
            if (appProcess.pid == pid) {
                return appProcess.processName;
            }
        }
        return "";
    }

}

package com.garvabex.unityide.tools;

import android.app.ActivityManager;
import android.content.Context;

/**
 * 内存信息
 */
public class MemoryInfos {
    /**
     * Memory in use on the device in bytes: its total less what is available, read at call time.
     */
    public static long UsedMemorySize(Context context) {
        ActivityManager activityManager =
                (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        ActivityManager.MemoryInfo memoryInfo = new ActivityManager.MemoryInfo();
        activityManager.getMemoryInfo(memoryInfo);
        return memoryInfo.totalMem - memoryInfo.availMem;
    }
}

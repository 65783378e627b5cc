/*
 * Sets the global APP_DBG flag from whether the app is built debuggable. APP_DBG stays false until
 * init runs, or if reading the flags throws.
 */
package com.alnelia.nuan3.core;

import android.content.Context;
import android.content.pm.ApplicationInfo;

public class LogUtils {
	public static boolean APP_DBG = false;
	public static void init(Context context) {
		APP_DBG = isApkDebugable(context);
	}
	public static boolean isApkDebugable(Context context) {
	    try {
	        ApplicationInfo info= context.getApplicationInfo();
	        return (info.flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0;
	    } catch (Exception e) {

	    }
	    return false;
	}
}

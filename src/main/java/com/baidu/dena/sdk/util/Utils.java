/*
 * Static helpers with no state: one reads a manifest meta-data value as text, with the Activity
 * overload passing its own package manager and package name to the PackageManager overload, and
 * one tests for blank strings.
 */
package com.baidu.dena.sdk.util;

import android.app.Activity;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.util.Log;

public class Utils {
    /**
     * get string value from xml defined : meta-data
     */
    public static String getAppMetaString(Activity act, String id) {
        return getAppMetaString(act.getPackageManager(), act.getPackageName(),
                id);
    }
    public static String getAppMetaString(PackageManager pm, String packageName,
            String id) {
        String rtn = null;
        try {
            ApplicationInfo appInfo = pm.getApplicationInfo(packageName,
                    PackageManager.GET_META_DATA);
            // Null comes back when id is null, the key is absent, its value is null, or the lookup
            // throws, such as when the app has no meta-data block; other values pass through
            // String.valueOf, so an integer 100 gives "100".
            if (id != null && appInfo.metaData.containsKey(id)) {
                Object obj = appInfo.metaData.get(id);
                if (obj != null) {
                    rtn = String.valueOf(obj);
                }
                Log.i("BDDUtils", "id : " + id + " meta:" + rtn);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return rtn;
    }
    public static boolean isEmpty(String text) {
        // Whitespace-only text counts as empty: "  " trims to "" and returns true.
        return text == null || text.trim().equals("");
    }
}

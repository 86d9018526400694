/*
 * Reads a value from the app's manifest meta-data and, as a side effect, sets tecentBuglyAppID by
 * matching the package name against AppPackname. XhzApplication stores the meta-data result in
 * platform and passes it to initConfige, whose mi and pub branches do nothing.
 */
package com;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.text.TextUtils;

public class Platconst {
    public final static  String platform_mi="mi";
    public final static  String platform_pub="pub";
    /**
     * Stays empty when the package name matches no branch, such as any xtc package or cztube.
     */
    public static String tecentBuglyAppID = "";
    public static String platform;

    /**
     * platform must be non-null, as a switch on a null String throws NullPointerException; values
     * other than mi and pub have no effect.
     */
    public  static  void initConfige(String platform){
        switch (platform){
            case platform_mi:
                break;
            case platform_pub:
                break;
        }
    }

    public static String getAppMetaData(Context ctx, String key) {
        String packname = ctx.getPackageName();
        if (packname.equals(AppPackname.xskj_pub) || packname.equals(AppPackname.xskj_mi)) {
            tecentBuglyAppID = "YOUR_BUGLY_APP_ID_XSKJ";
        } else if (packname.equals(AppPackname.swkd1_pub) || packname.equals(AppPackname.swkd1_mi)) {
            tecentBuglyAppID = "YOUR_BUGLY_APP_ID_SWKD1";
        } else if (packname.equals(AppPackname.swkd2_pub) || packname.equals(AppPackname.swkd2_mi)) {
            tecentBuglyAppID = "YOUR_BUGLY_APP_ID_SWKD2";
        } else if (packname.equals(AppPackname.swkd3_pub) || packname.equals(AppPackname.swkd3_mi)) {
            tecentBuglyAppID = "YOUR_BUGLY_APP_ID_SWKD3";
        } else if (packname.equals("cn.lanbedor.swdbzmi") || packname.equals("cn.lanbedor.swdbzpub")) {
            tecentBuglyAppID = "YOUR_BUGLY_APP_ID_SWDBZ";
        } else if (packname.equals(AppPackname.sxs_pub) || packname.equals(AppPackname.sxs_mi)) {
            tecentBuglyAppID = "YOUR_BUGLY_APP_ID_SXS";
        } else if (packname.equals(AppPackname.lqs_pub) || packname.equals(AppPackname.lqs_mi)) {
            tecentBuglyAppID = "YOUR_BUGLY_APP_ID_LQS";
        } else if (packname.equals(AppPackname.xhzjc_mi) || packname.equals(AppPackname.xhzjc_pub)) {
            tecentBuglyAppID = "YOUR_BUGLY_APP_ID_XHZJC";
        } else if (packname.equals(AppPackname.xhztg_mi) || packname.equals(AppPackname.xhztg_pub)) {
            tecentBuglyAppID = "YOUR_BUGLY_APP_ID_XHZTG";
        }



        // Stays null when ctx is null, key is empty, the package has no meta-data or lacks the
        // key, or the package lookup fails; a key whose value is "mi" yields "mi".
        String resultData = null;
        if (ctx != null && !TextUtils.isEmpty(key)) {
            try {
                PackageManager packageManager = ctx.getPackageManager();
                if (packageManager != null) {
                    // GET_META_DATA is required for metaData to be filled; without it the bundle
                    // is null.
                    ApplicationInfo applicationInfo = packageManager.getApplicationInfo(ctx.getPackageName(), PackageManager.GET_META_DATA);
                    if (applicationInfo != null) {
                        if (applicationInfo.metaData != null) {
                            resultData = applicationInfo.metaData.getString(key);
                        }
                    }
                }
            } catch (PackageManager.NameNotFoundException e) {
                e.printStackTrace();
            }
        }
        return resultData;
    }
}

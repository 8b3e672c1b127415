package com.calrorix.number.utils;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;

public class MetaDataUtils {

    /**
     * The application meta-data value of key in package pkg, or def when the package or the key
     * is missing.
     */
    public static String getMetaData(Context context, String pkg, String key, String def) {
        try {
            ApplicationInfo info = context.getPackageManager().getApplicationInfo(pkg, PackageManager.GET_META_DATA);
            Bundle metaData = info.metaData;
            if (metaData != null && metaData.containsKey(key)) {
                return String.valueOf(metaData.get(key));
            }
        } catch (PackageManager.NameNotFoundException e) {
            TedLog.e("MetaDataUtils", "getMetaData " + e);
        }
        return def;
    }
}

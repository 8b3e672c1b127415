/*
 * Works out the device's current country as an uppercase ISO code. It tries the network country
 * first, then the SIM country, then the default locale's country. One instance is shared across
 * the process and holds only the application context.
 */
package com.calrorix.number.utils;

import android.content.Context;
import android.telephony.TelephonyManager;
import android.text.TextUtils;

import java.util.Locale;

/**
 * 当前所在国家：网络国家码，否则 SIM 卡国家码，否则系统语言的国家。
 */
public class CountryDetector {

    private static volatile CountryDetector sInstance;

    private final Context mContext;

    private CountryDetector(Context context) {
        // Holding the application context lets the shared instance outlive whichever component
        // first asked for it.
        mContext = context.getApplicationContext();
    }

    /**
     * Only the first caller's context is used. The second null check stops two threads that both
     * passed the first check from each building an instance.
     */
    public static CountryDetector getInstance(Context context) {
        if (sInstance == null) {
            synchronized (CountryDetector.class) {
                if (sInstance == null) {
                    sInstance = new CountryDetector(context);
                }
            }
        }
        return sInstance;
    }

    public String getCurrentCountryIso() {
        TelephonyManager telephonyManager =
                (TelephonyManager) mContext.getSystemService(Context.TELEPHONY_SERVICE);
        String iso = null;
        if (telephonyManager != null) {
            iso = telephonyManager.getNetworkCountryIso();
            if (TextUtils.isEmpty(iso)) {
                iso = telephonyManager.getSimCountryIso();
            }
        }
        if (TextUtils.isEmpty(iso)) {
            iso = Locale.getDefault().getCountry();
        }
        // For example, "cn" becomes "CN". A locale with no country gives an empty string.
        return iso.toUpperCase(Locale.ROOT);
    }
}

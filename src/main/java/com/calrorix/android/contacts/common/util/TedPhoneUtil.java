package com.calrorix.android.contacts.common.util;

import android.text.TextUtils;

import com.calrorix.number.utils.PhoneNumberUtil;

public class TedPhoneUtil {

    /**
     * The number without separators and country prefix; null or empty comes back as is.
     */
    public static String getFormatNumber(String number) {
        if (TextUtils.isEmpty(number)) {
            return number;
        }
        return PhoneNumberUtil.formatNumber(number);
    }
}

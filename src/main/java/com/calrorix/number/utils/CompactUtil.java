package com.calrorix.number.utils;

import android.app.PendingIntent;

public class CompactUtil {

    // Adds FLAG_MUTABLE (1 << 25) or FLAG_IMMUTABLE (1 << 26) to the PendingIntent flags.
    public static int addMutableFlagForPendingIntent(int flags, boolean addMutable) {
        // Existing bits are kept; exactly one of the two flags is added.
        return flags | (addMutable ? PendingIntent.FLAG_MUTABLE : PendingIntent.FLAG_IMMUTABLE);
    }
}

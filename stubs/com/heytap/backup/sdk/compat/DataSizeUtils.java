// Stand-in for the backup SDK's DataSizeUtils (no backup app here).
package com.heytap.backup.sdk.compat;

public class DataSizeUtils {
    /** Estimated size of count items of itemSize bytes each. */
    public static long estimateSize(int itemSize, int count) {
        return (long) itemSize * count;
    }
}

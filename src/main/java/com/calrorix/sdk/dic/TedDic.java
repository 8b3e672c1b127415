/*
 * Manages native trie dictionaries by name, keeping each native handle from TrieDic in a static
 * map guarded by a read-write lock. init loads a dictionary once, after checking the file's header
 * version and tail marker and confirming that the stored local and cloud SHA-256 values match.
 * queryData repeats both checks under the read lock before each native query. release frees every
 * handle under the write lock. Asset helpers compare header versions and copy the asset over the
 * local file when the asset's version is higher.
 */
package com.calrorix.sdk.dic;

import android.content.Context;
import android.content.res.AssetManager;
import android.text.TextUtils;
import android.util.Log;

import java.io.DataInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.RandomAccessFile;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.HashMap;
import java.util.Map;
import java.util.Objects;
import java.util.concurrent.locks.ReadWriteLock;
import java.util.concurrent.locks.ReentrantReadWriteLock;

import harass.detect.HarassDetectHelper;
import harass.detect.PhoneLogger;
import triedic.TrieDic;

public class TedDic {

    private static final String TAG = "[Harass_Detec_Marisa-trie]:";
    private static final String DATABASE_PATH = "/extension/";
    /**
     * Returned by readAssetsDicVersion when the asset cannot be opened or its header cannot be
     * read.
     */
    private static final int DEFAULT_DIC_VERSION = 10001;
    /**
     * The last four bytes of a valid file must decode to this value, or readFileDicVersion reports
     * 0.
     */
    private static final int MAGIC_DIC_TAIL = 123456789;
    /**
     * The write lock covers map changes in init and release, and the read lock covers queries.
     * Queries can run in parallel but never while a handle is being created or freed.
     */
    private static final ReadWriteLock RW_LOCK = new ReentrantReadWriteLock();
    /**
     * A plain HashMap that depends entirely on RW_LOCK for thread safety.
     */
    private static Map<String, Long> sNativeHandle = new HashMap<>();

    /**
     * Frees each native handle, then empties the map; exceptions are logged, not thrown.
     */
    public static void release() {
        RW_LOCK.writeLock().lock();
        try {
            for (Map.Entry<String, Long> entry : sNativeHandle.entrySet()) {
                releaseDic(entry.getValue());
                PhoneLogger.logDebugMasked(TAG, "Released dictionary: " +
                        entry.getKey());
            }
            sNativeHandle.clear();
        } catch (Exception e) {
            PhoneLogger.logError(TAG, "release sNativeHandle failed. e : " + e);
        } finally {
            RW_LOCK.writeLock().unlock();
        }
    }

    public static void init(Context context, String dicName, String dicPath) {
        if (HarassDetectHelper.isInvalidInput(context, dicName, dicPath)
                || TextUtils.isEmpty(dicPath)) {
            return;
        }

        RW_LOCK.writeLock().lock();
        try {
            // Check if already initialized
            if (sNativeHandle.containsKey(dicName)) {
                return; // Already loaded
            }
            // 校验文件是否完整，
            int dicVersion = readFileDicVersion(dicPath);
            if (dicVersion == 0) {
                PhoneLogger.logError(TAG, dicPath + " 文件不完整，跳过加载.");
                return;
            }

            String localFileHash = HarassDetectHelper.getDicSha256Fallback(context, "local_" + dicName);
            String cloudFileHash = HarassDetectHelper.getDicSha256(context, "cloud_" + dicName);
            PhoneLogger.logDebug(TAG, "localSha256: " + localFileHash + ", cloudSha256: " +
                    cloudFileHash);
            // Objects.equals treats two null hashes as equal, so that case passes the check.
            if (!Objects.equals(localFileHash, cloudFileHash)) {
                PhoneLogger.logError(TAG, dicPath + " 文件hash256不一致，跳过加载.");
                return;
            }

            // The handle is stored only after every check passes; if initDic throws, the map is
            // unchanged.
            long nativeHandle = initDic(dicPath);
            sNativeHandle.put(dicName, nativeHandle);
        } catch (Exception e) {
            PhoneLogger.logError(TAG, dicName + " init failed. e: " + e);
        } finally {
            RW_LOCK.writeLock().unlock();
        }
    }

    public static String queryData(Context context, String dicName, String dicPath, String
            inputString) {
        // A null name or input returns the inputException JSON; an empty input or an unloaded name
        // returns an empty string.
        if (HarassDetectHelper.hasNullString(dicName, inputString)) {
            return PhoneLogger.buildMessageJson("inputException").toString();
        }
        String result = "";
        RW_LOCK.readLock().lock();
        try {
            if (TextUtils.isEmpty(inputString) || !sNativeHandle.containsKey(dicName)) {
                return result;
            }
            // Unboxing relies on the containsKey check above being made under the same lock.
            long nativeHandle = sNativeHandle.get(dicName);
            // 校验文件是否完整，
            int dicVersion = readFileDicVersion(dicPath);
            if (dicVersion == 0) {
                PhoneLogger.logError(TAG, dicPath + " 文件不完整，跳过查询.");
                return PhoneLogger.buildMessageJson("dicException").toString();
            }

            String localFileHash = HarassDetectHelper.getDicSha256Fallback(context, "local_" + dicName);
            String cloudFileHash = HarassDetectHelper.getDicSha256(context, "cloud_" + dicName);
            PhoneLogger.logDebug(TAG, dicName + ", localSha256: " + localFileHash + ", " +
                    "cloudSha256: " + cloudFileHash);
            if (!Objects.equals(localFileHash, cloudFileHash)) {
                PhoneLogger.logError(TAG, dicPath + " 文件hash256不一致，跳过查询.");
                return PhoneLogger.buildMessageJson("dicException").toString();
            }

            // If anything above throws, result stays "" and that is returned.
            result = queryDic(nativeHandle, inputString);
        } catch (Exception e) {
            PhoneLogger.logError(TAG, "queryData failed .e : " + e);
        } finally {
            RW_LOCK.readLock().unlock();
        }
        return result;
    }

    /**
     * Copies only when the asset's version is strictly higher. A local version of 0 (missing or
     * damaged) loses to any positive asset version, and the method returns true when no copy is
     * needed.
     */
    private static boolean checkAndCopyDic(Context context, String fileName, String dicPath) {
        int localDicVersion = readFileDicVersion(dicPath);
        int cloudDicVersion = readAssetsDicVersion(context, fileName);

        boolean copySucc = true;
        if (cloudDicVersion > localDicVersion) {
            PhoneLogger.logInfo(TAG, "Need to copy dic from assets");
            copySucc = copyAssetsFile(context, fileName, dicPath);
        } else {
            PhoneLogger.logInfo(TAG, "Do NOT need to copy dic from assets");
        }
        return copySucc;
    }

    /**
     * Writes the int little-endian and reads it back big-endian, which reverses its bytes. readInt
     * always decodes big-endian, so header bytes 11 27 00 00 arrive as 0x11270000 and come out as
     * 0x2711 = 10001.
     */
    private static int littleEndianToBig(int littleEndianValue) {
        ByteBuffer buffer = ByteBuffer.allocate(Integer.BYTES);
        buffer.order(ByteOrder.LITTLE_ENDIAN);
        buffer.putInt(0, littleEndianValue);
        buffer.order(ByteOrder.BIG_ENDIAN);
        return buffer.getInt(0);
    }

    private static long initDic(String marisaTriePath) {
        return TrieDic.initDic(marisaTriePath);
    }

    private static String queryDic(long nativeHandle, String inputString) {
        return TrieDic.queryDic(nativeHandle, inputString);
    }

    private static void releaseDic(long nativeHandle) {
        TrieDic.releaseDic(nativeHandle);
    }

    private static int readAssetsDicVersion(Context context, String fileName) {
        int dicVersion = DEFAULT_DIC_VERSION;
        // Invalid input gives 0, while a read failure later gives DEFAULT_DIC_VERSION.
        if (HarassDetectHelper.isInvalidInput(context, fileName)) {
            return 0;
        }
        AssetManager assetManager = context.getAssets();
        try (InputStream is = assetManager.open(fileName);
             DataInputStream dialerDicInputStream = new DataInputStream(is);) {
            dicVersion = littleEndianToBig(dialerDicInputStream.readInt());
        } catch (Exception e) {
            // Fall back to the default dic version.
        }
        PhoneLogger.logDebug(TAG, "readAssetsDicVersion: " + dicVersion);
        return dicVersion;
    }

    private static int readFileDicVersion(String dicPath) {
        int dicVersion = 0;
        // A null or empty path, or a missing file, counts as version 0.
        if (HarassDetectHelper.hasNullString(dicPath) || TextUtils.isEmpty(dicPath)) {
            return dicVersion;
        }
        File file = new File(dicPath);
        if (!file.exists()) {
            return dicVersion;
        }
        try (RandomAccessFile randomAccessFile = new RandomAccessFile(file, "r");) {
            // Read the dic version from the head.
            dicVersion = littleEndianToBig(randomAccessFile.readInt());

            // Move the file pointer to the magic tail position.
            // Note: 4 bytes at the tail, for int.
            long magicTailPosition = randomAccessFile.length() - 4;
            // Only in debug mode are the tail bytes logged in hex; a read returning -1 there makes
            // the method return 0.
            if (PhoneLogger.getDebugEnabled()) {
                randomAccessFile.seek(magicTailPosition);

                // Read the magic tail.
                byte[] buffer = new byte[4];
                if (randomAccessFile.read(buffer) != -1) {
                    // print magic tail.
                    for (byte currentByte : buffer) {
                        Log.i(TAG, String.format("%x", currentByte));
                    }
                } else {
                    // Failed to read the magic tail.
                    Log.e(TAG, "读取失败.");
                    return 0;
                }
            }

            // Seeks again because the header read, or the debug dump, has moved the file pointer.
            randomAccessFile.seek(magicTailPosition);
            int magicTail = littleEndianToBig(randomAccessFile.readInt());
            PhoneLogger.logDebug(TAG, "magicTail: " + magicTail);

            if (magicTail != MAGIC_DIC_TAIL) {
                PhoneLogger.logInfo(TAG, "failed to verify magic tail. Need copy dic from assets.");
                dicVersion = 0; // The magic tail does not match.
            }

        } catch (IOException e) {
            // An unreadable file counts as having no version.
            dicVersion = 0;
        }
        PhoneLogger.logDebug(TAG, "readFileDicVersion: " + dicVersion);
        return dicVersion;
    }

    /**
     * Overwrites dicPath in 512 KB chunks until read stops returning a positive count. Invalid
     * input or any exception returns false.
     */
    private static boolean copyAssetsFile(Context context, String fileName, String dicPath) {
        // Check for invalid inputs
        if (HarassDetectHelper.isInvalidInput(context, fileName, dicPath)) {
            return false;
        }

        AssetManager assetManager = context.getAssets();
        try (InputStream is = assetManager.open(fileName);
             FileOutputStream fos = new FileOutputStream(dicPath);) {
            byte[] buffer = new byte[512 * 1024];
            int length;
            while ((length = is.read(buffer)) > 0) {
                fos.write(buffer, 0, length);
            }
            return true;
        } catch (Exception e) {
            PhoneLogger.logErrorWithException(TAG, "Copy assets file failed", e);
        }
        return false;
    }
}

/*
 * Static helpers for a harassing-call detection module: the active region and a test flag are kept
 * in static fields, while dictionary hashes, download times, versions and a device id are kept in
 * the "MyPreferences" shared preferences. Many preference keys end with currentRegion, so
 * setRegion must run before those save and get methods, or the text "null" becomes part of the
 * key. prepareDicFiles fills an empty extension directory by copying bundled zip assets and
 * unpacking them through unzipExtensions and unzipDic. unzipEncrypted unpacks password-protected
 * archives into the region's subfolder and records their hashes. The other helpers check input,
 * read and copy JSON objects, hash strings and files, and query the active network.
 */
package harass.detect;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.AssetManager;
import android.net.ConnectivityManager;
import android.net.Network;
import android.net.NetworkCapabilities;
import android.os.Build;
import android.text.TextUtils;
import android.util.Log;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import org.json.JSONException;
import org.json.JSONObject;

import net.lingala.zip4j.ZipFile;
import net.lingala.zip4j.model.FileHeader;

/**
 * Every member is static, so the region and test-mode state is shared by all callers in the
 * process.
 */
public class HarassDetectHelper {
    // Region code -> server region; unknown regions fall back to "sgp"
    private static final Map<String, String> regionMap = Map.of(
            "in", "in",
            "id", "id",
            "vn", "sg"
    );
    /**
     * Set only by setRegion, already lower-cased; it is added to preference keys and names the
     * subfolder used by unzipEncrypted, and it stays null until setRegion is called.
     */
    private static String currentRegion = null;
    /**
     * Derived from regionMap in setRegion, for example "VN" becomes "vn" and then "sg", while "TH"
     * becomes "th" and, not being mapped, "sgp".
     */
    private static String serverRegion = null;
    private static boolean testMode = false;

    /**
     * Returns true only when the active network reports both INTERNET and VALIDATED; a null
     * context, service, network or capability set at any step gives false.
     */
    public static boolean isNetworkValidated(Context context) {
        if (isInvalidInput(context)) {
            return false;
        }
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        if (cm != null) {
            Network activeNetwork = cm.getActiveNetwork();
            if (activeNetwork != null) {
                NetworkCapabilities networkCapabilities = cm.getNetworkCapabilities(activeNetwork);
                // INTERNET alone means the network claims internet access; VALIDATED also requires
                // that the system's own connectivity check passed.
                return networkCapabilities != null
                        && networkCapabilities.hasCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET)
                        && networkCapabilities.hasCapability(NetworkCapabilities.NET_CAPABILITY_VALIDATED);
            }
        }
        return false;
    }

    /**
     * Recognises the marker built by genTimeoutJson; a null object, a missing flag or a false flag
     * give false, and a non-boolean value throws JSONException, which is logged and also gives
     * false.
     */
    public static boolean isTimeoutJson(JSONObject json) {
        try {
            return (json != null && json.has("timeOutFlag") && json.getBoolean("timeOutFlag"));
        } catch (JSONException e) {
            PhoneLogger.logError("[Harass_Detec_CommonHelper]:", "do isTimeoutJson failed.");
        }
        return false;
    }

    /**
     * null or the literal "null" gives the sentinel "inputException"; otherwise the text is cut to
     * maxLength characters, so "abcdef" with 3 gives "abc"; maxLength must not be negative for
     * non-empty text, or substring throws.
     */
    public static String truncateString(String str, int maxLength) {
        if (hasNullString(str)) {
            return "inputException";
        }
        return str.length() > maxLength ? str.substring(0, maxLength) : str;
    }

    /**
     * The key and object are checked first, so checkJsonString can only answer 0 or 1 here; an
     * absent key, a JSON null or the text "null" all give "none".
     */
    public static String getStringOrNone(String key, JSONObject json) {
        if (hasNullString(key) || json == null) {
            return "inputException";
        }
        try {
            if (checkJsonString(key, json) != 0) {
                return json.getString(key);
            }
        } catch (JSONException e) {
            PhoneLogger.logErrorWithException("[Harass_Detec_CommonHelper]:", "merge string from json failed, exception:", e);
        }
        return "none";
    }

    /**
     * Removes the matching pair of cloud_ and local_ hash entries that prepareDicFiles and
     * unzipDic write, so name "x.mdic" removes "cloud_x.mdic" and "local_x.mdic"; context is not
     * checked, so a null context ends in the catch block and is only logged.
     */
    public static void removeDicSha256(Context context, String name) {
        if (TextUtils.isEmpty(name)) {
            return;
        }
        try {
            SharedPreferences sharedPreferences = context.getSharedPreferences("MyPreferences", Context.MODE_PRIVATE);
            SharedPreferences.Editor editor = sharedPreferences.edit();
            editor.remove("cloud_" + name);
            editor.remove("local_" + name);
            editor.apply();
            PhoneLogger.logDebug("[Harass_Detec_CommonHelper]:", name + " dicSha256 已删除.");
        } catch (Exception e) {
            PhoneLogger.logError("[Harass_Detec_CommonHelper]:", name + " removeDicSha256 失败. e: " + e);
        }
    }

    /**
     * Removes the key that saveEdicVersion wrote for the current region, so getEdicVersion returns
     * its default afterwards.
     */
    public static void clearEdicVersion(Context context) {
        if (context == null) {
            return;
        }
        SharedPreferences sharedPreferences = context.getSharedPreferences("MyPreferences", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.remove("edicVersion" + currentRegion);
        editor.apply();
    }

    /**
     * Stores epoch milliseconds that getDownloadTime reads back; type 0 writes the
     * mdicDownloadTime key and type 1 the edicDownloadTime key, both with currentRegion added, and
     * any other type writes nothing.
     */
    public static void saveDownloadTime(Context context, int type) {
        if (isInvalidInput(context)) {
            return;
        }
        long downloadTime = System.currentTimeMillis();
        SharedPreferences sharedPreferences = context.getSharedPreferences("MyPreferences", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPreferences.edit();
        if (type == 0) {
            editor.putLong("mdicDownloadTime" + currentRegion, downloadTime);
        } else if (type == 1) {
            editor.putLong("edicDownloadTime" + currentRegion, downloadTime);
        }
        editor.apply();
    }

    /**
     * Uses the same type-to-key mapping as getDicSha256ByType, so a hash saved here with type 0 or
     * 1 is the value that method returns for the same region.
     */
    public static void saveDicSha256(Context context, int type, String sha256) {
        if (isInvalidInput(context, sha256)) {
            return;
        }
        SharedPreferences sharedPreferences = context.getSharedPreferences("MyPreferences", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPreferences.edit();
        String prefKey = "";
        if (type == 0) {
            prefKey = "mdicSHA256" + currentRegion;
        } else if (type == 1) {
            prefKey = "edicSHA256" + currentRegion;
        }
        editor.putString(prefKey, sha256);
        editor.apply();
    }

    /**
     * Writes any key without validation; every failure, a null context included, is logged and
     * swallowed, so callers cannot tell whether the value was stored.
     */
    public static void setDicSha256(Context context, String prefKey, String sha256) {
        try {
            SharedPreferences sharedPreferences = context.getSharedPreferences("MyPreferences", Context.MODE_PRIVATE);
            SharedPreferences.Editor editor = sharedPreferences.edit();
            editor.putString(prefKey, sha256);
            editor.apply();
        } catch (Exception e) {
            PhoneLogger.logError("[Harass_Detec_CommonHelper]:", "setDicSha256 失败. e: " + e);
        }
    }

    /**
     * A null version is rejected by isInvalidInput, so an existing stored version is never
     * overwritten with null.
     */
    public static void saveEdicVersion(Context context, String edicVersion) {
        if (isInvalidInput(context, edicVersion)) {
            return;
        }
        SharedPreferences sharedPreferences = context.getSharedPreferences("MyPreferences", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putString("edicVersion" + currentRegion, edicVersion);
        editor.apply();
    }

    /**
     * region must not be null, since toLowerCase would throw; lower-casing makes "IN" and "in"
     * select the same keys, folder and server region.
     */
    public static void setRegion(String region) {
        currentRegion = region.toLowerCase();
        serverRegion = regionMap.getOrDefault(currentRegion, "sgp");
    }

    public static void setTestMode(boolean mode) {
        testMode = mode;
    }

    /**
     * Returns two different shapes on failure: a message object from PhoneLogger.buildMessageJson
     * for null or "null" input, and null for text that does not parse, so callers must handle
     * both.
     */
    public static JSONObject parseJson(String string) {
        if (hasNullString(string)) {
            return PhoneLogger.buildMessageJson("inputException");
        }
        JSONObject jsonObject = null;
        try {
            jsonObject = new JSONObject(string);
        } catch (JSONException e) {
            PhoneLogger.logErrorWithException("[Harass_Detec_CommonHelper]:", "字符串转Json失败", e);
        }
        return jsonObject;
    }

    /**
     * Copies every top-level asset whose name ends in ".zip" into files/extension under the same
     * name, 1024 bytes at a time; the directory must already exist, as prepareDicFiles ensures, or
     * each copy fails and is only logged.
     */
    public static void migrateAssetDics(Context context) {
        if (isInvalidInput(context)) return;
        AssetManager assetManager = context.getAssets();
        String[] files = null;
        try {
            files = assetManager.list("");
        } catch (IOException e) {
            Log.e("[Harass_Detec_CommonHelper]:", "获取assets目录失败.");
        }
        // If listing the assets failed, files stays null and nothing is copied.
        if (files != null) {
            for (String filename : files) {
                if (filename.endsWith(".zip")) {
                    String outputPath = context.getFilesDir().getAbsolutePath() + "/extension/" + filename;
                    // try-with-resources closes both streams even when a read or write fails
                    // partway.
                    try (InputStream in = assetManager.open(filename);
                         FileOutputStream out = new FileOutputStream(outputPath)) {
                        byte[] buffer = new byte[1024];
                        int bytesRead;
                        while ((bytesRead = in.read(buffer)) != -1) {
                            out.write(buffer, 0, bytesRead);
                        }
                        out.flush();
                    } catch (IOException e) {
                        Log.e("[Harass_Detec_CommonHelper]:", "从assets目录迁移dic文件失败.");
                    }
                }
            }
        }
    }

    /**
     * Works on a copy made by reparsing toString(), so the caller's object is left unchanged, and
     * any existing "source" value is replaced; null input gives a message object and a parse
     * failure gives null.
     */
    public static JSONObject withSource(JSONObject jsonObject, int source) {
        if (jsonObject == null) {
            return PhoneLogger.buildMessageJson("inputException");
        }
        try {
            JSONObject modifiedJson = new JSONObject(jsonObject.toString());
            if (modifiedJson.has("source")) {
                modifiedJson.remove("source");
            }
            modifiedJson.put("source", source);
            return modifiedJson;
        } catch (JSONException e) {
            PhoneLogger.logErrorWithException("[Harass_Detec_CommonHelper]:", "添加查询来源异常", e);
            return null;
        }
    }

    /**
     * Same copy-and-replace steps as withSource, applied to the "validFlag" key, with the same two
     * failure results.
     */
    public static JSONObject withValidFlag(JSONObject jsonObject, int flag) {
        if (jsonObject == null) {
            return PhoneLogger.buildMessageJson("inputException");
        }
        try {
            JSONObject modifiedJson = new JSONObject(jsonObject.toString());
            if (modifiedJson.has("validFlag")) {
                modifiedJson.remove("validFlag");
            }
            modifiedJson.put("validFlag", flag);
            return modifiedJson;
        } catch (JSONException e) {
            PhoneLogger.logErrorWithException("[Harass_Detec_CommonHelper]:", "添加缓存命中是否有效标志异常", e);
            return null;
        }
    }

    /**
     * Hashes the UTF-8 bytes of the text into lowercase hex, two characters per byte; null or
     * "null" gives "inputException" and any failure, including an unknown algorithm name, gives
     * "cryptoException".
     */
    public static String sha256Hex(String str) {
        if (hasNullString(str)) {
            return "inputException";
        }
        try {
            MessageDigest md = MessageDigest.getInstance("SHA256");
            byte[] digest = md.digest(str.getBytes(StandardCharsets.UTF_8));
            StringBuilder sb = new StringBuilder();
            for (byte b : digest) {
                // Masking with 0xff stops sign extension: byte -1 would otherwise print as
                // "ffffffff", but masked it is 255, printed as "ff".
                String hex = Integer.toHexString(0xff & b);
                // Pads single-digit values so each byte takes two characters, for example 0x0a
                // prints "a" and becomes "0a".
                if (hex.length() == 1) {
                    sb.append('0');
                }
                sb.append(hex);
            }
            return sb.toString();
        } catch (Exception e) {
            PhoneLogger.logErrorWithException("[Harass_Detec_CommonHelper]:", "Failed to calculate SHA256", e);
        }
        return "cryptoException";
    }

    /**
     * Streams the file in 1024-byte chunks, so the file is never held in memory whole; a missing
     * or unreadable file gives "cryptoException", and callers such as unzipDic store that text as
     * the hash.
     */
    public static String sha256OfFile(String filePath) {
        if (hasNullString(filePath)) {
            return "inputException";
        }
        try {
            MessageDigest digest = MessageDigest.getInstance("SHA-256");
            try (FileInputStream fis = new FileInputStream(filePath)) {
                byte[] buffer = new byte[1024];
                int bytesRead;
                while ((bytesRead = fis.read(buffer)) != -1) {
                    digest.update(buffer, 0, bytesRead);
                }
                byte[] hashBytes = digest.digest();
                StringBuilder hexString = new StringBuilder();
                for (byte b : hashBytes) {
                    String hex = Integer.toHexString(0xff & b);
                    if (hex.length() == 1) hexString.append('0');
                    hexString.append(hex);
                }
                return hexString.toString();
            }
        } catch (Exception e) {
            PhoneLogger.logErrorWithException("[Harass_Detec_CommonHelper]:", "Failed to calculate SHA256 for the file", e);
        }
        return "cryptoException";
    }

    /**
     * Ensures the extension directory holds dictionaries: on an empty directory the bundled
     * archives are copied from assets and unpacked, otherwise the stored hashes are refreshed.
     */
    public static boolean prepareDicFiles(Context context) {
        if (isInvalidInput(context)) {
            return false;
        }
        boolean ret = false;
        File filesDir = context.getFilesDir();
        // The same files/extension directory that migrateAssetDics, unzipDic and unzipExtensions
        // use.
        File dicDir = new File(filesDir, "/extension/");

        // mkdir creates only the last level, which is enough because getFilesDir names the app's
        // own directory; if it fails, false is returned before any copying.
        if (!dicDir.exists()) {
            if (!dicDir.mkdir()) {
                PhoneLogger.logError("[Harass_Detec_CommonHelper]:", "创建 " + dicDir.getAbsolutePath() + " 失败.");
                return ret;
            }
        }

        // listFiles is null when the path is not a readable directory, which sends control to the
        // else branch; an empty directory is filled from assets, the cloud_ reference hashes for
        // the three regions are stored, and true is returned even if copying or unpacking failed.
        if (dicDir.listFiles() != null && (dicDir.listFiles()).length == 0) {
            HarassDetectHelper.migrateAssetDics(context);
            HarassDetectHelper.unzipExtensions(context);
            setDicSha256(context, "cloud_in202412.mdic", "653fa334414a28aaec02691c70c98baffc1a7305c429487cdcca25af774eb17d");
            setDicSha256(context, "cloud_id202412.mdic", "2eaec65c60f7e6d4456e63636fb64951e82b1aeabaa5d0c0cf0fa690e47f9d30");
            setDicSha256(context, "cloud_vn202412.mdic", "c21cb4e7fc8adc19246579a33fc046a71393e98da84cdf3c0181d768d653d75a");
            ret = true;
        } else {
            // A non-empty directory is scanned one level into each subfolder: a file ending in
            // "dic" sets the result, and the fixed-name .mdic file in the in, id or vn folder has
            // its cloud_ reference hash rewritten and its local_ hash recomputed from disk.
            if (dicDir.isDirectory()) {
                File[] fileList = dicDir.listFiles();
                for (File unzipDir : fileList) {
                    if (unzipDir.isDirectory()) {
                        if (unzipDir.listFiles() != null && (unzipDir.listFiles()).length != 0) {
                            File[] listFiles = unzipDir.listFiles();
                            for (File fileInf : listFiles) {
                                // endsWith("dic") matches names such as "x.mdic" or "x.edic"; the
                                // loop keeps going after a match, so every region's hashes are
                                // still refreshed.
                                if (fileInf.getName().endsWith("dic")) {
                                    ret = true;
                                }
                                if (unzipDir.getName().equals("in") && fileInf.getName().equals("202412.mdic")) {
                                    setDicSha256(context, "cloud_in202412.mdic", "653fa334414a28aaec02691c70c98baffc1a7305c429487cdcca25af774eb17d");
                                    setDicSha256(context, "local_in202412.mdic", HarassDetectHelper.sha256OfFile(fileInf.getAbsolutePath()));
                                }

                                if (unzipDir.getName().equals("id") && fileInf.getName().equals("202412.mdic")) {
                                    setDicSha256(context, "cloud_id202412.mdic", "2eaec65c60f7e6d4456e63636fb64951e82b1aeabaa5d0c0cf0fa690e47f9d30");
                                    setDicSha256(context, "local_id202412.mdic", HarassDetectHelper.sha256OfFile(fileInf.getAbsolutePath()));
                                }

                                if (unzipDir.getName().equals("vn") && fileInf.getName().equals("202412.mdic")) {
                                    setDicSha256(context, "cloud_vn202412.mdic", "c21cb4e7fc8adc19246579a33fc046a71393e98da84cdf3c0181d768d653d75a");
                                    setDicSha256(context, "local_vn202412.mdic", HarassDetectHelper.sha256OfFile(fileInf.getAbsolutePath()));
                                }
                            }
                        }
                    }
                    // A dictionary file lying directly in the extension directory returns at once,
                    // skipping the hash refresh for entries listed after it, and listFiles does
                    // not promise any order; a directory holding only leftover zip files returns
                    // false.
                    if (unzipDir.isFile() && unzipDir.getName().endsWith("dic")) {
                        return true;
                    }
                }
            }
        }
        return ret;
    }

    /**
     * Returns -1 for a bad key, a null object or an exception, 0 when the key is missing or its
     * value is not a JSON object, and 1 otherwise; optJSONObject gives null for strings and
     * numbers, so only a nested object reaches 1.
     */
    public static int checkJsonValue(String key, JSONObject json) {
        if (hasNullString(key) || json == null) {
            return -1;
        }
        try {
            if (!json.has(key)) {
                PhoneLogger.logDebug("[Harass_Detec_CommonHelper]:", "检测到 " + key + " 不存在.");
                return 0;
            }
            if (json.optJSONObject(key) == null || json.optJSONObject(key).equals("null") || json.opt(key) == JSONObject.NULL
            ) {
                PhoneLogger.logDebug("[Harass_Detec_CommonHelper]:", "检测到 " + key + " 为null.");
                return 0;
            }
        } catch (Exception e) {
            PhoneLogger.logErrorWithException("[Harass_Detec_CommonHelper]:", "检测json数据中的异常值发生错误", e);
            return -1;
        }
        return 1;
    }

    /**
     * True for a null context, more than 10 strings or any null string; unlike hasNullString, the
     * literal "null" and empty strings pass, and a call with only a context checks just the
     * context.
     */
    public static boolean isInvalidInput(Context context, String... strings) {
        if (strings.length > 10 || context == null) {
            PhoneLogger.logError("[Harass_Detec_CommonHelper]:", "输入检查的String超过阈值或Context为null.");
            return true;
        }
        for (String string : strings) {
            if (string == null) {
                return true;
            }
        }
        return false;
    }

    /**
     * Treats the literal text "null" like a null reference, and more than 10 arguments count as
     * invalid, so hasNullString("a", "null") is true.
     */
    public static boolean hasNullString(String... strings) {
        if (strings.length > 10) {
            PhoneLogger.logError("[Harass_Detec_CommonHelper]:", "输入检查的String超过阈值.");
            return true;
        }
        for (String string : strings) {
            if (string == null || string.equals("null")) {
                return true;
            }
        }
        return false;
    }

    /**
     * Same -1, 0, 1 scheme as checkJsonValue, but any value type can pass because optString turns
     * the value into text; an empty string value gives 1.
     */
    public static int checkJsonString(String key, JSONObject json) {
        if (hasNullString(key) || json == null) {
            return -1;
        }
        if (!json.has(key)) {
            PhoneLogger.logDebug("[Harass_Detec_CommonHelper]:", "检测到 " + key + " 不存在.");
            return 0;
        }
        if (json.optString(key) == null || json.optString(key).equals("null") || json.opt(key) == JSONObject.NULL
        ) {
            PhoneLogger.logDebug("[Harass_Detec_CommonHelper]:", "检测到 " + key + " 为null.");
            return 0;
        }
        return 1;
    }

    /**
     * Extracts a plain archive into the extension directory, then recomputes the local_ hashes of
     * all three regions' fixed-name .mdic files whatever the archive held, and deletes the
     * archive; a dictionary that is still missing gets "cryptoException" as its local hash.
     */
    public static boolean unzipDic(Context context, String zipName, String filePath) {
        if (isInvalidInput(context, zipName, filePath)) {
            return false;
        }

        boolean ret = false;
        long startTime = System.currentTimeMillis();
        File extensionDir = new File(context.getFilesDir(), "/extension/");

        try {
            ZipFile zipFile = new ZipFile(filePath);
            zipFile.extractAll(extensionDir.getAbsolutePath());
            zipFile.close();
            long endTime = System.currentTimeMillis();
            long costTime = endTime - startTime;
            PhoneLogger.logDebug("[Harass_Detec_CommonHelper]:", "压缩文件:" + zipName + ", 解压耗时:" + costTime + "ms.");

            setDicSha256(context, "local_in202412.mdic",
                    sha256OfFile(extensionDir.getAbsolutePath() + "/in/202412.mdic"));
            setDicSha256(context, "local_id202412.mdic",
                    sha256OfFile(extensionDir.getAbsolutePath() + "/id/202412.mdic"));
            setDicSha256(context, "local_vn202412.mdic",
                    sha256OfFile(extensionDir.getAbsolutePath() + "/vn/202412.mdic"));
            new File(filePath).delete();
            ret = true;
        } catch (Exception e) {
            PhoneLogger.logErrorWithException("[Harass_Detec_CommonHelper]:", "对 " + zipName + " 解压失败", e);
        }
        return ret;
    }

    /**
     * Unpacks each top-level .zip file from a listing taken before extraction, so newly created
     * folders are not visited; unzipDic deletes each archive it unpacks and this loop deletes each
     * one that fails, so no archive is left to retry.
     */
    private static void unzipExtensions(Context context) {
        if (isInvalidInput(context)) {
            return;
        }
        try {
            File dirFile = context.getFilesDir();
            File extensionDir = new File(dirFile, "/extension/");
            if (extensionDir.isDirectory()) {
                File[] fileList = extensionDir.listFiles();
                for (File file : fileList) {
                    if (file.isFile() && file.getName().endsWith(".zip")
                            && !unzipDic(context, file.getName(), file.getAbsolutePath())) {
                        file.delete();
                    }
                }
            }
        } catch (Exception e) {
            PhoneLogger.logError("[Harass_Detec_CommonHelper]:", "解压文件失败. e: " + e);
        }
    }

    /**
     * Extracts into extension/<currentRegion>/, so setRegion must have been called; a null or
     * empty password returns false before the archive is opened.
     */
    public static boolean unzipEncrypted(Context context, String dicFileName, String zipFileName, String zipFilePath, String password) {
        if (TextUtils.isEmpty(password)) {
            PhoneLogger.logDebug("[Harass_Detec_CommonHelper]:", "文件：" + zipFilePath + " 解压密码为空，跳过.");
            return false;
        }

        long startTime = System.currentTimeMillis();
        File extensionDir = new File(context.getFilesDir(), "/extension/" + currentRegion + "/");

        try (ZipFile zipFile = new ZipFile(zipFilePath, password.toCharArray())) {
            File dicFile = new File(extensionDir, dicFileName);
            if (zipFile.isEncrypted()) {
                System.out.println("ZIP 文件已加密，正在使用密码解压...");
            }
            // Each entry is extracted under a temporary name and then renamed into place
            for (FileHeader entry : zipFile.getFileHeaders()) {
                String fileName = entry.getFileName();
                // The temporary name keeps only the last path component plus "_tmp", so
                // "sub/a.mdic" is first written as "a.mdic_tmp" at the folder root.
                String tempFileName = new File(fileName).getName() + "_tmp";
                zipFile.extractFile(entry, extensionDir.getAbsolutePath(), tempFileName, null);

                File tmpFile = new File(extensionDir.getAbsolutePath(), tempFileName);
                File targetFile = new File(extensionDir.getAbsolutePath(), fileName);
                // The check runs after extraction, so a rejected entry's temporary file is
                // deleted; an entry such as "../x.mdic" resolves outside the region folder and
                // stops the whole extraction.
                if (!isInsideDir(extensionDir, targetFile)) {
                    PhoneLogger.logError("[Harass_Detec_CommonHelper]:", "解压文件路径异常: " + fileName);
                    tmpFile.delete();
                    zipFile.close();
                    return false;
                }
                // A failed rename also ends the extraction with false, leaving earlier entries in
                // place.
                if (tmpFile.renameTo(targetFile)) {
                    PhoneLogger.logDebug("[Harass_Detec_CommonHelper]:", "重命名成功.");
                } else {
                    PhoneLogger.logError("[Harass_Detec_CommonHelper]:", "重命名失败.");
                    zipFile.close();
                    return false;
                }
            }
            long endTime = System.currentTimeMillis();
            long costTime = endTime - startTime;
            PhoneLogger.logDebug("[Harass_Detec_CommonHelper]:", "压缩文件:" + zipFilePath + ", 解压完成，用时：" + costTime + " ms");
            // Six digits plus ".zip", as in "123456.zip", are stored as type 0, and eight digits
            // plus "_incr.zip", as in "12345678_incr.zip", as type 1; any other archive name
            // stores no archive hash.
            if (zipFileName.matches("\\d{6}\\.zip")) {
                saveDicSha256(context, 0, sha256OfFile(zipFilePath));
            } else if (zipFileName.matches("\\d{8}_incr\\.zip")) {
                saveDicSha256(context, 1, sha256OfFile(zipFilePath));
            }
            // The key joins "local_", the region and the file name, so region "in" with "x.mdic"
            // gives "local_inx.mdic", the same shape that prepareDicFiles writes.
            setDicSha256(context, "local_" + getRegion() + dicFileName, sha256OfFile(dicFile.getAbsolutePath()));
            zipFile.close();
            // The archive is deleted only after its hash has been read from disk just above.
            new File(zipFilePath).delete();
            return true;
        } catch (Exception e) {
            PhoneLogger.logError("[Harass_Detec_CommonHelper]:", "解压失败. " + e);
        }
        return false;
    }

    /**
     * Canonical paths resolve ".." and symbolic links before comparing; the trailing separator
     * stops sibling prefixes from matching, so base "/f/in" does not accept "/f/inx/a".
     */
    private static boolean isInsideDir(File dir, File file) throws IOException {
        String basePath = dir.getCanonicalPath() + File.separator;
        return file.getCanonicalPath().startsWith(basePath);
    }

    /**
     * Builds the marker that isTimeoutJson recognises; the object is returned whether or not put
     * succeeded.
     */
    public static JSONObject genTimeoutJson() {
        JSONObject timeoutJson = new JSONObject();
        try {
            timeoutJson.put("timeOutFlag", true);
            return timeoutJson;
        } catch (JSONException e) {
            PhoneLogger.logError("[Harass_Detec_CommonHelper]:", "genTimeoutJson failed.");
        }
        return timeoutJson;
    }

    /**
     * Creates a random UUID once and stores it, so later calls return the same value; "0" is the
     * stored default meaning none has been saved yet.
     */
    public static String getDeviceUuid(Context context) {
        if (isInvalidInput(context)) {
            return "inputException";
        }
        SharedPreferences sharedPreferences = context.getSharedPreferences("MyPreferences", Context.MODE_PRIVATE);
        String uuid = sharedPreferences.getString("deviceUUID", "0");
        if (!uuid.equals("0")) {
            PhoneLogger.logDebugMasked("[Harass_Detec_CommonHelper]:", "当前设备UUID已存在，从Perf获取：" + uuid);
            return uuid;
        }

        String newUuid = UUID.randomUUID().toString();
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putString("deviceUUID", newUuid);
        editor.apply();
        return newUuid;
    }

    /**
     * A missing key returns a fixed placeholder rather than null, so callers can compare the
     * result with a computed hash without a null check.
     */
    public static String getDicSha256(Context context, String prefKey) {
        try {
            SharedPreferences sharedPreferences = context.getSharedPreferences("MyPreferences", Context.MODE_PRIVATE);
            return sharedPreferences.getString(prefKey, "XXXXXXXXXX1111XXXXXXXX11XXXXXXXXXX1111XXXXXXXXXX111111XXXXXXXXXX");
        } catch (Exception e) {
            PhoneLogger.logError("[Harass_Detec_CommonHelper]:", "getDicSha256 失败. e: " + e);
        }
        return "XXXXXXXXXX1111XXXXXXXX11XXXXXXXXXX1111XXXXXXXXXX111111XXXXXXXXXX";
    }

    public static String getDeviceModel() {
        return Build.MODEL;
    }

    /**
     * Reads the value saveDicSha256 stored for the current region; "0" means none has been saved,
     * and a type other than 0 or 1 reads the empty key.
     */
    public static String getDicSha256ByType(Context context, int type) {
        if (isInvalidInput(context)) {
            return "inputException";
        }
        SharedPreferences sharedPreferences = context.getSharedPreferences("MyPreferences", Context.MODE_PRIVATE);
        String prefKey = "";
        if (type == 0) {
            prefKey = "mdicSHA256" + currentRegion;
        } else if (type == 1) {
            prefKey = "edicSHA256" + currentRegion;
        }
        return sharedPreferences.getString(prefKey, "0");
    }

    /**
     * A non-empty region argument replaces currentRegion in the key; 0 means no time was recorded
     * or the type is neither 0 nor 1, and the context is not null-checked.
     */
    public static long getDownloadTime(Context context, int type, String region) {
        if (TextUtils.isEmpty(region)) {
            region = HarassDetectHelper.getRegion();
        }
        SharedPreferences sharedPreferences = context.getSharedPreferences("MyPreferences", Context.MODE_PRIVATE);
        long downloadTime = 0L;
        if (type == 0) {
            downloadTime = sharedPreferences.getLong("mdicDownloadTime" + region, 0L);
        } else if (type == 1) {
            downloadTime = sharedPreferences.getLong("edicDownloadTime" + region, 0L);
        }
        return downloadTime;
    }

    /**
     * Returns the fixed default string when no version has been saved for the current region.
     */
    public static String getEdicVersion(Context context) {
        if (isInvalidInput(context)) {
            return "inputException";
        }
        SharedPreferences sharedPreferences = context.getSharedPreferences("MyPreferences", Context.MODE_PRIVATE);
        return sharedPreferences.getString("edicVersion" + currentRegion, "20240701");
    }

    /**
     * Same lookup as getDicSha256 but with a different placeholder, so when one hash is read with
     * each method and both keys are missing, the two results still compare unequal.
     */
    public static String getDicSha256Fallback(Context context, String prefKey) {
        try {
            SharedPreferences sharedPreferences = context.getSharedPreferences("MyPreferences", Context.MODE_PRIVATE);
            return sharedPreferences.getString(prefKey, "XXXXXXXXXX3762XXXXXXXX20XXXXXXXXXXF894XXXXXXXXXXAF1830XXXXXXXXXX");
        } catch (Exception e) {
            PhoneLogger.logError("[Harass_Detec_CommonHelper]:", "getDicSha256 失败. e: " + e);
        }
        return "XXXXXXXXXX3762XXXXXXXX20XXXXXXXXXXF894XXXXXXXXXXAF1830XXXXXXXXXX";
    }

    /**
     * Removes only the last extension, so "a.b.mdic" gives "a.b"; a name whose only dot comes
     * first, such as ".mdic", or with no dot at all, is returned whole and logged.
     */
    public static String getBaseName(File file) {
        if (file == null) {
            return "inputException";
        }
        if (file.getName().contains(".")) {
            int index = file.getName().lastIndexOf(".");
            if (index > 0) {
                return file.getName().substring(0, index);
            } else {
                PhoneLogger.logError("[Harass_Detec_CommonHelper]:", "本地库文件名异常：index为0，是: " + file.getName());
                return file.getName();
            }
        } else {
            PhoneLogger.logError("[Harass_Detec_CommonHelper]:", "本地库文件名异常：无扩展名，是: " + file.getName());
            return file.getName();
        }
    }

    /**
     * Parses the JSON text stored under "spContact" and copies keys "0" to "4" of its
     * complaintPhoneNumbers object into a map keyed by those numbers; missing text or a missing
     * object gives an empty map, and an exception partway keeps the entries already added.
     */
    public static Map<Integer, String> getComplaintPhones(Context context) {
        SharedPreferences sp = context.getSharedPreferences("MyPreferences", Context.MODE_PRIVATE);
        String spContact = sp.getString("spContact", null);
        Map<Integer, String> complaintPhones = new HashMap<>();
        if (spContact == null) {
            return complaintPhones;
        }
        try {
            JSONObject json = new JSONObject(spContact);
            if (json.equals(JSONObject.NULL) || !json.has("complaintPhoneNumbers")) {
                return complaintPhones;
            }
            JSONObject contactJson = json.getJSONObject("complaintPhoneNumbers");
            if (contactJson == JSONObject.NULL) {
                return complaintPhones;
            }

            if (contactJson.has("0")) {
                complaintPhones.put(0, contactJson.getString("0"));
            }
            if (contactJson.has("1")) {
                complaintPhones.put(1, contactJson.getString("1"));
            }
            if (contactJson.has("2")) {
                complaintPhones.put(2, contactJson.getString("2"));
            }
            if (contactJson.has("3")) {
                complaintPhones.put(3, contactJson.getString("3"));
            }
            if (contactJson.has("4")) {
                complaintPhones.put(4, contactJson.getString("4"));
            }
        } catch (JSONException e) {
            PhoneLogger.logError("[Harass_Detec_CommonHelper]:", "spContact convert to json failed");
        }
        return complaintPhones;
    }

    public static String getRegion() {
        return currentRegion;
    }

    /**
     * null until setRegion has been called.
     */
    public static String getServerRegion() {
        return serverRegion;
    }

    public static boolean isTestMode() {
        return testMode;
    }

    /**
     * Returns 1 for Wi-Fi, 0 for cellular and -1 otherwise, including a null context or no active
     * network; Wi-Fi is checked first, so a network with both transports gives 1.
     */
    public static int getNetworkType(Context context) {
        if (isInvalidInput(context)) {
            return -1;
        }
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        if (cm != null) {
            Network activeNetwork = cm.getActiveNetwork();
            if (activeNetwork != null) {
                NetworkCapabilities networkCapabilities = cm.getNetworkCapabilities(activeNetwork);
                if (networkCapabilities != null) {
                    if (networkCapabilities.hasTransport(NetworkCapabilities.TRANSPORT_WIFI)) {
                        return 1;
                    } else if (networkCapabilities.hasTransport(NetworkCapabilities.TRANSPORT_CELLULAR)) {
                        return 0;
                    }
                }
            }
        }
        return -1;
    }
}

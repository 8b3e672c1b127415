/*
 * Keeps a region's offline phone-number dictionaries under files/extension/<region>/ up to date
 * and answers number lookups from them. refreshLocalDatabase and downloadOfflinePackage drive
 * updateLocalDatabase, which builds a request with getJsonData, encrypts and posts it, decrypts
 * the reply and hands each listed library to downloadDictFile. downloadDictFile fetches and unzips
 * the library, records its hash, version and download time, and calls cleanLocalDatabase to drop
 * older full dictionaries. queryLocalDatabase reads the same kind of directory, asking incremental
 * .edic files before the full .mdic file, and addFromType tags whatever it returns. getUpgradeTime
 * picks a random daily time once and persists it.
 */
package harass.detect;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import com.calrorix.sdk.dic.TedDic;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.time.LocalTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Random;

import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import config.ServerUrlSetting;

public class LocalNumQuery {

    /**
     * Shared generator, used only by getUpgradeTime to draw the random hour and minute.
     */
    private static Random random = new Random();

    // 给查询结果添加 fromType
    private static String addFromType(String res) {
        // Tags a lookup result by its fields: a "name" key gives fromType 3, otherwise a "type"
        // key gives 4, otherwise 0; e.g. {"type":"spam"} becomes {"type":"spam","fromType":4}.
        // Empty input yields an inputException message JSON, but input that JSONObject cannot
        // parse yields the bare string inputException, not JSON, so callers can get either shape.
        if (HarassDetectHelper.hasNullString(res)) {
            return PhoneLogger.buildMessageJson("inputException").toString();
        }
        JSONObject responseJsonObject;
        try {
            responseJsonObject = new JSONObject(res);
            // 判断字段是否存在
            if (responseJsonObject.has("name")) {
                responseJsonObject.put("fromType", 3);
            } else if (responseJsonObject.has("type")) {
                responseJsonObject.put("fromType", 4);
            } else {
                responseJsonObject.put("fromType", 0);
            }
        } catch (JSONException e) {
            PhoneLogger.logErrorWithException("[Harass_Detec_LocalNumQuery]:", "本地库查询添加FromType失败", e);
            responseJsonObject = null;
        }

        if (responseJsonObject != null) {
            return responseJsonObject.toString();
        }
        return "inputException";
    }

    // 清理除当前最新数据库以外的多余数据库
    private static void cleanLocalDatabase(Context context, String dicDir, String fileName, int dataType) {
        // Only full-library downloads are pruned: dataType 1 returns at once, so this method never
        // removes files after an incremental download. fileName must contain a dot, otherwise
        // substring throws and the catch below only logs.
        if (HarassDetectHelper.hasNullString(dicDir, fileName) || dataType == 1) {
            return;
        }
        try {
            File targetDir = new File(dicDir);

            File[] files = targetDir.listFiles();

            PhoneLogger.logDebug("[Harass_Detec_LocalNumQuery]:", "本地库清理目标:" + targetDir + ", 仅保留:" + fileName + ".");
            if (files != null && files.length > 0) {
                // 对文件按降序排列
                Arrays.sort(files, Collections.reverseOrder());
                for (File file : files) {
                    String name = file.getName();
                    String baseName = fileName.substring(0, fileName.lastIndexOf("."));
                    // For fileName 202405.zip the base name is 202405, so only 202405.zip and
                    // 202405.mdic survive; every other entry, including older .mdic files and any
                    // .edic files, is deleted.
                    if (!name.equals(fileName) && !name.equals(baseName + ".mdic")) {
                        // The stored hash kept under region plus file name is dropped before the
                        // file itself is deleted, even if the delete then fails.
                        HarassDetectHelper.removeDicSha256(context, HarassDetectHelper.getRegion() + name);
                        if (!file.delete()) {
                            PhoneLogger.logError("[Harass_Detec_LocalNumQuery]:", "删除:" + name + "失败,请确认文件是否存在，或权限是否足够.");
                        }
                    }
                }
                // Runs only when the listing was non-empty; the saved incremental version is
                // cleared because the .edic files it described were just deleted, and TedDic is
                // released.
                HarassDetectHelper.clearEdicVersion(context);
                TedDic.release();
                PhoneLogger.logInfo("[Harass_Detec_LocalNumQuery]:", "本地库清理完成");
            }
        } catch (Exception e) {
            PhoneLogger.logError("[Harass_Detec_LocalNumQuery]:", "cleanLocalDatabase 失败. e: " + e);
        }
    }

    private static boolean hasDictFile(Context context, int type) {
        // Reports whether the current region's directory holds a full dictionary named by six
        // digits plus .mdic (type 0, e.g. 202405.mdic) or an incremental one named by eight digits
        // plus _incr.edic (type 1); any other type, or a directory that cannot be listed, gives
        // false.
        if(HarassDetectHelper.isInvalidInput(context)) {
            return false;
        }
        String extensionPath = context.getFilesDir() + "/extension/" + HarassDetectHelper.getRegion() + "/";
        File directory = new File(extensionPath);
        File[] files = directory.listFiles();

        if (files != null) {
            for (File file : files) {
                if (type == 0) {
                    if (file.getName().matches("\\d{6}\\.mdic")) {
                        return true;
                    }
                } else if (type == 1) {
                    if (file.getName().matches("\\d{8}_incr\\.edic")) {
                        return true;
                    }
                }
            }
        }

        return false;
    }

    // 只要有一个下载失败，即下载失败，返回false
    public static boolean updateLocalDatabase(Context context, int type) {
        // Returns true only when the server call works and every listed library downloads; a reply
        // with updateAvailable false or a non-zero code downloads nothing and still returns true.
        // Any exception, including a missing JSON field, ends in the catch below and gives false.
        OkHttpClient client = new OkHttpClient();
        long start = System.currentTimeMillis();
        String extensionPath = context.getFilesDir() + "/extension/" + HarassDetectHelper.getRegion() + "/";
        if(!HarassDetectHelper.isNetworkValidated(context)) {
            return false;
        }

        try {
            JSONObject requestData = getJsonData(context, type);
            HarassCryptoManager.init(context);
            StringTriple encrypted = HarassCryptoManager.encrypt(context, requestData.toString());
            if (encrypted == null) {
                PhoneLogger.logError("[Harass_Detec_LocalNumQuery]:", "updateLocalDatabase, encrypted is null. ");
                return false;
            }
            // The encrypted result has three parts: the first goes into the deviceId header, the
            // second into cipherInfo, and the third is the JSON request body.
            RequestBody body = RequestBody.create(MediaType.get("application/json; charset=utf-8"),
                    StringTriple.getValueThree(encrypted));

            boolean allSuccess = true;
            // try-with-resources closes the response on every exit, including the early false
            // returns inside.
            try (Response response = client.newCall(new Request.Builder()
                    .url(ServerUrlSetting.apply("https://tel-num-" + HarassDetectHelper.getServerRegion() + ".numberlib.example/v2/outer/phoneLib"))
                    .post(body)
                    .header("deviceId", StringTriple.getValueOne(encrypted))
                    .header("cipherInfo", StringTriple.getValueTwo(encrypted))
                    .build()).execute()) {

                if (!response.isSuccessful() || response.body() == null) {
                    PhoneLogger.logError("[Harass_Detec_LocalNumQuery]:", "updateLocalDatabase failed, "
                            + "Response code:" + response.code());
                    return false;
                }
                String responseBody = response.body().string();
                JSONObject jsonObject = new JSONObject(responseBody);
                PhoneLogger.logDebug("[Harass_Detec_LocalNumQuery]:", "本地库更新返回：" + jsonObject);
                // A missing data field throws into the outer catch; an empty field or the literal
                // text null means there is nothing to apply and returns false.
                if (TextUtils.isEmpty(jsonObject.getString("data")) || jsonObject.getString("data").equals("null")) {
                    return false;
                }
                String data = HarassCryptoManager.decrypt(context, jsonObject.getString("data"));
                if (data == null) {
                    PhoneLogger.logError("[Harass_Detec_LocalNumQuery]:", "updateLocalDatabase, decrypted is null. ");
                    return false;
                }
                // The decrypted text replaces the ciphertext in place, so every later read of data
                // sees the parsed object; if that is not a JSON object, optJSONObject gives null
                // and the update stops.
                jsonObject.put("data", HarassDetectHelper.parseJson(data));
                if (jsonObject.optJSONObject("data") == null) {
                    return false;
                }
                // 保存号码商投诉电话，供 HarassDetectHelper.getComplaintPhones 读取
                if (jsonObject.getJSONObject("data").has("complaintPhoneNumbers")) {
                    // The whole data object, not only the phone list, is stored under spContact.
                    context.getSharedPreferences("MyPreferences", Context.MODE_PRIVATE).edit()
                            .putString("spContact", jsonObject.getJSONObject("data").toString()).apply();
                }

                if (jsonObject.getJSONObject("data").getBoolean("updateAvailable")
                        && jsonObject.getInt("code") == 0) {
                    JSONArray dictArray = jsonObject.getJSONObject("data").getJSONArray("libs");

                    for (int i = 0; i < dictArray.length(); i++) {
                        JSONObject dictObject = dictArray.getJSONObject(i);
                        String zipFileName = "";
                        String dictFileName = "";

                        // Type 0 maps version 202405 to 202405.zip and 202405.mdic; type 1 maps
                        // version 20240501 to 20240501_incr.zip and 20240501.edic. Any other type
                        // leaves both names empty.
                        if (type == 0) {
                            zipFileName = dictObject.getString("version") + ".zip";
                            dictFileName = dictObject.getString("version") + ".mdic";
                        } else if (type == 1) {
                            zipFileName = dictObject.getString("version") + "_incr.zip";
                            dictFileName = dictObject.getString("version") + ".edic";
                        }
                        if (!downloadDictFile(context, zipFileName, dictFileName, dictObject, extensionPath, type)) {
                            PhoneLogger.logDebug("[Harass_Detec_LocalNumQuery]:", zipFileName + " 下载失败.");
                            // A failed library does not stop the loop; the remaining ones are
                            // still attempted and only the overall result turns false.
                            allSuccess = false;
                        } else {
                            PhoneLogger.logDebug("[Harass_Detec_LocalNumQuery]:", zipFileName + " 下载成功.");
                        }
                    }
                }
            }

            PhoneLogger.logDebug("[Harass_Detec_LocalNumQuery]:", "本地库更新和下载，总共耗时:" + (System.currentTimeMillis() - start) + " ms.");
            return allSuccess;  // 返回下载结果
        } catch (Exception e) {
            PhoneLogger.logErrorWithException("[Harass_Detec_LocalNumQuery]:", "updateLocalDatabase failed, ", e);
        }

        return false;
    }

    private static boolean downloadDictFile(Context context, String zipFileName, String dictFileName, JSONObject dictObject, String extensionPath, int type) {
        // Downloads one library zip into extensionPath, unzips it with the server-given password
        // into dictFileName, then records version and download time. The expected hash is stored
        // under cloud_ plus region plus dictFileName before the download starts, so it is saved
        // even when the download later fails. Returns true only after unzip and bookkeeping both
        // succeed.
        if (dictObject != null && !HarassDetectHelper.isInvalidInput(context, zipFileName, extensionPath)) {
            File dictZipFile = new File(extensionPath + zipFileName);

            try {
                URL url = new URL(dictObject.getString("downloadUrl"));
                if (dictObject.has("dicSha256")) {
                    String dicSha256 = dictObject.getString("dicSha256");
                    HarassDetectHelper.setDicSha256(context, "cloud_" + HarassDetectHelper.getRegion() + dictFileName, dicSha256);
                } else {
                    // Value stored as the expected hash when the server sends no dicSha256.
                    String defaultSha256 = "XXXXXXXXXX1111XXXXXXXX11XXXXXXXXXX1111XXXXXXXXXX111111XXXXXXXXXX";
                    HarassDetectHelper.setDicSha256(context, "cloud_" + HarassDetectHelper.getRegion() + dictFileName, defaultSha256);
                }
                HttpURLConnection urlConnection = (HttpURLConnection) url.openConnection();
                urlConnection.setRequestMethod("GET");
                // Five-second connect and read limits; a timeout throws into the outer catch,
                // which deletes the partly written zip.
                urlConnection.setConnectTimeout(5000);
                urlConnection.setReadTimeout(5000);
                // The output stream overwrites any earlier zip of the same name instead of
                // appending to it.
                try (InputStream in = urlConnection.getInputStream();
                     FileOutputStream out = new FileOutputStream(dictZipFile, false)) {
                    byte[] buffer = new byte[4096];
                    int read;
                    while ((read = in.read(buffer)) != -1) {
                        out.write(buffer, 0, read);
                    }
                }

                String unzipPwd = dictObject.getString("unzipPwd");

                if (HarassDetectHelper.unzipEncrypted(context, dictFileName, zipFileName, dictZipFile.getAbsolutePath(), unzipPwd)) {
                    try {
                        if (type == 1) {
                            // Only incremental downloads record their version, which getJsonData
                            // later sends as the type 1 version.
                            HarassDetectHelper.saveEdicVersion(context, dictObject.getString("version"));
                        }
                        HarassDetectHelper.saveDownloadTime(context, type);
                    } catch (Exception e) {
                        PhoneLogger.logErrorWithException("[Harass_Detec_LocalNumQuery]:", "Failed to set version or download time", e);
                        return false;
                    }
                    // Pruning receives the zip name, so the new zip and its .mdic are kept; for
                    // type 1 cleanLocalDatabase returns without deleting.
                    cleanLocalDatabase(context, extensionPath, zipFileName, type);
                    return true;
                } else {
                    // A failed unzip removes the downloaded zip so it does not stay in the
                    // dictionary directory.
                    dictZipFile.delete();
                    return false;
                }
            } catch (Exception e) {
                if (dictZipFile.exists()) {
                    dictZipFile.delete();
                }
                PhoneLogger.logErrorWithException("[Harass_Detec_LocalNumQuery]:", "下载失败， 错误： ", e);
            }

        }
        return false;
    }

    private static int compareFileNames(File a, File b) {
        // Reverses name order, so 20240502.edic sorts before 20240501.edic, giving newest first
        // when names start with numeric versions.
        return b.getName().compareTo(a.getName());
    }

    // 准备更新上下文数据
    private static JSONObject getJsonData(Context context, int type) {
        // Builds the plain request
        // {header:{deviceId,deviceType,countryCode},data:{type,version,sha256,sdkVersion}} that
        // updateLocalDatabase encrypts. On invalid input or a directory that cannot be listed it
        // returns a message JSON instead, which the caller still encrypts and sends.
        if (HarassDetectHelper.isInvalidInput(context)) {
            return PhoneLogger.buildMessageJson("inputException");
        }
        String extensionPath = context.getFilesDir() + "/extension/" + HarassDetectHelper.getRegion() + "/";
        File dir = new File(extensionPath);
        // 无本地库的地区从默认版本开始更新
        dir.mkdirs();
        JSONObject requestData = new JSONObject();
        if (dir.exists() && dir.isDirectory()) {
            // 若无当前版本的dic库，则使用202001作为本地版本
            String latestBaseVersion = "202001";
            File[] files = dir.listFiles();
            if (files == null) {
                return PhoneLogger.buildMessageJson("makeJsonException");
            }
            if (files.length == 0) {
                PhoneLogger.logError("[Harass_Detec_LocalNumQuery]:", "[updateLocalDatabase] 没有dic文件，采用默认版本号.");
            }
            Arrays.sort(files, Comparator.comparing(File::getName).reversed());

            try {
                if (hasDictFile(context, 0)) {
                    // After the descending sort the last file has the smallest name: with
                    // 202405.mdic and 20240501.edic present, 202405.mdic is last because '.' sorts
                    // before '0', and its base name becomes the version. Without a six-digit
                    // .mdic, 202001 stays.
                    latestBaseVersion = HarassDetectHelper.getBaseName(files[files.length - 1]);
                }

                JSONObject data = new JSONObject();
                JSONObject header = new JSONObject();

                header.put("deviceId", HarassDetectHelper.getDeviceUuid(context));
                header.put("deviceType", HarassDetectHelper.getDeviceModel());
                header.put("countryCode", HarassDetectHelper.getRegion());
                data.put("type", type);
                if (type == 0) {
                    data.put("version", latestBaseVersion);
                } else if (type == 1) {
                    data.put("version", HarassDetectHelper.getEdicVersion(context));
                }
                data.put("sha256", HarassDetectHelper.getDicSha256ByType(context, type));
                data.put("sdkVersion", 1004);

                requestData.put("header", header);
                requestData.put("data", data);
            } catch (JSONException e) {
                PhoneLogger.logErrorWithException("[Harass_Detec_LocalNumQuery]:", "Prepare update data failed", e);
                return PhoneLogger.buildMessageJson("makeJsonException");
            }
            PhoneLogger.logDebug("[Harass_Detec_LocalNumQuery]:", "当前设备本地库大包：" + latestBaseVersion + ", 最新小包：" + HarassDetectHelper.getEdicVersion(context));
            return requestData;
        } else {
            PhoneLogger.logError("[Harass_Detec_LocalNumQuery]:", "[updateLocalDatabase] Dir does not exist or not a dir.");
            return PhoneLogger.buildMessageJson("makeJsonException");
        }
    }

    public static String queryLocalDatabase(Context context, String number, String region) {
        // Looks the number up in the directory of the region passed in, which need not be
        // HarassDetectHelper.getRegion used by the download side. Every path returns through
        // addFromType: a hit, a none message when no file answers, or dicException when no file
        // name ends in dic.
        if (HarassDetectHelper.isInvalidInput(context, number, region)) {
            return PhoneLogger.buildMessageJson("inputException").toString();
        }
        File dataDir = context.getFilesDir();
        File targetDir = new File(dataDir, "/extension/" + region + "/");
        File[] files = targetDir.listFiles();

        long tStart = System.currentTimeMillis();

        if (files != null) {
            // The loop only looks for one name ending in dic; that first match runs the whole
            // lookup, which always returns, so the body runs at most once.
            for (File file : files) {
                // 检查文件是否以 "dic" 结尾
                if (file.getName().endsWith("dic")) {
                    // 对文件名进行排序
                    Arrays.sort(files, (a, b) -> compareFileNames(a, b));

                    // 分离 .edic 和 .mdic 文件
                    List<File> edicFiles = new ArrayList<>();
                    // After the name-descending sort every .edic file is kept in newest-first
                    // order, while only the first .mdic seen, the one with the largest name, is
                    // used.
                    File mdicFile = null;

                    for (File f : files) {
                        if (f.getName().endsWith(".edic")) {
                            edicFiles.add(f);
                        } else if (mdicFile == null && f.getName().endsWith(".mdic")) {
                            mdicFile = f;
                        }
                    }

                    // 按倒序遍历 .edic 文件
                    for (File edicFile : edicFiles) {
                        // 初始化并查询 .edic 文件
                        TedDic.init(context, region + edicFile.getName(), edicFile.getAbsolutePath());
                        // TedDic keys each dictionary by region plus file name, with init before
                        // each query for the same key and path. The first non-empty result wins,
                        // so a newer incremental entry shadows older ones and the full library.
                        String res = TedDic.queryData(context, region + edicFile.getName(), edicFile.getAbsolutePath(), number);
                        if (!TextUtils.isEmpty(res)) {
                            PhoneLogger.logDebug("[Harass_Detec_LocalNumQuery]:", "在:" + targetDir.getAbsolutePath() + "/" + edicFile.getName() + "文件命中. ");
                            PhoneLogger.logDebugMasked("[Harass_Detec_LocalNumQuery]:", number + ", 结果:" + res);
                            PhoneLogger.logDebug("[Harass_Detec_LocalNumQuery]:", "查询耗时: " + (System.currentTimeMillis() - tStart) + " ms.");
                            return addFromType(res);
                        }
                    }

                    // 若 .edic 文件均未命中，检查 .mdic 文件
                    if (mdicFile != null) {
                        // The full library is asked only when no incremental file gave a result.
                        TedDic.init(context, region + mdicFile.getName(), mdicFile.getAbsolutePath());
                        String res = TedDic.queryData(context, region + mdicFile.getName(), mdicFile.getAbsolutePath(), number);
                        if (!TextUtils.isEmpty(res)) {
                            PhoneLogger.logDebug("[Harass_Detec_LocalNumQuery]:", "在：" + targetDir.getAbsolutePath() + "/" + mdicFile.getName() + "文件命中.");
                            PhoneLogger.logDebugMasked("[Harass_Detec_LocalNumQuery]:", number + "， 结果：" + res);
                            PhoneLogger.logDebug("[Harass_Detec_LocalNumQuery]:", "查询耗时:" + (System.currentTimeMillis() - tStart) + "ms.");
                            return addFromType(res);
                        }
                    }

                    // 未命中的数据格式化封装返回
                    PhoneLogger.logDebug("[Harass_Detec_LocalNumQuery]:", "本地库未命中, 耗时:" + (System.currentTimeMillis() - tStart) + "ms.");
                    // A miss still goes through addFromType, so the none message is tagged the
                    // same way a hit is.
                    return addFromType(PhoneLogger.buildMessageJson("none").toString());
                }
            }
        }

        PhoneLogger.logError("[Harass_Detec_LocalNumQuery]:", "本地库*dic文件缺失，查询结束.");

        return addFromType(PhoneLogger.buildMessageJson("dicException").toString());
    }

    public static String getUpgradeTime(Context context) {
        // Returns the stored HH:mm time, or picks one once and persists it under UpgradeTime; the
        // default "0" marks that none exists yet. Invalid input yields the plain string
        // inputException.
        if(HarassDetectHelper.isInvalidInput(context)) {
            return "inputException";
        }
        SharedPreferences sharedPreferences = context.getSharedPreferences("MyPreferences", Context.MODE_PRIVATE);
        String upgradeTime = sharedPreferences.getString("UpgradeTime", "0");

        if (!upgradeTime.equals("0")) {
            PhoneLogger.logDebug("[Harass_Detec_LocalNumQuery]:", "已生成离散升级时间，从Perf获取：" + upgradeTime);
            return upgradeTime;
        }

        // The hour is nextInt(8)+1, so 01 to 08, and the minute 0 to 59; e.g. draws 2 and 7 give
        // 03:07.
        LocalTime randomTime = LocalTime.of(
                random.nextInt(8) + 1,
                random.nextInt(60));
        DateTimeFormatter formatter = DateTimeFormatter.ofPattern("HH:mm");
        upgradeTime = randomTime.format(formatter);

        PhoneLogger.logDebug("[Harass_Detec_LocalNumQuery]:", "随机选择的升级时间为: " + upgradeTime + ".");

        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putString("UpgradeTime", upgradeTime);
        // apply writes to disk in the background, but a later call in the same process already
        // reads the new value from memory.
        editor.apply();

        return upgradeTime;
    }

    public static void downloadOfflinePackage(Context context, int type) {
        if(HarassDetectHelper.isInvalidInput(context)) {
            return;
        }

        // Two attempts in total: a true result ends at once, each failure, including one failed
        // library among several, starts the next attempt, and after both fail only an error is
        // logged.
        int maxRetries = 2;

        for (int retry = 0; retry < maxRetries; retry++) {
            boolean result = updateLocalDatabase(context, type);
            if (result) {
                return;
            } else {
                PhoneLogger.logInfo("[Harass_Detec_LocalNumQuery]:", "下载有失败项，尝试重试.");
            }
        }

        PhoneLogger.logError("[Harass_Detec_LocalNumQuery]:", "下载离线包失败.");
    }

    public static void refreshLocalDatabase(Context context, int type) {
        if(HarassDetectHelper.isInvalidInput(context)) {
            return;
        }
        // The type passes through unchanged: 0 for the full library, 1 for incremental.
        downloadOfflinePackage(context, type);
    }
}

/*
 * Sends three kinds of encrypted JSON POST request about a phone number (lookup, mark and
 * correction) and turns the replies into results. Each public call validates its inputs, then a
 * build*Request method assembles a {header, data} object. Its text is encrypted with
 * HarassCryptoManager, and the third value of the returned StringTriple is posted as the body,
 * with the first two values sent as the deviceId and cipherInfo headers. queryOnlineData is static
 * and returns a JSONObject reshaped by parseQueryResponse. markNumber and correctNumber return the
 * decrypted reply text or an error keyword. All three share one static OkHttpClient and run
 * synchronously on the caller's thread.
 */
package harass.detect;

import android.content.Context;
import android.text.TextUtils;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import config.ServerUrlSetting;

public class RequestOnlineData {
    /**
     * One client is shared by every request, so OkHttp's connection pool is reused across calls
     * instead of being created per call.
     */
    private static final OkHttpClient httpClient = new OkHttpClient();
    private static final ExecutorService executor = Executors.newCachedThreadPool();

    /**
     * Static and package-visible: when set, buildQueryRequest copies it into the request data as
     * "deviceType"; when null, that key is omitted.
     */
    static String deviceType;
    String phoneNumber;
    String deviceId;
    String ip;
    String cityName;
    String areaNum = "";


    /**
     * Reshapes the raw reply body into {data: {...}, fromType: n}, or into a PhoneLogger message
     * object for the inputException and none cases. The outer "data" string is decrypted and
     * parsed. Top-level code and message are taken from the outer reply, and everything else from
     * the decrypted object.
     */
    private static JSONObject parseQueryResponse(Context context, String jsonStrResp) {
        // 输入数据检测
        if (HarassDetectHelper.hasNullString(jsonStrResp)) {
            return PhoneLogger.buildMessageJson("inputException");
        }
        // result gets its keys only in the last two puts of the try, so when a JSONException is
        // caught below, the method returns an empty object rather than a partial reply.
        JSONObject result = new JSONObject();
        try {
            // A body that is not JSON throws here and ends in the catch below, giving the empty
            // result.
            JSONObject root = new JSONObject(jsonStrResp);
            if (root.isNull("data")) {
                return PhoneLogger.buildMessageJson("none");
            }
            // 解密返回数据
            String decryptedData = HarassCryptoManager.decrypt(context, root.getString("data"));
            if (decryptedData == null) {
                return PhoneLogger.buildMessageJson("none");
            }
            // 构建最终返回数据结构
            JSONObject jsonObject = new JSONObject(decryptedData);
            JSONObject rspFinalData = new JSONObject();
            int dataSrcFlag = 0;  // 当前数据来源 1 在线 2 云端
            JSONObject markerObj = null;
            // 判断是否标记数据
            if (HarassDetectHelper.checkJsonValue("marker", jsonObject) == 1) {
                markerObj = jsonObject.getJSONObject("marker");
            }
            // 白号码（在线&云端都没有信息）
            if (HarassDetectHelper.checkJsonString("name", jsonObject) == 0 && HarassDetectHelper.checkJsonValue("marker", jsonObject) == 0) {
                PhoneLogger.logInfo("[Harass_Detec_RequestOnlineData]:","无任何标记信息,白号码.");
                return PhoneLogger.buildMessageJson("none");
            }
            // 填充在线部分
            rspFinalData.put("code", HarassDetectHelper.getStringOrNone("code", root));
            rspFinalData.put("message", HarassDetectHelper.getStringOrNone("message", root));
            rspFinalData.put("phoneNumber", HarassDetectHelper.getStringOrNone("phoneNumber", jsonObject));
            // 在线部分有无数据
            if (HarassDetectHelper.checkJsonString("name", jsonObject) == 1) {
                dataSrcFlag = 1; // 数据为在线返回
                rspFinalData.put("name", jsonObject.getString("name"));
                rspFinalData.put("logo", HarassDetectHelper.getStringOrNone("logo", jsonObject));
                rspFinalData.put("url", HarassDetectHelper.getStringOrNone("url", jsonObject));
                rspFinalData.put("address", HarassDetectHelper.getStringOrNone("address", jsonObject));
                rspFinalData.put("desc", HarassDetectHelper.getStringOrNone("desc", jsonObject));
                // tels is copied only when its value is a JSONArray; a present value of any other
                // type adds no tels key.
                if (HarassDetectHelper.checkJsonString("tels", jsonObject) == 1) {
                    Object objTels = jsonObject.get("tels");
                    if (objTels instanceof JSONArray) {
                        rspFinalData.put("tels", objTels);
                    }
                } else {
                    rspFinalData.put("tels", null);
                }
            }
            // 填充网络部分
            if (HarassDetectHelper.checkJsonValue("marker",jsonObject) == 1 && markerObj != null) {
                dataSrcFlag = 2;
                JSONObject tmpMarkerObj = new JSONObject();
                tmpMarkerObj.put("markType", HarassDetectHelper.getStringOrNone("markType", markerObj));
                tmpMarkerObj.put("counter", markerObj.optInt("counter"));
                tmpMarkerObj.put("confidence", HarassDetectHelper.getStringOrNone("confidence", markerObj));
                rspFinalData.put("marker", tmpMarkerObj);
            }
            // supplier is read with getInt, so a reply without a numeric supplier throws, and the
            // method returns the empty result.
            rspFinalData.put("supplier", jsonObject.getInt("supplier"));
            result.put("data", rspFinalData);
            result.put("fromType", dataSrcFlag);
        } catch (JSONException jsonException) {
            PhoneLogger.logErrorWithException( "[Harass_Detec_RequestOnlineData]:","Parse jsonResponse data failed.", jsonException);
        }
        return result;
    }

    /**
     * @param phoneNumber:号码
     * @param type:标记类型
     * @return json: { header:{
     * deviceId:xxxxxx
     * deviceType:xxxxx
     * countryCode:xxxxx
     * }
     * data : {
     * phoneNumber：号码,
     * type: 标记类型,
     * operationType："1",
     * recordTime:当前时间
     * }
     */
    private static JSONObject buildReportRequest(Context context, String phoneNumber, String type) {
        // 输入数据检测
        if (HarassDetectHelper.isInvalidInput(context, phoneNumber, type)) {
            return PhoneLogger.buildMessageJson("inputException");
        }
        // operationType is always the string "1", and recordTime is the current time in epoch
        // milliseconds. header and data are attached last, so a JSONException leaves the returned
        // object empty.
        JSONObject result = new JSONObject();
        JSONObject reportHeader = new JSONObject();
        JSONObject reportData = new JSONObject();
        try {
            reportHeader.put("deviceId", HarassDetectHelper.getDeviceUuid(context));
            reportHeader.put("deviceType", HarassDetectHelper.getDeviceModel());
            reportHeader.put("countryCode", HarassDetectHelper.getRegion());
            reportData.put("phoneNumber", phoneNumber);
            reportData.put("type", type);
            reportData.put("operationType", "1");
            reportData.put("recordTime", System.currentTimeMillis());
            result.put("header", reportHeader);
            result.put("data", reportData);
        } catch (JSONException jsonException) {
            PhoneLogger.logErrorWithException("[Harass_Detec_RequestOnlineData]:", "构建号码标记的Json请求数据失败.", jsonException);
        }
        return result;
    }

    /**
     * correctionInfo must be non-null; correctNumber checks this before calling. name, oldName and
     * contactInfo are passed through truncateString with a limit of 16, and remark with 256,
     * before they are put into data. errorType and supplier are copied as given, after
     * correctNumber has range-checked them.
     */
    private static JSONObject buildCorrectionRequest(Context context, String phoneNumber, QueryParams.CorrectionInfo correctionInfo) {
        // 输入数据检测
        if (HarassDetectHelper.isInvalidInput(context, phoneNumber)) {
            return PhoneLogger.buildMessageJson("inputException");
        }
        JSONObject result = new JSONObject();
        JSONObject reportHeader = new JSONObject();
        JSONObject reportData = new JSONObject();
        String name = HarassDetectHelper.truncateString(correctionInfo.name, 16);
        String oldName = HarassDetectHelper.truncateString(correctionInfo.oldName, 16);
        String remark = HarassDetectHelper.truncateString(correctionInfo.remark, 256);
        String contactInfo = HarassDetectHelper.truncateString(correctionInfo.contactInfo, 16);
        try {
            reportHeader.put("deviceId", HarassDetectHelper.getDeviceUuid(context));
            reportHeader.put("deviceType", HarassDetectHelper.getDeviceModel());
            reportHeader.put("countryCode", HarassDetectHelper.getRegion());
            reportData.put("phoneNumber", phoneNumber);
            reportData.put("errorType", correctionInfo.errorType);
            reportData.put("contactInfo", contactInfo);
            reportData.put("remark", remark);
            reportData.put("oldName", oldName);
            reportData.put("name", name);
            reportData.put("supplier", correctionInfo.supplier);
            result.put("header", reportHeader);
            result.put("data", reportData);
        } catch (JSONException jsonException) {
            PhoneLogger.logErrorWithException("[Harass_Detec_RequestOnlineData]:", "构建号码纠错的Json请求数据失败", jsonException);
        }
        return result;
    }

    /**
     * @return Json
     * { header:{
     * deviceId:xxxxxx
     * deviceType:xxxxxx
     * countryCode:xxxxxx
     * }
     * data : {
     * phoneNumber：号码
     * deviceType: (可选)
     * duration: 通话时长
     * operationType：操作类型
     * ringTime: 响铃时长
     * areaCode: 区号
     * contact: 联系人标识
     * recordTime: 当前时间
     * spList: [...]
     * }
     */
    // 构建请求号码查询json数据
    private static JSONObject buildQueryRequest(QueryParams queryParams, Context context, String phoneNumber, int[] spNum) {
        // QueryParams numbers equal to -1 and an empty areaCode are left out of data, so the
        // server receives only the details the caller set. Example: a fresh QueryParams after
        // setQueryParams(30, -1, -1, "") yields data with phoneNumber, deviceType if set, duration
        // 30, recordTime and spList.
        if (HarassDetectHelper.isInvalidInput(context, phoneNumber)) {
            return PhoneLogger.buildMessageJson("inputException");
        }
        JSONObject result = new JSONObject();
        JSONObject reportHeader = new JSONObject();
        JSONObject reportData = new JSONObject();
        try {
            reportHeader.put("deviceId", HarassDetectHelper.getDeviceUuid(context));
            reportHeader.put("deviceType", HarassDetectHelper.getDeviceModel());
            reportData.put("phoneNumber", phoneNumber);
            reportHeader.put("countryCode", HarassDetectHelper.getRegion());
            // 判别 deviceType
            if (deviceType != null) {
                reportData.put("deviceType", deviceType);
            }
            if (queryParams.getDuration() != -1) {
                reportData.put("duration", queryParams.getDuration());
            }
            if (queryParams.getOperationType() != -1) {
                reportData.put("operationType", queryParams.getOperationType());
            }
            if (queryParams.getRingTime() != -1) {
                reportData.put("ringTime", queryParams.getRingTime());
            }
            if (!TextUtils.isEmpty(queryParams.getAreaCode())) {
                reportData.put("areaCode", queryParams.getAreaCode());
            }
            if (queryParams.getContact() != -1) {
                reportData.put("contact", queryParams.getContact());
            }
            reportData.put("recordTime", System.currentTimeMillis());
            // The int array becomes a JSON array of the same values, e.g. {1, 3} becomes [1,3].
            reportData.put("spList", new JSONArray(spNum));
            result.put("header", reportHeader);
            result.put("data", reportData);
        } catch (JSONException jsonException) {
            PhoneLogger.logErrorWithException("[Harass_Detec_RequestOnlineData]:", "构建号码查询的Json数据失败.", jsonException);
        }
        return result;
    }

    /**
     * @param queryParams:查询请求自定义参数结构
     * @param context:上下文
     * @param phoneNumber:号码
     * @param operator:spList 内容
     * @param areaCode:未使用
     * @return 解析后的查询结果json
     */
    public static JSONObject queryOnlineData(QueryParams queryParams, Context context, String phoneNumber, int[] operator, String areaCode) {
        // 判断前座参数、网络情况
        if (HarassDetectHelper.isInvalidInput(context, phoneNumber)) {
            // Checks run in this order: input, network, request build, encryption. Each failure
            // returns a message object with its own keyword, so callers can tell inputException,
            // netException, markException and cryptoException apart.
            return PhoneLogger.buildMessageJson("inputException");
        }
        // When this returns false, no request is built, encrypted or sent.
        if (!HarassDetectHelper.isNetworkValidated(context)) return PhoneLogger.buildMessageJson("netException");
        try {
            JSONObject reportData = buildQueryRequest(queryParams, context, phoneNumber, operator);
            if (reportData == null) {
                PhoneLogger.logError("[Harass_Detec_RequestOnlineData]:", "reportData is Null, queryOnlineData failed.");
                return PhoneLogger.buildMessageJson("markException");
            }
            StringTriple encryptedData = HarassCryptoManager.encrypt(context, reportData.toString());
            if (encryptedData == null) {
                return PhoneLogger.buildMessageJson("cryptoException");
            }
            // Only the third value of the triple is sent as the body; the first two go into the
            // headers set below.
            String encryptedDataValue3 = StringTriple.getValueThree(encryptedData);
            // The log line decrypts the ciphertext it just produced, so the debug output shows the
            // request both before encryption and after a round trip.
            PhoneLogger.logDebugMasked("[Harass_Detec_RequestOnlineData]:", "发起请求的原文:" + reportData + ", 解密后为：" + HarassCryptoManager.decrypt(context, encryptedDataValue3));

            // 构建网络请求参数
            RequestBody requestBody = RequestBody.create(MediaType.parse("application/json; charset=utf-8"), encryptedDataValue3);
            // The server region is inserted into the host name, and ServerUrlSetting.apply returns
            // the URL that is actually requested.
            String url = ServerUrlSetting.apply("https://lookup-" + HarassDetectHelper.getServerRegion() + ".service.example/v2/outer/phoneRec");
            PhoneLogger.logDebug("[Harass_Detec_RequestOnlineData]:", "uri = " + url);
            Request request = new Request.Builder().url(url).post(requestBody).header("deviceId", StringTriple.getValueOne(encryptedData)).header("cipherInfo", StringTriple.getValueTwo(encryptedData)).build();
            //  确保正确关闭响应
            JSONObject decryptedResult;
            // execute() blocks this thread until the reply arrives, so the caller must be on a
            // thread that is allowed to block and use the network, which excludes Android's main
            // thread.
            Response response = httpClient.newCall(request).execute();
            // If anything in this block throws, the response is closed before the throwable
            // propagates, with any close failure attached as suppressed. On the normal path it is
            // closed after the block, so the response is released either way.
            try {
                // 解析网络请求返回的数据
                if (!response.isSuccessful() || response.body() == null) {
                    PhoneLogger.logError("[Harass_Detec_RequestOnlineData]:", "queryOnlineData Failed. Response code: " + response.code());
                    decryptedResult = PhoneLogger.buildMessageJson("netException");
                } else {
                    String jsonStrResp = response.body().string();
                    PhoneLogger.logDebug("[Harass_Detec_RequestOnlineData]:", "云端下发的数据是(解密前):" + jsonStrResp);
                    decryptedResult = parseQueryResponse(context, jsonStrResp);
                }
            } catch (Throwable th) {
                if (response != null) {
                    try {
                        response.close();
                    } catch (Throwable th2) {
                        th.addSuppressed(th2);
                    }
                }
                throw th;
            }
            response.close();
            return decryptedResult;
        } catch (Exception exception) {
            PhoneLogger.logErrorWithException("[Harass_Detec_RequestOnlineData]:", "queryOnlineData Failed.", exception);
            return PhoneLogger.buildMessageJson("netException");

        }
    }


    /**
     * Returns the decrypted reply text on success. Otherwise it returns one of the keywords
     * inputException, cryptoException, netException or markException. Unlike queryOnlineData it
     * does not check the network first, so a failed connection surfaces from execute and ends as
     * markException.
     */
    public String markNumber(Context context, String phoneNumber, String type, String region) {
        String phoneMark;
        if (HarassDetectHelper.isInvalidInput(context, phoneNumber, type, region)) {
            return "inputException";
        }
        JSONObject reportData = buildReportRequest(context, phoneNumber, type);
        try {
            StringTriple encryptData = HarassCryptoManager.encrypt(context, reportData.toString());
            if (encryptData == null) {
                phoneMark = "cryptoException";
            } else {
                String encryptVal = StringTriple.getValueThree(encryptData);
                RequestBody requestBody = RequestBody.create(MediaType.get("application/json; charset=utf-8"), encryptVal);
                Request request = new Request.Builder()
                        .url(ServerUrlSetting.apply("https://lookup-" + HarassDetectHelper.getServerRegion() + ".service.example/v2/outer/phoneMark"))
                        .post(requestBody)
                        .header("deviceId", StringTriple.getValueOne(encryptData))
                        .header("cipherInfo", StringTriple.getValueTwo(encryptData)).build();
                Response response = httpClient.newCall(request).execute();
                try {
                    // On success, the reply's "data" field is decrypted and returned unchanged; a
                    // reply without that field throws and ends as markException.
                    if (response.isSuccessful() && response.body() != null) {
                        String respJsonStr = response.body().string();
                        JSONObject respJson = HarassDetectHelper.parseJson(respJsonStr);
                        phoneMark = HarassCryptoManager.decrypt(context, respJson.getString("data"));
                        PhoneLogger.logDebugMasked("[Harass_Detec_RequestOnlineData]:", "已接收云端返回数据，解密前：" + respJsonStr + ",解密后:" + phoneMark);
                    } else {
                        PhoneLogger.logError("[Harass_Detec_RequestOnlineData]:", "markNumber failed, Response code:" + response.code());
                        phoneMark = "netException";
                    }
                } catch (Throwable throwable) {
                    if (response != null) {
                        try {
                            response.close();
                        } catch (Throwable throwable1) {
                            throwable.addSuppressed(throwable1);
                        }
                    }
                    throw throwable;
                }
                response.close();
            }
            return phoneMark;
        } catch (Exception e) {
            phoneMark = "markException";
            return phoneMark;
        }
    }

    /*
     * 标记为正常号码等标记有误动作
     */
    public String correctNumber(Context context, String phoneNumber, QueryParams.CorrectionInfo correctionInfo, String region) {
        // Validation order: correctionInfo must be non-null and pass isInvalidInput together with
        // context, number, name and oldName. The number is then truncated to 30, supplier must be
        // 0..4 and errorType 0..6, bounds included. Example: errorType 7 returns inputException
        // before any request is built.
        String errorCorrectResult;
        if (correctionInfo == null || HarassDetectHelper.isInvalidInput(context, phoneNumber, correctionInfo.name, correctionInfo.oldName)) {
            return "inputException";
        }
        // Truncation happens before buildCorrectionRequest, so the request carries the shortened
        // number.
        phoneNumber = HarassDetectHelper.truncateString(phoneNumber, 30);
        if (correctionInfo.supplier < 0 || correctionInfo.supplier > 4) {
            return "inputException";
        }
        if (correctionInfo.errorType < 0 || correctionInfo.errorType > 6) {
            return "inputException";
        }
        try {
            JSONObject reportData = buildCorrectionRequest(context, phoneNumber, correctionInfo);
            StringTriple encryptData = HarassCryptoManager.encrypt(context, reportData.toString());
            if (encryptData == null) {
                errorCorrectResult = "cryptoException";
            } else {
                String correctionContent = StringTriple.getValueThree(encryptData);
                RequestBody requestBody = RequestBody.create(MediaType.get("application/json; charset=utf-8"), correctionContent);
                Request request = new Request.Builder()
                        .url(ServerUrlSetting.apply("https://lookup-" + HarassDetectHelper.getServerRegion() + ".service.example/v2/outer/phoneCorrect"))
                        .post(requestBody)
                        .header("deviceId", StringTriple.getValueOne(encryptData))
                        .header("cipherInfo", StringTriple.getValueTwo(encryptData)).build();
                Response response = httpClient.newCall(request).execute();
                try {
                    if (response.isSuccessful() && response.body() != null) {
                        String requestResponse = response.body().string();
                        // The reply's data field is decrypted and becomes the returned string.
                        errorCorrectResult = HarassCryptoManager.decrypt(context, HarassDetectHelper.parseJson(requestResponse).getString("data"));
                        PhoneLogger.logDebugMasked("[Harass_Detec_RequestOnlineData]:", "已接收云端返回数据，解密前：" + requestResponse + ",解密后:" + errorCorrectResult);
                    } else {
                        PhoneLogger.logError("[Harass_Detec_RequestOnlineData]:", "Correction failed, Response code:" + response.code());
                        errorCorrectResult = "netException";
                    }
                } catch (Throwable th) {
                    if (response != null) {
                        try {
                            response.close();
                        } catch (Throwable th2) {
                            th.addSuppressed(th2);
                        }
                    }
                    throw th;
                }
                response.close();
            }
        } catch (Exception exception) {
            PhoneLogger.logErrorWithException("[Harass_Detec_RequestOnlineData]:", "Correction Failed, check request and revise pls", exception);
            return "correctException";
        }
        return errorCorrectResult;
    }

    @Override // java.lang.Object
    public String toString() {
        return "RequestOnlineData {phoneNumber:" + this.phoneNumber + "deviceId:" + this.deviceId + "deviceType:" + deviceType + "ip:" + this.ip + "cityName:" + this.cityName + "area_num:" + this.areaNum + "}";
    }
}

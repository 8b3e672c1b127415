/*
 * Wraps android.util.Log with null-argument checks, a global debug switch, and optional masking of
 * digit runs that look like phone numbers. Debug and info output appears only while debugEnabled
 * is true, and error output is always written. The masked variants pass the message through
 * maskPhoneNumbers, which finds each phonePattern match and swaps it for maskPhone's shortened
 * form. It also builds small JSON objects for messages and timeouts.
 */
package harass.detect;

import android.text.TextUtils;
import android.util.Log;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONException;
import org.json.JSONObject;

public class PhoneLogger {

    /**
     * The alternatives cover +86 numbers, numbers starting with 0 and a 2–3 digit area code,
     * 11-digit numbers starting 1[3-9], and any run of 3 to 6 digits, so short counts in messages
     * are masked as well; "1234" becomes "1***34".
     */
    public static final Pattern phonePattern = Pattern.compile(
            "(\\+86[ -]?(\\d{2,4}[- ]?\\d{7,8}|\\d{11})|0\\d{2,3}[- ]?\\d{7,8}|1[3-9]\\d{9}|\\d{3,6})");

    /**
     * A plain static field whose default is false.
     */
    private static boolean debugEnabled = false;

    public static boolean getDebugEnabled() {
        return debugEnabled;
    }

    public static void setDebugEnabled(boolean enabled) {
        debugEnabled = enabled;
    }

    public static String maskPhone(String phone) {
        // Empty or one-character input and the literal "none" all become the empty string.
        if (TextUtils.isEmpty(phone) || phone.length() < 2 || phone.equals("none")) {
            return "";
        }

        int length = phone.length();
        StringBuilder maskedPhone = new StringBuilder();

        // Example: "12345678901" has length 11, so it becomes "123" + "****" + "8901".
        if (length > 7) {
            // 对于长度大于7的号码，保留前三位和后四位，中间用四个星号替代
            maskedPhone.append(phone.substring(0, 3))
                    .append("****")
                    .append(phone.substring(length - 4));
        } else if (length > 3) {
            // 对于长度在4到7之间的号码，保留第一位，中间用三个星号替代，保留最后两位
            maskedPhone.append(phone.substring(0, 1))
                    .append("***")
                    .append(phone.substring(length - 2));
        } else if (length == 3) {
            // 对于长度为3的号码，保留第一位，中间用两个星号替代，保留最后一位
            maskedPhone.append(phone.substring(0, 1))
                    .append("**")
                    .append(phone.substring(length - 1));
        } else {
            // 对于其余情况（即长度为2），保留第一位，后面加一个星号
            maskedPhone.append(phone.substring(0, 1)).append("*");
        }

        return maskedPhone.toString();
    }

    public static void logDebug(String key, String message) {
        if (HarassDetectHelper.hasNullString(key, message)) {
            return;
        }
        if (debugEnabled) {
            Log.d(key, message);
        }
    }

    public static void logDebugMasked(String key, String message) {
        if (HarassDetectHelper.hasNullString(key, message)) {
            return;
        }
        if (debugEnabled) {
            message = maskPhoneNumbers(message);
            Log.d(key, message);
        }
    }

    public static void logError(String key, String message) {
        if (HarassDetectHelper.hasNullString(key, message)) {
            return;
        }
        // Written regardless of debugEnabled.
        Log.e(key, message);
    }

    public static void logErrorWithException(String key, String message, Exception e) {
        if (HarassDetectHelper.hasNullString(key, message)) {
            return;
        }
        Log.e(key, message + ", exception: " + e);
    }

    public static void logErrorMasked(String key, String message) {
        if (HarassDetectHelper.hasNullString(key, message)) {
            return;
        }
        message = maskPhoneNumbers(message);
        Log.e(key, message);
    }

    public static void logInfo(String key, String message) {
        if (HarassDetectHelper.hasNullString(key, message)) {
            return;
        }
        if (debugEnabled) {
            Log.i(key, message);
        }
    }

    public static void logInfoMasked(String key, String message) {
        if (HarassDetectHelper.hasNullString(key, message)) {
            return;
        }
        if (debugEnabled) {
            message = maskPhoneNumbers(message);
            Log.i(key, message);
        }
    }

    /**
     * Each replacement holds only characters taken from the match plus '*', and none of them is
     * '$' or '\', so appendReplacement copies it as it stands. The message must not be null, which
     * the log methods check before they call this.
     */
    public static String maskPhoneNumbers(String message) {
        StringBuffer sb = new StringBuffer();
        Matcher matcher = phonePattern.matcher(message);
        while (matcher.find()) {
            String phoneNumber = matcher.group();
            String maskedNumber = maskPhone(phoneNumber);
            matcher.appendReplacement(sb, maskedNumber);
        }
        matcher.appendTail(sb);
        return sb.toString();
    }

    public static JSONObject buildMessageJson(String message) {
        if (HarassDetectHelper.hasNullString(message)) {
            // A null message is replaced by "inputException", so the recursive call runs at most
            // once.
            return buildMessageJson("inputException");
        }
        try {
            return new JSONObject().put("message", message);
        } catch (JSONException e) {
            // JSONException is rethrown unchecked, so callers do not have to handle it.
            throw new RuntimeException(e);
        }
    }

    public static JSONObject buildTimeoutJson() {
        try {
            return new JSONObject().put("timeoutException", true);
        } catch (JSONException e) {
            throw new RuntimeException(e);
        }
    }

}

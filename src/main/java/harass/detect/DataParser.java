/*
 * Classifies two JSON replies and compares them. resolveFirstCode reads the first reply's nested
 * data.marker.markType and data.name, and resolveSecondCode reads the second reply's top-level
 * type and name. Each yields -1 (unusable), 0 (message "none"), 1 (type found) or 2 (name found).
 * compare maps the pair of codes through mapCode and its four helpers to one result between -1 and
 * 14.
 */
package harass.detect;

import java.util.Objects;

import org.json.JSONException;
import org.json.JSONObject;

public class DataParser {

    // Valid when there is no "message" field or it is "none".
    public static boolean isMessageValid(JSONObject data) {
        try {
            // A JSONException while reading "message" is logged and falls through to false, so
            // such input counts as invalid.
            if (!data.has("message") || data.getString("message").equals("none")) {
                return true;
            }
        } catch (JSONException e) {
            PhoneLogger.logError("[Harass_Detec_DataParseHelper]", "isDataValid failed.");
        }

        return false;
    }

    public static boolean isMessageNone(JSONObject data) {
        try {
            // Stricter than isMessageValid: a missing "message" gives false here, so a true result
            // always implies isMessageValid is true.
            if (data.has("message") && data.getString("message").equals("none")) {
                return true;
            }
        } catch (JSONException e) {
            PhoneLogger.logError("[Harass_Detec_DataParseHelper]", "isDataValid failed.");
        }

        return false;
    }

    public static int resolveFirstCode(JSONObject data) {
        int code = -1;
        if (data == null || !isMessageValid(data)) {
            return code;
        }
        // Checked in order, so a marker type wins over a name, and the literal string "null"
        // counts as absent; e.g. {"data":{"name":"n"}} gives 2, while {} with neither stays -1.
        if (isMessageNone(data)) {
            code = 0;
        } else if (getMarkType(data) != null && !Objects.equals(getMarkType(data), "null")) {
            code = 1;
        } else if (getName(data) != null && !Objects.equals(getName(data), "null")) {
            code = 2;
        }
        return code;
    }

    public static int resolveSecondCode(JSONObject data) {
        int code = -1;
        if (data == null || !isMessageValid(data)) {
            return code;
        }
        // Same order as resolveFirstCode but on top-level fields, e.g. {"type":"x"} gives 1.
        if (isMessageNone(data)) {
            code = 0;
        } else if (getType(data) != null && !Objects.equals(getType(data), "null")) {
            code = 1;
        } else if (getTopLevelName(data) != null && !Objects.equals(getTopLevelName(data), "null")) {
            code = 2;
        }
        return code;
    }

    public static String getMarkType(JSONObject data) {
        String markType = null;
        if (data == null || !isMessageValid(data)) {
            return markType;
        }
        if (isMessageNone(data)) {
            return markType;
        }

        try {
            // A "data" value that is not a JSON object makes getJSONObject throw, which is caught
            // below and yields null.
            if (data.has("data") && data.getJSONObject("data") != JSONObject.NULL) {
                if (data.getJSONObject("data").has("marker")
                    && data.getJSONObject("data").getJSONObject("marker") != JSONObject.NULL) {
                    JSONObject nameObject = data.getJSONObject("data").getJSONObject("marker");
                    if (nameObject.has("markType")) {
                        markType = nameObject.getString("markType");
                    }
                }
            }
        } catch (JSONException e) {
            return markType;
        }

        return markType;
    }

    public static String getName(JSONObject data) {
        String name = null;
        if (data == null || !isMessageValid(data)) {
            return name;
        }
        if (isMessageNone(data)) {
            return name;
        }

        try {
            if (data.has("data") && data.getJSONObject("data") != JSONObject.NULL) {
                if (data.getJSONObject("data").has("name")) {
                    name = data.getJSONObject("data").getString("name");
                }
            }
        } catch (JSONException e) {
            return name;
        }

        return name;
    }

    public static String getType(JSONObject data) {
        String type = null;
        if (data == null || !isMessageValid(data)) {
            return type;
        }
        if (isMessageNone(data)) {
            return type;
        }

        try {
            // Top-level key, unlike getMarkType, which reads data.marker.markType.
            if (data.has("type")) {
                type = data.getString("type");
            }
        } catch (JSONException e) {
            return type;
        }

        return type;
    }

    public static String getTopLevelName(JSONObject data) {
        String name = null;
        if (data == null || !isMessageValid(data)) {
            return name;
        }
        if (isMessageNone(data)) {
            return name;
        }

        try {
            if (data.has("name")) {
                name = data.getString("name");
            }
        } catch (JSONException e) {
            return name;
        }

        return name;
    }

    private static int mapWhenFirstInvalid(int second) {
        // First reply unusable: only a typed or named second reply gives a code (13 or 14);
        // anything else gives -1.
        switch (second) {
            case 1:
                return 13;
            case 2:
                return 14;
            default:
                return -1;
        }
    }

    private static int mapWhenFirstMarked(int code, int second, JSONObject data1, JSONObject data2) {
        switch (second) {
            case 1:
                // Both typed: 1 when the types match, else 3; e.g. "a" vs "a" gives 1, "a" vs "b"
                // gives 3.
                return Objects.equals(getMarkType(data1), getType(data2)) ? 1 : 3;
            case 2:
                return 6;
            case 0:
                return 7;
            case -1:
                return 11;
            default:
                return -1;
        }
    }

    private static int mapWhenFirstNamed(int code, int second, JSONObject data1, JSONObject data2) {
        switch (second) {
            case 1:
                return 5;
            case 2:
                // Both named: 2 when data.name of the first equals the top-level name of the
                // second, else 4.
                return Objects.equals(getName(data1), getTopLevelName(data2)) ? 2 : 4;
            case 0:
                return 8;
            case -1:
                return 12;
            default:
                return -1;
        }
    }

    private static int mapWhenFirstEmpty(int second) {
        // Both "none" gives 0; a second code of -1 falls to default and gives -1.
        switch (second) {
            case 1:
                return 9;
            case 2:
                return 10;
            case 0:
                return 0;
            default:
                return -1;
        }
    }

    private static int mapCode(int code, int second, JSONObject data1, JSONObject data2) {
        // Codes outside -1..2 cannot come from resolveFirstCode but still map to -1.
        if (code == -1) {
            return mapWhenFirstInvalid(second);
        } else if (code == 0) {
            return mapWhenFirstEmpty(second);
        } else if (code == 1) {
            return mapWhenFirstMarked(code, second, data1, data2);
        } else if (code == 2) {
            return mapWhenFirstNamed(code, second, data1, data2);
        } else {
            return -1;
        }
    }

    public static int compare(JSONObject data1, JSONObject data2) {
        // Only both null short-circuits; a single null resolves to -1 on its side and is still
        // mapped, e.g. data1 null with data2 typed gives 13.
        if ((data1 == null) && (data2 == null)) {
            return -1;
        }
        int code = resolveFirstCode(data1);
        int second = resolveSecondCode(data2);
        return mapCode(code, second, data1, data2);
    }
}

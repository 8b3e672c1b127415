/*
 * Parses a JSON object into an EncryptPayload, taking data as UTF-8 bytes and decoding iv and aad
 * from Base64, and turns bytes back into UTF-8 text.
 */
package util;

import java.nio.charset.StandardCharsets;

import org.json.JSONException;
import org.json.JSONObject;

import errors.ValidationException;
import model.EncryptPayload;

/**
 * Reads the encrypt payload {"data": text, "iv": Base64?, "aad": Base64?} and turns decrypted bytes
 * back into text.
 */
public class EncodingUtil {

    public static EncryptPayload toPayload(String json) throws JSONException, ValidationException {
        JSONObject object = new JSONObject(json);
        if (!object.has("data")) {
            throw new ValidationException("Missing data");
        }
        // optString gives an empty string for an absent key, and an empty iv or aad becomes null
        // rather than a zero-length array; text that is not valid Base64 throws
        // IllegalArgumentException from the decoder.
        String iv = object.optString("iv");
        String aad = object.optString("aad");
        return new EncryptPayload(object.getString("data").getBytes(StandardCharsets.UTF_8),
                iv.isEmpty() ? null : Base64Util.decode(iv),
                aad.isEmpty() ? null : Base64Util.decode(aad));
    }

    public static String toText(byte[] data) {
        return new String(data, StandardCharsets.UTF_8);
    }
}

/*
 * Wraps a SigmaProtocol in the field names the server uses. The protocol's JSON messages are
 * repacked into request bodies with the identifiers stored by the setters, and server replies are
 * renamed back before the protocol reads them. The setters only store values. Each handshake
 * starts by clearing protocol state, so one session object can run again. Any JSON, crypto or I/O
 * failure is logged and rethrown.
 */
package app.keyexchange;

import java.io.IOException;

import org.json.JSONException;
import org.json.JSONObject;

import util.CryptoLog;
import util.HttpUtil;
import crypto.CryptoException;

/**
 * Runs one handshake over HTTP. Message 1 goes to the prepare endpoint and its reply becomes
 * message 2; message 3 goes to the confirm endpoint and its reply is read as message 4. setConfig
 * must be called first, since protocol is null until then.
 */
public class SigmaSession {
    private SigmaProtocol protocol;

    private String baseUrl;
    private String accessId;
    private String deviceId;
    private String scene;
    private String bizId;
    private String certVersion;

    /**
     * Sent in message 1; stays true unless setNeedBizRandomNumber changes it.
     */
    private boolean needBizRandomNumber = true;
    private boolean needMsg4 = true;

    /**
     * Sent in both message 1 and message 3; stays 0 until setNegotiationVersion is called.
     */
    private long negotiationVersion;

    /**
     * Returns the protocol's session key only after both round trips succeed; otherwise an
     * exception is thrown.
     */
    public byte[] performHandshake() throws JSONException, IOException, CryptoException {
        String request = null;
        String url = null;
        try {
            // clear protocol state
            protocol.clear();
            // process request text
            request = buildMessage1();
            // send http post
            url = HttpUtil.buildUrl(baseUrl, "/crypto/keysuit/negotiation/sigma/prepare");
            // A non-success reply falls through to the IOException after the if, so message 3 is
            // never sent.
            HttpUtil.HttpResponse httpResponse = HttpUtil.post(request, url);
            // process response
            if (httpResponse.isSuccess()) {
                // The prepare reply is renamed into the shape readMessage2 expects before the
                // protocol parses it.
                request = buildMessage2(httpResponse.getBody());
                protocol.readMessage2(request);
                request = buildMessage3();
                url = HttpUtil.buildUrl(baseUrl, "/crypto/keysuit/negotiation/sigma/confirm");
                httpResponse = HttpUtil.post(request, url);
                if (httpResponse.isSuccess()) {
                    // The confirm reply body goes to the protocol unchanged as message 4.
                    request = httpResponse.getBody();
                    protocol.readMessage4(request);
                    return protocol.getSessionKey();
                }
                throw new IOException("Sigma confirm post error: " + httpResponse.getErrorMessage());
            }
            throw new IOException("Sigma prepare post error: " + httpResponse.getErrorMessage());
        } catch (JSONException | CryptoException | IOException e) {
            CryptoLog.error("SigmaSession", "handshake error. " + e.getMessage());
            throw e;
        }
    }
    /**
     * Maps server names to protocol names: tmpPublicKey becomes ePublicKey and msg2CipherInfo
     * becomes cipherText, while iv is kept. getString throws JSONException if any of these three
     * is missing.
     */
    private String buildMessage2(String response) throws JSONException {
        JSONObject jsonObject = new JSONObject(response);
        String iv = jsonObject.getString("iv");
        String cipherText = jsonObject.getString("msg2CipherInfo");
        String encPublicKey = jsonObject.getString("tmpPublicKey");
        // nb is optional; when it is missing or empty it is left out of the message.
        String nb = jsonObject.optString("nb");
        JSONObject json = new JSONObject();
        json.put("ePublicKey", encPublicKey);
        json.put("iv", iv);
        json.put("cipherText", cipherText);
        if (!nb.isEmpty())
            json.put("nb", nb);
        return json.toString();
    }
    /**
     * Combines the session identifiers with the protocol's message 1, renaming ePublicKey to
     * tmpPublicKey and otherData to otherDataFromTerminal. na and otherData are sent only when
     * they are present and non-empty.
     */
    private String buildMessage1() throws JSONException {
        JSONObject requestJson = new JSONObject();
        requestJson.put("bizId", bizId);
        requestJson.put("certVersion", certVersion);
        requestJson.put("deviceId", deviceId);
        requestJson.put("scene", scene);
        requestJson.put("needBizRandomNumber", needBizRandomNumber);
        requestJson.put("negotiationVersion", negotiationVersion);
        JSONObject message1Json = new JSONObject(protocol.buildMessage1());
        String encryptPublicKey = message1Json.getString("ePublicKey");
        String nonce = message1Json.optString("na");
        String otherDataFromTerminal = message1Json.optString("otherData");
        requestJson.put("tmpPublicKey", encryptPublicKey);
        if (!nonce.isEmpty()) {
            requestJson.put("na", nonce);
        }
        if (!otherDataFromTerminal.isEmpty()) {
            requestJson.put("otherDataFromTerminal", otherDataFromTerminal);
        }
        return requestJson.toString();
    }
    /**
     * Only cipherText and iv come from the protocol, sent as msg3CipherInfo and iv. Unlike message
     * 1, this message carries accessId instead of certVersion.
     */
    private String buildMessage3() throws JSONException {
        JSONObject requestJson = new JSONObject();
        JSONObject jsonObject = new JSONObject(protocol.buildMessage3());
        String cipherText = jsonObject.getString("cipherText");
        String iv = jsonObject.getString("iv");
        requestJson.put("bizId", bizId);
        requestJson.put("accessId", accessId);
        requestJson.put("deviceId", deviceId);
        requestJson.put("scene", scene);
        requestJson.put("needMsg4", needMsg4);
        requestJson.put("msg3CipherInfo", cipherText);
        requestJson.put("iv", iv);
        requestJson.put("negotiationVersion", negotiationVersion);
        return requestJson.toString();
    }
    public void setBizId(String bizId) {
        this.bizId = bizId;
    }

    public void setDeviceId(String deviceId) {
        this.deviceId = deviceId;
    }

    public void setBaseUrl(String baseUrl) {
        this.baseUrl = baseUrl;
    }

    /**
     * certVersion goes into message 1 and accessId into message 3.
     */
    public void setCertVersionAndAccessId(String certVersion, String accessId) {
        this.certVersion = certVersion;
        this.accessId = accessId;
    }

    public void setNeedBizRandomNumber(boolean needBizRandomNumber) {
        this.needBizRandomNumber = needBizRandomNumber;
    }

    public void setNegotiationVersion(long negotiationVersion) {
        this.negotiationVersion = negotiationVersion;
    }

    /**
     * Each call creates a new SigmaProtocol, discarding the state of any earlier one.
     */
    public void setConfig(SigmaConfig config) {
        this.protocol = new SigmaProtocol(config);
    }

    public void setScene(String scene) {
        this.scene = scene;
    }
}

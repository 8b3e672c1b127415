/*
 * Runs the client half of a password-based key negotiation and turns its result into AES keys.
 * Setters store request fields and push the peer id, session id and own id into the shared
 * SolsaNixSession, so they must be called before performHandshake. performHandshake computes a
 * password from a fresh random nonce in the background, sends the session's first message with the
 * request fields to the server, and feeds the reply back into the session to obtain sessionKey.
 * The derive methods then expand sessionKey with an info label, and they return null until a
 * handshake has succeeded.
 */
package solsanix;

import util.BackgroundExecutor;
import util.Base64Util;
import util.CryptoLog;
import util.EcKeyGenerator;
import util.HttpUtil;
import crypto.CryptoException;
import crypto.KeyDerivation;
import hmac.HmacUtil;
import mac.MacAlgorithm;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.security.SecureRandom;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.Future;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;

import javax.crypto.SecretKey;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Client side of one SolsaNix negotiation. The setters fill the request fields and the inner session,
 * performHandshake runs the exchange, and the derive methods expand the resulting session key.
 */
public class SolsaNixClient {
    private String bizId;
    private String deviceId;
    private String baseUrl;
    private long negotiationVersion;
    private String scene;
    private String sid;
    /**
     * Holds the negotiation state across the setters and the handshake; it is created once per
     * client and cleared at the start of each handshake.
     */
    private final SolsaNixSession core = new SolsaNixSession();
    /**
     * Assigned only after the server reply has been processed, so a failed handshake leaves any
     * earlier value in place.
     */
    private byte[] sessionKey;

    private String clientIdentifier;

    /**
     * Runs HmacUtil.computeKdf on BackgroundExecutor and waits at most one second; a slower call
     * surfaces as TimeoutException, and a failure inside the task surfaces as ExecutionException.
     */
    private String hmacWithLabel (byte[] nonce) throws ExecutionException, InterruptedException, TimeoutException {
        Future<String> f =
                BackgroundExecutor.submit(new Callable<String>() {
                    @Override
                    public String call() throws Exception {
                        return HmacUtil.computeKdf("SMYijOgbT1JfVMug", nonce, "solsanix_prs".getBytes(StandardCharsets.UTF_8), 32, MacAlgorithm.HMAC_SHA256);

                    }
                });
        return f.get(1, TimeUnit.SECONDS);
    }
    public SecretKey deriveEncryptionKey(int outputSize) throws CryptoException {
        String label = "solsanix_encryption_subisk";
        return deriveKey(label.getBytes(StandardCharsets.UTF_8), outputSize);
    }
    public SecretKey deriveMacKey(int outputSize) throws CryptoException {
        String label = "solsanix_mac_subisk";
        // The info bytes are the label text followed by deviceId, so each device id gives a
        // different info input for the mac key.
        label += deviceId;
        return deriveKey(label.getBytes(StandardCharsets.UTF_8), outputSize);
    }

    public SecretKey deriveKey(byte[] info, int outputSize) throws CryptoException {
        if (sessionKey == null) {
            return null;
        }
        // The argument checks run only when a session key exists; without one, even a zero size or
        // a null info returns null.
        if (outputSize <= 0) {
            throw new IllegalArgumentException("Key len must be greater than 0");
        } else if (info == null) {
            throw new IllegalArgumentException("the kdf info parameter must be non-null");
        } else {
            byte[] salt = new byte[32];
            return EcKeyGenerator.toSecretKey(KeyDerivation.deriveKey(this.sessionKey, salt, info, outputSize), "AES");
        }
    }

    public void performHandshake() throws JSONException, IOException, ExecutionException, InterruptedException, CryptoException, TimeoutException {
        try {
            core.clear();
            byte[] nonce = new byte[32];
            SecureRandom random = new SecureRandom();
            random.nextBytes(nonce);
            // The returned text is JSON: its okm field, Base64-decoded, becomes the password, and
            // its version is echoed back in the request as pskVersion.
            String response = hmacWithLabel(nonce);
            JSONObject jsonObject = new JSONObject(response);
            String okm = jsonObject.getString("okm");
            String version = jsonObject.getString("version");
            byte[] pakePasswordBytes = Base64Util.decode(okm);

            core.setPassword(pakePasswordBytes);

            final byte[] message = core.generateMessage();
            JSONObject reqJson = new JSONObject();
            reqJson.put("bizId", this.bizId);
            reqJson.put("clientIdentifier", this.clientIdentifier);
            reqJson.put("deviceId", this.deviceId);
            reqJson.put("scene", scene);
            reqJson.put("message", Base64Util.encode(message));
            reqJson.put("nonce", Base64Util.encode(nonce));
            reqJson.put("sid", sid);
            reqJson.put("label", "SMYijOgbT1JfVMug");
            reqJson.put("pskVersion", version);
            reqJson.put("negotiationVersion", this.negotiationVersion);
            final String url =  HttpUtil.buildUrl(baseUrl, "/crypto/keysuit/negotiation/solsanix");
            HttpUtil.HttpResponse sResp= HttpUtil.post(reqJson.toString(),url);
            // The body is the Base64 of the server's message, and it must be processed before
            // getSessionKey is read.
            if (sResp.isSuccess()) {
                final String respData = sResp.getBody();

                core.processMessage(Base64Util.decode(respData));
                sessionKey = core.getSessionKey();

            } else {
                throw new IOException("SolsaNix post error: " + sResp.getErrorMessage());
            }
        } catch (JSONException | IOException | ExecutionException | InterruptedException | CryptoException |
                 TimeoutException e) {
            // Every listed failure is logged and rethrown unchanged, so callers still see the
            // original exception type.
            CryptoLog.error("SolsaNixSession", "handshake error. " + e.getMessage());
            throw e;
        }
    }

    public void setAdditionalData(byte[] additionalData) {
        this.core.setOwnId(additionalData);
    }

    public void setBizId (final String bizId) {
        this.bizId = bizId;
    }

    /**
     * Null is ignored; otherwise the UTF-8 bytes become the session's peer id and the string goes
     * into the request.
     */
    public void setClientIdentifier(String clientIdentifier) {
        if (clientIdentifier == null) {
            return;
        }
        core.setPeerId(clientIdentifier.getBytes(StandardCharsets.UTF_8));
        this.clientIdentifier = clientIdentifier;
    }

    public void setDeviceId (final String deviceId) {
        this.deviceId = deviceId;
    }

    public void setBaseUrl (final String baseUrl) {
        this.baseUrl = baseUrl;
    }

    public void setNegotiationVersion (final long negotiationVersion) {
        this.negotiationVersion = negotiationVersion;
    }

    public void setScene (final String scene) {
        this.scene = scene;
    }

    /**
     * The session gets the raw bytes while the request carries them Base64-encoded; a null sid is
     * ignored and leaves any earlier value.
     */
    public void setSid (byte[] sid) {
        if (sid == null) {
            return;
        }
        core.setSessionId(sid);
        this.sid = Base64Util.encode(sid);
    }

}

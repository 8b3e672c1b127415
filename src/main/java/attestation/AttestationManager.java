/*
 * Runs a device attestation through the secure engine and keeps the latest result for the getters.
 * A public attest call clears the stored result, then requestAttestation builds a JSON request:
 * chooseCommand fills and validates it through fillParameters, adds privacy flags for ID
 * attestation and picks the command; the target format is added and CommandExecutor runs it. The
 * JSON reply is parsed into a signing certificate plus either raw data and a hex-decoded signature
 * or an attestation certificate. Each call overwrites the previous result.
 */
package attestation;

import cert.CertificateParser;

import command.CommandId;
import command.KeyLabel;

import crypto.CryptoException;

import engine.CommandExecutor;
import engine.SecureEngineException;

import util.Base64Util;
import util.CryptoLog;
import util.EcKeyGenerator;
import util.HexUtil;
import util.TimeUtil;

import errors.ValidationException;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.security.InvalidAlgorithmParameterException;
import java.security.NoSuchAlgorithmException;
import java.security.PublicKey;
import java.security.cert.CertificateException;
import java.security.cert.X509Certificate;
import java.security.spec.InvalidKeySpecException;
import java.security.spec.InvalidParameterSpecException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;
import java.util.concurrent.TimeUnit;

import org.json.JSONException;
import org.json.JSONObject;

public class AttestationManager {
    /**
     * Results of the most recent attest call. Raw format sets signingCert, attestationData and
     * signature; X.509 sets signingCert and attestCert; every other field stays null.
     */
    private X509Certificate signingCert;
    private List<X509Certificate> certChain;
    private String attestationData;
    private byte[] signature;
    private X509Certificate attestCert;

    /**
     * Resets every result field so a new call never reports values left from an earlier one.
     */
    private void clear() {
        this.signingCert = null;
        this.certChain = null;
        this.attestationData = null;
        this.signature = null;
        this.attestCert = null;
    }

    /**
     * Validation errors are thrown before the engine is called; the engine's reply bytes are
     * decoded as UTF-8 and parsed as one JSON object.
     */
    private JSONObject requestAttestation(String targetFormat, AttestationParameters parameters)
            throws JSONException, SecureEngineException, InvalidKeySpecException,
            ValidationException {
        JSONObject jsonIn = new JSONObject();

        CommandId cmd = chooseCommand(parameters, jsonIn);

        jsonIn.put("targetFormat", targetFormat);

        byte[] cmdRsp = CommandExecutor.execute(jsonIn.toString(), cmd);
        return new JSONObject(new String(cmdRsp, StandardCharsets.UTF_8));
    }

    /**
     * The first failing check throws, and args may already hold the fields written before it.
     * Optional values are written only when non-null, while timestamp, expiry window and signing
     * key alias are always present.
     */
    private static void fillParameters(AttestationParameters params, JSONObject args)
            throws JSONException, InvalidKeySpecException, ValidationException {
        long ts = params.getTimestamp();
        // -1 is the builder's default and means the time of this call; any other value is used as
        // given.
        if (ts == -1) {
            ts = TimeUtil.currentTimeMillis();
        }

        args.put("timestamp", String.valueOf(ts));

        int expireDays = params.getExpireDays();
        // Zero, the builder's default, becomes 30 days; the range check below runs after this, so
        // the usable values are 1 to 90.
        if (expireDays == 0) {
            CryptoLog.info("AttestationManager", "packBasicAttestation use default expiration days");
            expireDays = 30;
        }
        if (expireDays < 0 || expireDays > 90) {
            throw new ValidationException("ExpireDays should not be greater than 90 or less than 0");
        }
        args.put("expireDays", expireDays);

        Calendar tsTime = Calendar.getInstance();
        tsTime.setTimeInMillis(ts);
        // Both bounds use a 14-digit form in GMT, so the device's zone does not matter; 30 days
        // puts notAfter 2,592,000,000 ms after notBefore.
        SimpleDateFormat format = new SimpleDateFormat("yyyyMMddHHmmss", Locale.US);

        format.setTimeZone(TimeZone.getTimeZone("GMT"));

        String timeStart = format.format(tsTime.getTime());
        tsTime.setTimeInMillis(ts + TimeUnit.DAYS.toMillis(expireDays));
        String timeEnd = format.format(tsTime.getTime());
        args.put("notBefore", timeStart);
        args.put("notAfter", timeEnd);

        if (params.getNonce() != null) {
            // Limits count UTF-8 bytes, not characters: 22 three-byte characters make 66 bytes and
            // are rejected; at most 64 bytes pass.
            if (params.getNonce().getBytes(StandardCharsets.UTF_8).length >= 65) {
                throw new ValidationException("Nonce length needs to be less than 65 bytes");
            }
            args.put("nonce", params.getNonce());
        }

        if (params.getAppDeviceId() != null) {
            if (params.getAppDeviceId().getBytes(StandardCharsets.UTF_8).length >= 65) {
                throw new ValidationException("DeviceId length needs to be less than 65 bytes");
            }
            args.put("appDeviceId", params.getAppDeviceId());
        }
        if (params.getAppRotateDeviceId() != null) {
            if (params.getAppRotateDeviceId().getBytes(StandardCharsets.UTF_8).length >= 65) {
                throw new ValidationException("RotateDeviceId length needs to be less than 65 bytes");
            }
            args.put("appRotateDeviceId", params.getAppRotateDeviceId());
        }

        args.put("signingKeyAlias", KeyLabel.GROUP_DEVICE_EE_PRIV_KEY_LABEL.getLabel());

        if (params.getApplicationKeyAlias() != null) {
            // The alias cap is 15 bytes, tighter than the 64-byte limit of the identifiers above.
            if (params.getApplicationKeyAlias().getBytes(StandardCharsets.UTF_8).length >= 16) {
                throw new ValidationException("ApplicationKeyAlias length needs to be less than 16 bytes");
            }
            args.put("applicationKeyAlias", params.getApplicationKeyAlias());
        }

        // Either key form turns on the application key fields; when both are set the PublicKey
        // object is used.
        if (params.getEncodedPublicKey() != null || params.getPublicKey() != null) {
            KeyAlgorithm algorithm = params.getApplicationKeyCurve();
            PublicKey key = params.getPublicKey();
            // The curve is needed only to decode an encoded key and check it; without one the key
            // is sent as given and no applicationKeyAlgorithm is written.
            if (algorithm != null) {
                if (key == null) {
                    try {
                        // The string is stripped of PEM wrapping, Base64-decoded and rebuilt as an
                        // RSA key for KeyAlgorithm.RSA and as an EC key for every curve.
                        key = EcKeyGenerator.toPublicKey(
                                Base64Util.decode(EcKeyGenerator.unwrapPem(params.getEncodedPublicKey())),
                                (algorithm == KeyAlgorithm.RSA) ? "RSA" : "EC");
                    } catch (NoSuchAlgorithmException e) {
                        throw new InvalidKeySpecException(e);
                    }
                }
                try {
                    // EC keys must lie on the requested curve's standard name, so P_256 requires
                    // secp256r1.
                    if ("EC".equals(key.getAlgorithm()) && !EcKeyGenerator.matchesCurve(key, algorithm.getCurveName())) {
                        throw new InvalidKeySpecException("The algorithm of the incoming application public key is not " + algorithm);
                    }
                } catch (NoSuchAlgorithmException | InvalidParameterSpecException e) {
                    throw new InvalidKeySpecException(e);
                }
                args.put("applicationKeyAlgorithm", algorithm.getName());
            }

            String keyStr;
            // With no key object the caller's string is only re-wrapped as PEM, not parsed;
            // otherwise the key's own encoding is used.
            if (key == null) {
                keyStr = EcKeyGenerator.wrapPem(params.getEncodedPublicKey());
            } else {
                keyStr = EcKeyGenerator.wrapPem(Base64Util.encode(key.getEncoded()));
            }
            if (keyStr.getBytes(StandardCharsets.UTF_8).length >= 1024) {
                throw new ValidationException("ApplicationPublicKey length needs to be less than 1024 bytes");
            }
            args.put("applicationPublicKey", keyStr);
            args.put("applicationKeySecurityLevel", "APP");
        }
        if (params.getCustomizeDataDigest() != null) {
            if (params.getCustomizeDataDigest().getBytes(StandardCharsets.UTF_8).length >= 65) {
                throw new ValidationException("ApplicationCustomizeDataDgst length needs to be less than 65 bytes");
            }
            args.put("applicationCustomizeDataDgst", params.getCustomizeDataDigest());
        }
    }

    /**
     * Bit 1 marks serial number, 2 model and 4 brand. The return value tells the caller whether to
     * pick the privacy command.
     */
    private static boolean addPrivacyFlags(AttestationParameters parameters, JSONObject args)
            throws JSONException {
        int privacyFlags = 0;

        if (parameters.isSerialNumberIncluded()) {
            privacyFlags |= 1;
        }
        if (parameters.isDeviceModelIncluded()) {
            privacyFlags |= 2;
        }
        if (parameters.isDeviceBrandIncluded()) {
            privacyFlags |= 4;
        }

        if (privacyFlags != 0) {
            // A leading bit keeps the binary string three digits long; substring(1) drops it again.
            privacyFlags |= 8;
            // Example: model and brand give 2|4|8 = 14, binary "1110", sent as "110"; serial alone
            // gives 9, "1001", sent as "001".
            String privacyFlagsStr = Integer.toBinaryString(privacyFlags);
            args.put("privacy", privacyFlagsStr.substring(1));
            return true;
        } else {
            return false;
        }
    }

    /**
     * Every request is filled and validated first. The command is basic unless ID attestation is
     * asked, which becomes the privacy variant when any include flag is set and the common variant
     * otherwise.
     */
    private static CommandId chooseCommand(AttestationParameters params, JSONObject args)
            throws JSONException, InvalidKeySpecException, ValidationException {
        CommandId commandId = CommandId.CE_CMD_RUN_PKI_BASIC_ATTESTATION;

        fillParameters(params, args);

        if (params.isIdAttestation()) {
            if (addPrivacyFlags(params, args)) {
                commandId = CommandId.CE_CMD_RUN_PKI_PRIVACY_ID_ATTESTATION;
            } else {
                commandId = CommandId.CE_CMD_RUN_PKI_COMMON_ID_ATTESTATION;
            }
        }
        return commandId;
    }

    /**
     * Attestation with Raw format
     */
    public void attestRaw(AttestationParameters parameters)
            throws CryptoException {

        String rawFormat = "raw";
        String rawAttestationData;
        byte[] rawSigningCert;
        String rawSignature;

        // A null argument throws before clear(), so the previous result stays readable.
        if (parameters == null) {
            throw new NullPointerException("Attestation parameter is null");
        }

        // If a later step throws, fields assigned before the failure stay set, for example
        // attestationData when the certificate fails to parse.
        clear();
        try {

            JSONObject attestationJSON = requestAttestation(rawFormat, parameters);
            rawAttestationData = attestationJSON.getString("attestationData");
            this.attestationData = rawAttestationData;
            rawSigningCert = attestationJSON.getString("signingCert").getBytes(StandardCharsets.UTF_8);

            this.signingCert = CertificateParser.parse(rawSigningCert);

            rawSignature = attestationJSON.getString("signature");
            this.signature = HexUtil.decode(rawSignature);
        } catch (
                JSONException
                | SecureEngineException
                | CertificateException
                | IOException
                | InvalidKeySpecException
                | ValidationException e) {
                // Every checked failure, from validation to engine or parsing, reaches the caller
                // wrapped in CryptoException.
                throw new CryptoException(e);
        }
    }

    /**
     * Attestation with X509v3 format
     */
    public void attestX509(AttestationParameters parameters)
            throws CryptoException {

        String x509Format = "x.509v3";
        byte[] x509SigningCert;

        if (parameters == null) {
            throw new NullPointerException("Attestation parameter is null");
        }

        clear();
        try {
            // X.509 output needs an application public key; its absence fails here before the
            // engine is called.
            if (parameters.getEncodedPublicKey() == null
                    && parameters.getPublicKey() == null) {
                throw new InvalidAlgorithmParameterException("Missing key, please set up the application public key");
            }
            JSONObject attestationJSON = requestAttestation(x509Format, parameters);
            x509SigningCert = attestationJSON.getString("signingCert").getBytes(StandardCharsets.UTF_8);

            this.signingCert = CertificateParser.parse(x509SigningCert);

            byte[] x509AttestCert = attestationJSON.getString("attestCert").getBytes(StandardCharsets.UTF_8);
            this.attestCert = CertificateParser.parse(x509AttestCert);
        } catch (
                CertificateException
                | IOException
                | JSONException
                | SecureEngineException
                | InvalidAlgorithmParameterException
                | InvalidKeySpecException
                | ValidationException e) {
                throw new CryptoException(e);
        }
    }

    public X509Certificate getAttestCert() {
        return attestCert;
    }

    public String getAttestationData() {
        return attestationData;
    }

    public byte[] getSignature() {
        return signature;
    }

    public X509Certificate getSigningCert() {
        return signingCert;
    }
}

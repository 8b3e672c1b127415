/*
 * Stand-in for the device's secure engine, reached as the Epona component
 * com.oplus.appplatform.FenbezoProvider. It keeps one P-256 device key with a self-signed
 * certificate. The command (PARAMS_KEY) is UTF-8 JSON {"cmd", "args"}; for an attestation command
 * it signs the arguments as a raw statement, or issues an X.509 certificate over the application's
 * public key for notBefore..notAfter. The UTF-8 JSON reply goes back under "result".
 */
package com.oplus.appplatform;

import android.os.Bundle;
import android.util.Log;

import com.oplus.epona.Call$Callback;
import com.oplus.epona.ComponentHandler;
import com.oplus.epona.Request;
import com.oplus.epona.Response;

import org.bouncycastle.asn1.x500.X500Name;
import org.bouncycastle.asn1.x500.X500NameBuilder;
import org.bouncycastle.asn1.x500.style.BCStyle;
import org.bouncycastle.asn1.x509.BasicConstraints;
import org.bouncycastle.asn1.x509.Extension;
import org.bouncycastle.asn1.x509.SubjectPublicKeyInfo;
import org.bouncycastle.cert.X509v3CertificateBuilder;
import org.bouncycastle.jce.provider.BouncyCastleProvider;
import org.bouncycastle.operator.jcajce.JcaContentSignerBuilder;
import org.bouncycastle.util.encoders.Hex;
import org.json.JSONObject;

import java.math.BigInteger;
import java.nio.charset.StandardCharsets;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.Provider;
import java.security.SecureRandom;
import java.security.Signature;
import java.security.spec.ECGenParameterSpec;
import java.text.SimpleDateFormat;
import java.util.Base64;
import java.util.Date;
import java.util.Locale;
import java.util.Set;
import java.util.TimeZone;
import java.util.concurrent.TimeUnit;

public class FenbezoProvider implements ComponentHandler {
    public static final String NAME = "com.oplus.appplatform.FenbezoProvider";
    private static final String DEVICE_KEY_LABEL = "group_device_ee_priv_key";
    private static final Set<String> COMMANDS = Set.of("CE_CMD_RUN_PKI_BASIC_ATTESTATION",
            "CE_CMD_RUN_PKI_PRIVACY_ID_ATTESTATION", "CE_CMD_RUN_PKI_COMMON_ID_ATTESTATION");

    private final Provider provider = new BouncyCastleProvider();
    private final SecureRandom random = new SecureRandom();
    private KeyPair deviceKey;
    private X500Name deviceName;
    private String deviceCert;

    @Override
    public Response call(Request request) {
        try {
            JSONObject command = new JSONObject(new String(request.getBundle().getByteArray("PARAMS_KEY"), StandardCharsets.UTF_8));
            JSONObject args = command.getJSONObject("args");
            if (!COMMANDS.contains(command.getString("cmd")) || !DEVICE_KEY_LABEL.equals(args.optString("signingKeyAlias"))) {
                return Response.defaultErrorResponse();
            }
            initDeviceKey();
            JSONObject reply = new JSONObject().put("signingCert", deviceCert);
            String format = args.getString("targetFormat");
            if ("raw".equals(format)) {
                String data = args.toString();
                Signature signature = Signature.getInstance("SHA256withECDSA", provider);
                signature.initSign(deviceKey.getPrivate());
                signature.update(data.getBytes(StandardCharsets.UTF_8));
                reply.put("attestationData", data).put("signature", Hex.toHexString(signature.sign()));
            } else if ("x.509v3".equals(format)) {
                reply.put("attestCert", issue(args));
            } else {
                return Response.defaultErrorResponse();
            }
            Bundle result = new Bundle();
            result.putByteArray("result", reply.toString().getBytes(StandardCharsets.UTF_8));
            return Response.newResponse(result);
        } catch (Exception e) {
            Log.e("FenbezoProvider", "command failed: " + e);
            return Response.defaultErrorResponse();
        }
    }

    @Override
    public void asyncCall(Request request, Call$Callback callback) {
        callback.onReceive(call(request));
    }

    private synchronized void initDeviceKey() throws Exception {
        if (deviceKey != null) {
            return;
        }
        KeyPairGenerator generator = KeyPairGenerator.getInstance("EC", provider);
        generator.initialize(new ECGenParameterSpec("secp256r1"), random);
        deviceKey = generator.generateKeyPair();
        deviceName = new X500NameBuilder(BCStyle.INSTANCE).addRDN(BCStyle.CN, "Secure Engine Device").build();
        long now = System.currentTimeMillis();
        X509v3CertificateBuilder builder = new X509v3CertificateBuilder(deviceName, new BigInteger(64, random),
                new Date(now - TimeUnit.DAYS.toMillis(1)), new Date(now + TimeUnit.DAYS.toMillis(3650)), deviceName,
                SubjectPublicKeyInfo.getInstance(deviceKey.getPublic().getEncoded()))
                .addExtension(Extension.basicConstraints, true, new BasicConstraints(true));
        deviceCert = sign(builder);
    }

    private String issue(JSONObject args) throws Exception {
        SimpleDateFormat format = new SimpleDateFormat("yyyyMMddHHmmss", Locale.US);
        format.setTimeZone(TimeZone.getTimeZone("GMT"));
        byte[] key = Base64.getMimeDecoder().decode(args.getString("applicationPublicKey").replaceAll("-----[^-]*-----", ""));
        X500Name subject = new X500NameBuilder(BCStyle.INSTANCE)
                .addRDN(BCStyle.CN, args.optString("applicationKeyAlias", "Application Key")).build();
        return sign(new X509v3CertificateBuilder(deviceName, new BigInteger(64, random),
                format.parse(args.getString("notBefore")), format.parse(args.getString("notAfter")), subject,
                SubjectPublicKeyInfo.getInstance(key)));
    }

    private String sign(X509v3CertificateBuilder builder) throws Exception {
        byte[] der = builder.build(new JcaContentSignerBuilder("SHA256withECDSA").setProvider(provider)
                .build(deviceKey.getPrivate())).getEncoded();
        return "-----BEGIN CERTIFICATE-----\n"
                + Base64.getMimeEncoder(64, new byte[]{'\n'}).encodeToString(der)
                + "\n-----END CERTIFICATE-----\n";
    }
}

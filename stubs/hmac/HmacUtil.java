/*
 * Stand-in for the device's pre-shared-key derivation (the key service that holds the provisioned
 * PSKs and hands out only keys derived from them), which can't be had here. The PSK table below is
 * the one the lookup server stand-in uses for SolsaNix.
 */
package hmac;

import java.util.Base64;
import java.util.HashMap;
import java.util.Map;

import mac.MacAlgorithm;

import org.bouncycastle.crypto.digests.SHA256Digest;
import org.bouncycastle.crypto.generators.HKDFBytesGenerator;
import org.bouncycastle.crypto.params.HKDFParameters;
import org.bouncycastle.util.encoders.Hex;
import org.json.JSONObject;

public class HmacUtil {
    /** The version of the PSKs provisioned on this device. */
    public static final String PSK_VERSION = "1";
    private static final Map<String, byte[]> PSKS = new HashMap<>();

    static {
        PSKS.put("SMYijOgbT1JfVMug/" + PSK_VERSION,
                Hex.decode("6a3f1c9e27b48d05f2e1a7c34b9d60e8152c7fa93e0b4d86c1f27a5e98d3b046"));
    }

    /** The PSK provisioned under label and version, null if none. */
    public static byte[] getPsk(String label, String version) {
        byte[] psk = PSKS.get(label + "/" + version);
        return psk == null ? null : psk.clone();
    }

    /**
     * HKDF over the PSK named by label (salt = nonce): {"okm": Base64 of len bytes, "version": the
     * PSK version}.
     */
    public static String computeKdf(String label, byte[] nonce, byte[] info, int len, MacAlgorithm algorithm)
            throws Exception {
        byte[] psk = getPsk(label, PSK_VERSION);
        if (psk == null || algorithm != MacAlgorithm.HMAC_SHA256) {
            throw new IllegalArgumentException("No PSK " + label + " for " + algorithm);
        }
        HKDFBytesGenerator generator = new HKDFBytesGenerator(new SHA256Digest());
        generator.init(new HKDFParameters(psk, nonce, info));
        byte[] okm = new byte[len];
        generator.generateBytes(okm, 0, len);
        JSONObject json = new JSONObject();
        json.put("okm", Base64.getEncoder().encodeToString(okm));
        json.put("version", PSK_VERSION);
        return json.toString();
    }
}

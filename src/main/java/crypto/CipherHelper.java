/*
 * Encrypts and decrypts bytes with AES in CBC or GCM mode, as set by a CipherRequest. encrypt
 * picks or checks the IV, runs the cipher and puts the IV in front of the result. decrypt splits
 * the IV off the front and runs the same shared routine. A missing mode, key or data raises
 * ValidationException. Cipher failures come out as the unchecked CryptoException.
 */
package crypto;

import java.security.GeneralSecurityException;
import java.security.SecureRandom;
import java.security.spec.AlgorithmParameterSpec;
import java.util.Arrays;

import javax.crypto.Cipher;
import javax.crypto.spec.GCMParameterSpec;
import javax.crypto.spec.IvParameterSpec;

import errors.ValidationException;
import model.CipherRequest;

/**
 * AES-CBC (PKCS5 padding, 16-byte IV) and AES-GCM (12-byte IV, 128-bit tag, extraData as AAD).
 * Encrypt returns iv || ciphertext; decrypt takes the same form.
 */
public class CipherHelper {
    /**
     * One SecureRandom is shared by every call to fill fresh IVs.
     */
    private static final SecureRandom RANDOM = new SecureRandom();

    public static byte[] encrypt(CipherRequest request) throws ValidationException {
        check(request);
        byte[] iv = request.getIv();
        // With no IV given, a random one of the mode's length is made: 12 bytes for GCM, 16 for
        // CBC.
        if (iv == null) {
            iv = new byte[ivLength(request.getMode())];
            RANDOM.nextBytes(iv);
        } else if (iv.length != ivLength(request.getMode())) {
            throw new ValidationException("IV length must be " + ivLength(request.getMode()));
        }
        byte[] cipherText = run(Cipher.ENCRYPT_MODE, request, iv, request.getData());
        // copyOf pads the IV with zeros up to the full length, then the ciphertext fills the tail.
        // For example, a 12-byte IV and 20 bytes of ciphertext give 32 bytes.
        byte[] out = Arrays.copyOf(iv, iv.length + cipherText.length);
        System.arraycopy(cipherText, 0, out, iv.length, cipherText.length);
        return out;
    }

    public static byte[] decrypt(CipherRequest request) throws ValidationException {
        check(request);
        int ivLength = ivLength(request.getMode());
        byte[] data = request.getData();
        // At least one byte must follow the IV, so a GCM input of 12 bytes or fewer is refused
        // before the cipher runs.
        if (data.length <= ivLength) {
            throw new ValidationException("Cipher text too short");
        }
        return run(Cipher.DECRYPT_MODE, request, Arrays.copyOf(data, ivLength),
                Arrays.copyOfRange(data, ivLength, data.length));
    }

    private static void check(CipherRequest request) throws ValidationException {
        if (request.getMode() == null || request.getKey() == null || request.getData() == null) {
            throw new ValidationException("Cipher mode, key and data are required");
        }
    }

    private static int ivLength(CipherRequest.Mode mode) {
        return mode == CipherRequest.Mode.GCM ? 12 : 16;
    }

    private static byte[] run(int opMode, CipherRequest request, byte[] iv, byte[] input) {
        try {
            Cipher cipher;
            AlgorithmParameterSpec spec;
            if (request.getMode() == CipherRequest.Mode.GCM) {
                cipher = Cipher.getInstance("AES/GCM/NoPadding");
                spec = new GCMParameterSpec(128, iv);
            } else {
                cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
                spec = new IvParameterSpec(iv);
            }
            cipher.init(opMode, request.getKey(), spec);
            // AAD is fed only in GCM mode, and before doFinal. In CBC mode extraData is ignored.
            if (request.getMode() == CipherRequest.Mode.GCM && request.getExtraData() != null) {
                cipher.updateAAD(request.getExtraData());
            }
            return cipher.doFinal(input);
        } catch (GeneralSecurityException e) {
            throw new CryptoException(e);
        }
    }
}

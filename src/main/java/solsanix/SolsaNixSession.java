/*
 * Runs one side of a password-based key exchange on P-256. The password, peer id and session id
 * are hashed to a curve point g, and a random scalar y gives the share Y = y*g, which is sent with
 * this side's id as additional data. The peer's reply is checked against a fixed layout, and its
 * point is multiplied by y. The result is then hashed with the session id and both messages into
 * the session key. The scalar, the sent message and the session key are kept in fields between
 * calls, and clear zeroes and drops them.
 */
package solsanix;

import curve.EcGroup;
import crypto.CryptoException;

import java.io.IOException;
import java.math.BigInteger;
import java.security.NoSuchAlgorithmException;
import java.security.spec.InvalidKeySpecException;
import java.security.spec.InvalidParameterSpecException;
import java.util.Arrays;

/**
 * One party's SolsaNix exchange on P-256. Set the ids, password and session id first, then call
 * generateMessage, then processMessage with the peer's reply, then getSessionKey. Call clear when
 * done.
 */
public class SolsaNixSession {

    private final HashToCurveSuite suite = HashToCurveSuite.P256XMD_SHA256_SSWU_NU;
    private final EcGroup group;
    /**
     * Passed unchanged to deriveIsk; nothing here sets it to false.
     */
    private boolean useLegacy = true;
    private byte[] ownId;
    private byte[] peerId;
    private byte[] password;
    private byte[] sessionId;
    /**
     * Holds the secret y made by buildFirstMessage; computeSharedKey needs it, so generateMessage
     * has to run before processMessage.
     */
    private byte[] scalar;
    // The message sent to the peer, Y || AD
    private byte[] localShare;
    private byte[] sessionKey;

    public SolsaNixSession() {
        // The ids and the session id start as empty arrays, while the password stays null until
        // set, and generateMessage fails without one.
        ownId = peerId = new byte[0];
        sessionId = new byte[0];
        group = EcGroup.fromSuiteId(suite.getSuiteId());
    }

    private void validateHeader(
            byte[] message,
            int length,
            int[] adLengthStorage)
            throws CryptoException {
        // Expected layout is one byte with the point length, then the point, then a varint AD
        // length, then exactly that many AD bytes. The minimum of 2 + length covers the length
        // byte, the point and one varint byte.
        if (message == null || message.length < (2 + length)) {
            throw new CryptoException(
                    "Message length error: "
                    + (message == null ? "message is null" : ("length is " + message.length)));
        }
        byte messageLength = message[0];
        if ((messageLength & (byte) 0x80) != 0) {
            throw new CryptoException("Point length error: " + messageLength);
        }
        // The length byte must equal the expected point size exactly, for example 65 for an
        // uncompressed point with a 32-byte field.
        if ((messageLength & 0x7f) != length) {
            throw new CryptoException("Point length error: " + messageLength);
        }
        // decode an additional data (AD) length
        decodeVarint(message, 1 + length, adLengthStorage);
        int varintLength = adLengthStorage[0];
        int adLength = adLengthStorage[1];
        // The total is summed as a long, and any extra or missing bytes fail this check. For
        // example, a 65-byte point with a 3-byte AD must give a message of 1 + 65 + 1 + 3 = 70
        // bytes.
        if (adLength < 0
                || message.length != (1L + length + varintLength + adLength)) {
            throw new CryptoException("AD length error: length is " + adLength);
        }
    }

    private byte[] buildFirstMessage(byte[] prs) throws CryptoException {
        try {
            // These argument errors are not in the catch list, so they reach the caller as
            // IllegalArgumentException rather than CryptoException.
            if (null == prs) {
                throw new IllegalArgumentException(
                        "the prs parameter must be non-null");
            }
            if (prs.length == 0) {
                throw new IllegalArgumentException(
                        "the prs parameter must not be empty");
            }
            // g = H(PRS || hid, N)
            byte[] g = SolsaNixUtil.hashToPoint(
                    "OPlus-Mobile-Security-SolsaNix" + group.getName(),
                    prs,
                    peerId,
                    sessionId, suite, false);
            // y = random()
            scalar = SolsaNixUtil.randomScalarForCurve(this.group.getCurve());

            // Y = g^y
            byte[][] payloads = new byte[2][];
            // The share point is computed from g and the new scalar, and ownId becomes the
            // additional data that the peer reads after the point.
            payloads[0] = SolsaNixUtil.multiplyPoint(this.group.getCurve(), g, scalar);
            payloads[1] = ownId;
            // mA = Y || AD
            return SolsaNixUtil.concatLengthPrefixed(payloads);
        } catch (NoSuchAlgorithmException
                | IOException
                | InvalidParameterSpecException
                | InvalidKeySpecException
                | CryptoException e) {
            throw new CryptoException(e);
        }
    }

    /**
     * Validates the header, then copies the point into the caller's buffer and returns the AD
     * bytes that follow the varint. The buffer's length sets the expected point size.
     */
    private byte[] extractPoint(byte[] message, byte[] storageForY) throws CryptoException {
        int length = storageForY.length;
        int[] adLengthStorage = new int[2];
        validateHeader(message, length, adLengthStorage);
        int varintLength = adLengthStorage[0];
        int adLength = adLengthStorage[1];
        byte[] ad = new byte[adLength];
        System.arraycopy(message, 1 + length + varintLength, ad, 0, adLength);
        System.arraycopy(message, 1, storageForY, 0, length);
        return ad;
    }

    private byte[] finishWith(byte[] message, boolean initiatorFlag)
            throws CryptoException {
        // The buffer is sized for an uncompressed point, 1 + 2 * field size bytes. The peer's AD
        // is parsed here but not used for the key.
        byte[] storageForY = new byte[1 + 2 * this.group.getFieldSize()];
        extractPoint(message, storageForY);
        return computeSharedKey(message, storageForY, initiatorFlag);
    }

    // compute isk session key
    private byte[] computeSharedKey(byte[] message, byte[] peerPoint, boolean initiatorFlag)
            throws CryptoException {
        try {
            // K = y * Y
            byte[] K = SolsaNixUtil.multiplyPointValidated(this.group.getCurve(), peerPoint, scalar);
            // An empty or all-zero product is rejected before any key is derived from it.
            if (0 == K.length || new BigInteger(K).signum() == 0) {
                throw new CryptoException(
                        "ScalarMultVfy results is empty or zero value");
            }
            // Uses the same label prefix as buildFirstMessage, so both the point hash and the key
            // derivation bind the group name.
            String algId = "OPlus-Mobile-Security-SolsaNix" + group.getName();
            // isk = H(DSI* || sid || K || ya || yb)
            sessionKey = SolsaNixUtil.deriveIsk(
                    algId,
                    sessionId,
                    K,
                    (initiatorFlag ? localShare : message), // ya
                    (initiatorFlag ? message : localShare), // yb
                    group.getHashName(), useLegacy);
            // The stored array itself is returned, as getSessionKey also does, so clear zeroes the
            // bytes callers already hold.
            return sessionKey;
        } catch (InvalidParameterSpecException
                | InvalidKeySpecException
                | NoSuchAlgorithmException
                | IOException e) {
            throw new CryptoException(e);
        }
    }

    /**
     * Reads a little-endian base-128 varint: each byte adds its low 7 bits times 128^offset, and a
     * clear top bit ends it. storage[0] gets the number of bytes used and storage[1] the value;
     * for example, 0x96 0x01 gives 22 + 1 * 128 = 150 in 2 bytes. If the bytes run out while the
     * top bit is set, the count is one more than the bytes left, so validateHeader's total-length
     * check fails.
     */
    private static void decodeVarint(
            byte[] bytes,
            int startIndex,
            int[] storage) {
        int res = 0;
        int offset = 0;
        for (offset = 0; startIndex + offset < bytes.length; ++offset) {
            byte b = bytes[startIndex + offset];
            int num = b & 0x7f;
            // The sum is done in double and cast back, so a value past the int range saturates at
            // Integer.MAX_VALUE rather than wrapping.
            res = (int) (res + num * Math.pow(0x80, offset));
            if ((b & (byte) 0x80) == 0) {
                break;
            }
        }
        storage[0] = 1 + offset;
        storage[1] = res;
    }

    /**
     * Zeroes the scalar, the sent share and the session key before dropping them; the ids and the
     * password are left as they were set.
     */
    public void clear() {
        if (scalar != null) {
            Arrays.fill(scalar, (byte) 0);
            scalar = null;
        }
        if (localShare != null) {
            Arrays.fill(localShare, (byte) 0);
            localShare = null;
        }
        if (sessionKey != null) {
            Arrays.fill(sessionKey, (byte) 0);
            sessionKey = null;
        }
    }

    public byte[] getSessionKey() {
        return sessionKey;
    }

    public byte[] generateMessage() throws CryptoException {
        // Keeps the exact bytes sent, so that computeSharedKey can hash them as ya.
        byte[] message = buildFirstMessage(password);
        localShare = message;
        return message;
    }

    public byte[] processMessage(byte[] message) throws CryptoException {
        // This side always acts as initiator here: its own message is ya and the reply is yb.
        return finishWith(message, true);
    }

    /**
     * Each id setter stores a copy, so later changes to the caller's array have no effect, and a
     * null id becomes an empty array.
     */
    public void setOwnId(byte[] ownId) {
        if (ownId == null) {
            this.ownId = new byte[0];
        } else {
            this.ownId = ownId.clone();
        }
    }

    public void setPeerId(byte[] peerId) {
        if (peerId == null) {
            this.peerId = new byte[0];
        } else {
            this.peerId = peerId.clone();
        }
    }

    /**
     * Unlike the other setters, null leaves the password null, which buildFirstMessage then
     * rejects.
     */
    public void setPassword(byte[] password) {
        if (password == null) {
            this.password = null;
        } else {
            this.password = password.clone();
        }
    }

    public void setSessionId(byte[] sessionId) {
        if (sessionId == null) {
            this.sessionId = new byte[0];
        } else {
            this.sessionId = sessionId.clone();
        }
    }
}

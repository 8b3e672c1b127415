package solsanix;

import model.CryptoValue;

/**
 * A SolsaNix scene's options: the client identifier and session id that go into the password
 * transcript, and the additional data sent with the first message. Each may be null (not set).
 */
public class SolsaNixOptions implements CryptoValue {
    private final String clientIdentifier;
    private final byte[] sid;
    private final byte[] additionalData;

    public SolsaNixOptions(String clientIdentifier, byte[] sid, byte[] additionalData) {
        this.clientIdentifier = clientIdentifier;
        this.sid = sid;
        this.additionalData = additionalData;
    }

    public String getClientIdentifier() {
        return clientIdentifier;
    }

    public byte[] getSid() {
        return sid;
    }

    public byte[] getAdditionalData() {
        return additionalData;
    }
}

/*
 * Optional settings for a negotiation: a byte payload plus flags for message 4 and the biz random
 * number, both true unless changed.
 */
package app.keyexchange;

import model.CryptoValue;

/**
 * <p>协商时的可选数据</p>
 */
@SuppressWarnings({ "unused", "WeakerAccess" })
public class NegotiationOptions implements CryptoValue {
    private byte[] data;
    private boolean needMsg4 = true;
    private boolean needBizRandomNumber = true;
    public byte[] getData() {
        return data;
    }
    public boolean isNeedBizRandomNumber() {
        return needBizRandomNumber;
    }
    public boolean isNeedMsg4() {
        return needMsg4;
    }
}

package config;

import model.CryptoValue;

/**
 * The scene value HarassCryptoManager hands to CryptoFactory.createSession for scene "proxy". Not
 * NegotiationOptions, so the negotiation keeps its defaults (message 4, biz random number, no PSK).
 */
public class NumberRecognitionConfig implements CryptoValue {
    private boolean enabled;
    private String bizName;

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    public void setBizName(String bizName) {
        this.bizName = bizName;
    }
}

package command;

/**
 * Aliases of the keys held by the secure engine.
 */
public enum KeyLabel {
    GROUP_DEVICE_EE_PRIV_KEY_LABEL("group_device_ee_priv_key");

    private final String label;

    KeyLabel(String label) {
        this.label = label;
    }

    public String getLabel() {
        return label;
    }
}

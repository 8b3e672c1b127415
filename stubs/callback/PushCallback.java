package callback;

/**
 * Stand-in for the push SDK's registration callback: the SDK answers each registration with a
 * response code (0 = registered) and the register id it handed out.
 */
public interface PushCallback {
    void onRegister(int responseCode, String registerId);
}

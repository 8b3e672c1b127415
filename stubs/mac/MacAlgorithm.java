/*
 * Stand-in for the device key service's MAC algorithm names (used with hmac.HmacUtil, the device
 * PSK key derivation), which can't be had here.
 */
package mac;

public enum MacAlgorithm {
    HMAC_SHA256
}

/*
 * Chooses which local identity form SigmaProtocol signs and sends.
 */
package app.keyexchange;

public enum PubFormat {
    PUB_FORMAT_ID,
    PUB_FORMAT_CERT,
    PUB_FORMAT_KEY
}

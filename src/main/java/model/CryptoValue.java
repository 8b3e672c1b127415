package model;

/**
 * Per-scene options handed to a session (e.g. NegotiationOptions, NumberRecognitionConfig).
 */
public interface CryptoValue {
}

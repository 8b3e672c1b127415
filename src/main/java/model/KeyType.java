package model;

/**
 * How a scene's key is agreed: EC (SIGMA) or a pre-shared key (SolsaNix).
 */
public enum KeyType {
    EC,
    PSK
}

/*
 * Names the cipher family that CipherParams entries refer to.
 */
package model;

public enum CipherAlgorithm {
    AES
}

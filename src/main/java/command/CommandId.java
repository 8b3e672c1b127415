package command;

/**
 * The secure engine's attestation commands; the name is what the command buffer carries.
 */
public enum CommandId {
    CE_CMD_RUN_PKI_BASIC_ATTESTATION,
    CE_CMD_RUN_PKI_PRIVACY_ID_ATTESTATION,
    CE_CMD_RUN_PKI_COMMON_ID_ATTESTATION
}

/*
 * Shared constants: the folder and file that hold the backup record, and the system setting key
 * and values that restore writes.
 */
package com.coloros.backupandrestore;

public class BackupAndRestoreUtils {

    public static final String UPDATE_STRANGERS = "UpdateStrangers";

    public static final int NET_UPDATE_STATE_ON = 1;
    public static final int NET_UPDATE_STATE_OFF = 0;
    public static final String NUMBERRECOGNITION_SETTING_FOLDER = "Setting/NumberRecognition";
    public static final String NUMBERRECOGNITION_XML = "numberrecognition_backup.xml";
}

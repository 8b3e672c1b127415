/*
 * Builds the backup record as three plain text lines, not XML, which RestoreAgentPlugin reads back
 * line by line.
 */
package com.coloros.backupandrestore;

import android.util.Log;

public class NumberRecognitionXmlComposer {
    public static final String TAG = "RecognitionXmlComposer";

    public static final String NUMBER_RECOGNITION_SWITCH_ENABLE = "NUMBER_RECOGNITION_SWITCH_ENABLE:";

    public static final String END_OF_LINE = "\r\n";


    public static final String BEGIN_NUMBERRECOGNITION_DATA = "BEGIN:NUMBERRECOGNITION_DATA";
    public static final String END_NUMBERRECOGNITION_DATA = "END:NUMBERRECOGNITION_DATA";

    public String addNumberRecognitionData(boolean numberRecognitionSwitchEnable) {
        Log.d(TAG, "numberRecognitionSwitchEnable:" + numberRecognitionSwitchEnable);

        // For true the result is BEGIN:NUMBERRECOGNITION_DATA, CRLF,
        // NUMBER_RECOGNITION_SWITCH_ENABLE:true, CRLF, END:NUMBERRECOGNITION_DATA, with no line
        // break after the last line.
        String numberRecognitionSettingXml = BEGIN_NUMBERRECOGNITION_DATA + END_OF_LINE
                + NUMBER_RECOGNITION_SWITCH_ENABLE + numberRecognitionSwitchEnable + END_OF_LINE
                + END_NUMBERRECOGNITION_DATA;
        return numberRecognitionSettingXml;
    }
}

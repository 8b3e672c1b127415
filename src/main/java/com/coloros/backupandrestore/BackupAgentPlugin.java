/*
 * Backs up one setting, the online number recognition switch, as a short text record through a
 * backup engine plugin. onCreate reads the switch into a field. onPrepare creates the composer and
 * opens a writer on the record file under the engine's backup root. onBackup composes the text,
 * writes it and reports progress, and onDestroy closes any writer still open and reports the
 * result. onPrepare must run before onBackup, because the backup step uses the writer and composer
 * it creates, and the cancel flag set by onCancel is shared by onBackup and onDestroy.
 */
package com.coloros.backupandrestore;

import android.content.Context;
import android.os.Bundle;
import android.util.Log;

import com.heytap.backup.sdk.common.host.BREngineConfig;
import com.heytap.backup.sdk.compat.DataSizeUtils;
import com.heytap.backup.sdk.component.BRPluginHandler;
import com.heytap.backup.sdk.component.plugin.BackupPlugin;
import com.heytap.backup.sdk.host.listener.ProgressHelper;
import com.calrorix.number.utils.PreferenceUtils;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.io.Writer;

public class BackupAgentPlugin extends BackupPlugin {
    private static final String TAG = "Number_BackupAgent";
    /**
     * The plugin backs up exactly one item, so progress is reported against a maximum of 1.
     */
    private static final int MAX_COUNT = 1;
    /**
     * Set to 1 only after the record has been written, and to 0 on any failure; onDestroy reports
     * it as the completed count.
     */
    private int mCompletedCount;
    /**
     * Set by onCancel; once true, onBackup does nothing and onDestroy reports result 3 instead of
     * 1.
     */
    private boolean mIsCancel;
    private BRPluginHandler mBRPluginHandler;
    private Context mContext;
    /**
     * Opened in onPrepare and closed either right after the write in backupNumberRecognition or in
     * onEnd; it stays null if there was no backup root or opening failed.
     */
    private Writer mWriter;
    private NumberRecognitionXmlComposer mNumberRecognitionXmlComposer;
    /**
     * Read once in onInit, so a change to the preference after onCreate is not reflected in the
     * backup.
     */
    private boolean mNumberRecognitionSwitchEnable;
    /**
     * init status
     *
     * @return true
     */
    private boolean onInit() {
        mNumberRecognitionSwitchEnable = PreferenceUtils.isOnlineRecognizeSwitchOn(mContext);
        Log.d(TAG, "onInit");
        return true;
    }

    /**
     * Start backup
     */
    @Override
    public void onBackup(Bundle args) {
        if (!mIsCancel) {
            // After a successful write the update reports 1 of 1; after a failure it reports 0 of
            // 1.
            onBackupAndIncProgress();
            Bundle bundle = new Bundle();
            ProgressHelper.putMaxCount(bundle, getMaxCount());
            ProgressHelper.putCompletedCount(bundle, mCompletedCount);
            mBRPluginHandler.updateProgress(bundle);
        }
    }

    @Override
    public void onPause(Bundle args) {
    }

    @Override
    public void onContinue(Bundle args) {
    }

    @Override
    public void onCancel(Bundle args) {
        mIsCancel = true;
    }

    @Override
    public Bundle onDestroy(Bundle args) {
        // Closes the writer only if backupNumberRecognition has not already closed it, for example
        // when onBackup was skipped after a cancel.
        onEnd();
        Bundle bundle = new Bundle();
        int result = 1;
        if (mIsCancel) {
            result = 3;
        }
        ProgressHelper.putBRResult(bundle, result);
        ProgressHelper.putMaxCount(bundle, getMaxCount());
        ProgressHelper.putCompletedCount(bundle, mCompletedCount);
        Log.i(TAG, "onDestroy =" + bundle);
        return bundle;
    }

    private void createNumberRecognitionSettingXml(Bundle args) {
        mNumberRecognitionXmlComposer = new NumberRecognitionXmlComposer();
        BREngineConfig brEngineConfig = getBREngineConfig();
        String rootPath = null;
        if (brEngineConfig != null) {
            rootPath = brEngineConfig.getBackupRootPath();
        }
        // Without a backup root no writer is opened, so the later write fails and the completed
        // count stays 0.
        if (rootPath == null) {
            return;
        }
        String settingFolder =
                rootPath + File.separator + BackupAndRestoreUtils.NUMBERRECOGNITION_SETTING_FOLDER;
        // The record goes to <root>/Setting/NumberRecognition/numberrecognition_backup.xml, and
        // RestoreAgentPlugin builds the same path from the restore root to read it back.
        String settingXmlPath = settingFolder + File.separator +
                BackupAndRestoreUtils.NUMBERRECOGNITION_XML;
        try {
            mWriter = new BufferedWriter(new OutputStreamWriter(new FileOutputStream(
                    getFileDescriptor(settingXmlPath))));
        } catch (Exception e) {
            // The failure is only logged; mWriter stays null, and the backup step then records 0
            // completed.
            Log.e(TAG, "new BufferedWriter failed" + e);
        }
    }

    /**
     * Creates the backup file and reports the max count.
     *
     * @param args prepare arguments
     * @return Bundle with the max count
     */
    @Override
    public Bundle onPrepare(Bundle args) {
        createNumberRecognitionSettingXml(args);
        Bundle bundle = new Bundle();
        ProgressHelper.putMaxCount(bundle, getMaxCount());
        Log.i(TAG, "onPrepare end=" + bundle);
        return bundle;
    }

    @Override
    public Bundle onPreview(Bundle args) {
        Bundle bundle = new Bundle();
        ProgressHelper.putMaxCount(bundle, getMaxCount());
        ProgressHelper.putPreviewDataSize(bundle,
                DataSizeUtils.estimateSize(336, getMaxCount())); // 计算数据的大小
        Log.i(TAG, "onPreview end=" + bundle);
        return bundle;
    }

    private int getMaxCount() {
        return MAX_COUNT;
    }

    /**
     * Before the total progress, must start, call once.
     */
    @Override
    public void onCreate(Context context, BRPluginHandler handler,
                         BREngineConfig config) {
        Log.i(TAG, "onCreate");
        mContext = context;
        // The switch is read here with the context passed in, so it is available before onPrepare
        // and onBackup run.
        onInit();
        super.onCreate(context, handler, config);
        mBRPluginHandler = handler;
    }

    /**
     * Backup and increase progress
     */
    private int onBackupAndIncProgress() {
        Log.d(TAG, "onBackupAndIncProgress");
        backupNumberRecognition();

        // onBackup ignores this return value and takes its progress from mCompletedCount.
        return 1;
    }

    /**
     * If all the module is backupped, must end with, call once.
     */
    private boolean onEnd() {
        Log.d(TAG, "onEnd");
        try {
            if (mWriter != null) {
                mWriter.close();
                mWriter = null;
            }
        } catch (Exception e) {
            Log.e(TAG, "mWriter Exception:" + e);
        }
        return true;
    }

    private void backupNumberRecognition() {
        Log.d(TAG, "backupNumberRecognition");
        try {
            // The text is built from the switch value captured in onCreate, not from a fresh read
            // of the preference.
            String strXml = mNumberRecognitionXmlComposer.addNumberRecognitionData(
                    mNumberRecognitionSwitchEnable);
            try {
                // If mWriter is null because onPrepare found no root or could not open the file,
                // this throws a NullPointerException, which the second catch turns into a count of
                // 0.
                mWriter.write(strXml);
                mCompletedCount = 1;
            } catch (IOException ioe) {
                mCompletedCount = 0;
                Log.e(TAG, "IOException" + ioe);
            } catch (Exception e2) {
                mCompletedCount = 0;
                Log.e(TAG, "Exception" + e2);
            } finally {
                // The writer is closed and set to null right after the write, so onEnd later finds
                // nothing to close.
                if (mWriter != null) {
                    mWriter.close();
                    mWriter = null;
                }
            }
        } catch (Exception e) {
            // Closing flushes the buffered text, so a failure here means nothing was written.
            mCompletedCount = 0;
        }
    }

    private void writeToFile(String fileName, byte[] data) {
        FileOutputStream outStream = null;
        try {
            outStream = new FileOutputStream(fileName);
            outStream.write(data, 0, data.length);
            outStream.flush();
            outStream.close();
        } catch (IOException e) {
            Log.e(TAG, "IOException" + e);
        } finally {
            if (outStream != null) {
                try {
                    outStream.close();
                } catch (Exception e) {
                    Log.e(TAG, "outStream Exception:" + e);
                }
            }
        }
    }
}

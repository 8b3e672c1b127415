/*
 * Restores the number recognition switch from the record that BackupAgentPlugin wrote. onPrepare
 * reads the record file under the engine's restore root and keeps the parsed switch in a nullable
 * field. onRestore then applies it either through PreferenceUtils or to a system setting,
 * depending on OsUtil.isAndroidT(), and reports progress, and onDestroy reports the result.
 * onPrepare must run before onRestore, because a null field means nothing is applied and the
 * completed count stays 0.
 */
package com.coloros.backupandrestore;

import android.content.Context;
import android.os.Bundle;
import android.os.ParcelFileDescriptor;
import android.util.Log;

import com.coloros.SettingUtils;
import com.heytap.backup.sdk.common.host.BREngineConfig;
import com.heytap.backup.sdk.component.BRPluginHandler;
import com.heytap.backup.sdk.component.plugin.RestorePlugin;
import com.heytap.backup.sdk.host.listener.ProgressHelper;
import com.calrorix.number.utils.OsUtil;
import com.calrorix.number.utils.PreferenceUtils;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileDescriptor;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;

/**
 * Restores the backed-up number recognition switch
 */
public class RestoreAgentPlugin extends RestorePlugin {
    private static final String TAG = "Number_RestoreAgent";
    private static final int MAX_COUNT = 1;
    private boolean mIsCancel;
    private Context mContext;
    private BRPluginHandler mBRPluginHandler;
    /**
     * Becomes 1 only when a non-null switch value has been applied; otherwise onDestroy reports 0
     * of 1.
     */
    private int mCompletedCount;
    /**
     * Boxed so that null can mean no value was read; it is set in onPrepare and cleared once
     * applied.
     */
    private Boolean mNumberRecognitionSwitchEnable;

    @Override
    public void onCancel(Bundle args) {
        mIsCancel = true;
    }

    @Override
    public void onContinue(Bundle args) {
    }

    @Override
    public Bundle onDestroy(Bundle args) {
        Bundle bundle = new Bundle();
        int result = 1;
        if (mIsCancel) {
            // A cancel reports 3 instead of 1, whatever the completed count is.
            result = 3;
        }
        ProgressHelper.putBRResult(bundle, result);
        ProgressHelper.putMaxCount(bundle, getMaxCount());
        ProgressHelper.putCompletedCount(bundle, mCompletedCount);
        Log.i(TAG, "onDestroy =" + bundle);
        return bundle;
    }

    @Override
    public void onCreate(Context context, BRPluginHandler handler,
                         BREngineConfig config) {
        Log.i(TAG, "onCreate");
        mContext = context;
        super.onCreate(context, handler, config);
        mBRPluginHandler = handler;
    }

    @Override
    public void onPause(Bundle args) {
    }

    @Override
    public Bundle onPrepare(Bundle args) {
        prepareRestoreData(args);
        Bundle resultBundle = new Bundle();
        ProgressHelper.putMaxCount(resultBundle, getMaxCount());
        Log.i(TAG, "onPrepare end=" + resultBundle);
        return resultBundle;
    }

    private int getMaxCount() {
        int maxCount = MAX_COUNT;
        Log.d(TAG, "onGetMaxCount maxCount: " + maxCount);
        return maxCount;
    }

    @Override
    public void onRestore(Bundle args) {
        if (!mIsCancel) {
            restoreNumberRecognitionData();
            Bundle bundle = new Bundle();
            ProgressHelper.putMaxCount(bundle, getMaxCount());
            ProgressHelper.putCompletedCount(bundle, mCompletedCount);
            mBRPluginHandler.updateProgress(bundle);
        }
    }

    @Override
    public Bundle onPreview(Bundle args) {
        // no need to impl
        return null;
    }

    private void prepareRestoreData(Bundle args) {
        mNumberRecognitionSwitchEnable = getNumberRecognitionData(args);
        Log.d(TAG, "prepareRestoreData, mNumberRecognitionSwitchEnable = "
                + mNumberRecognitionSwitchEnable);
    }

    /**
     * 将备份的数据恢复
     */
    private void restoreNumberRecognitionData() {
        Log.d(TAG, "restoreNumberRecognitionData mNumberRecognitionSwitchEnable:" +
                mNumberRecognitionSwitchEnable);
        if (mNumberRecognitionSwitchEnable != null) {
            // When OsUtil.isAndroidT() holds, the value goes to the online recognize preference;
            // otherwise it goes to the UpdateStrangers system setting as 1 for on and 0 for off.
            if (OsUtil.isAndroidT()) {
                PreferenceUtils.setOnlineRecognizeSwitchStatus(
                        mContext, mNumberRecognitionSwitchEnable.booleanValue());
            } else {
                SettingUtils.System.putInt(mContext.getContentResolver(),
                        BackupAndRestoreUtils.UPDATE_STRANGERS,
                        mNumberRecognitionSwitchEnable.booleanValue()
                                ? BackupAndRestoreUtils.NET_UPDATE_STATE_ON
                                : BackupAndRestoreUtils.NET_UPDATE_STATE_OFF);
            }

            // 如果已备份开关开启，但是本地没有开关数据，需要初始化开关状态
            if (mNumberRecognitionSwitchEnable && !PreferenceUtils
                    .containsNetworkSwitch(mContext)) {
                PreferenceUtils.setNetworkSwitchStatusOn(mContext);
            }
            // Clearing the value makes a repeated onRestore call do nothing, while the count stays
            // at 1.
            mNumberRecognitionSwitchEnable = null;
            mCompletedCount = 1;
        }
    }

    /**
     * 读取备份的数据
     *
     * @return the backed-up switch state, or null if it was not read or the restore was canceled
     */
    private Boolean getNumberRecognitionData(Bundle args) {
        BREngineConfig brEngineConfig = getBREngineConfig();
        String rootPath = null;
        if (brEngineConfig != null) {
            rootPath = brEngineConfig.getRestoreRootPath();
        }
        // A missing root, or below a missing descriptor, gives null, which leaves onRestore with
        // nothing to apply.
        if (rootPath == null) {
            Log.d(TAG, "rootPath is null, getNumberRecognitionData failed");
            return null;
        }
        String settingFolder =
                rootPath + File.separator +
                        BackupAndRestoreUtils.NUMBERRECOGNITION_SETTING_FOLDER;
        // This matches the path the backup side writes:
        // <root>/Setting/NumberRecognition/numberrecognition_backup.xml.
        String settingXmlPath =
                settingFolder + File.separator + BackupAndRestoreUtils.NUMBERRECOGNITION_XML;

        FileInputStream fis = null;
        InputStreamReader fr = null;
        BufferedReader in = null;
        Boolean switchEnable = null;

        try {
            FileDescriptor fileDescriptor = getFileDescriptor(settingXmlPath,
                    ParcelFileDescriptor.MODE_READ_ONLY);
            if (fileDescriptor == null) {
                Log.d(TAG, "fileDescriptor is null, getSettingData failed");
                return null;
            }
            fis = new FileInputStream(fileDescriptor);
            fr = new InputStreamReader(fis);
            in = new BufferedReader(fr);
            String line;
            // 读取每一行
            while ((line = in.readLine()) != null) {
                Log.d(TAG, "line:" + line);
                // Cancel is checked once per line, and returning null here discards any value
                // already parsed.
                if (mIsCancel) {
                    return null;
                }
                else if (line.startsWith(
                        NumberRecognitionXmlComposer.NUMBER_RECOGNITION_SWITCH_ENABLE)) {
                    // Boolean.valueOf gives TRUE only for the text true in any letter case, so
                    // NUMBER_RECOGNITION_SWITCH_ENABLE:true gives TRUE and any other suffix gives
                    // FALSE. The BEGIN and END lines never match, and if several lines match, the
                    // last one wins.
                    switchEnable = Boolean.valueOf(line.substring(
                            NumberRecognitionXmlComposer.NUMBER_RECOGNITION_SWITCH_ENABLE
                                    .length()));
                }
            }
        } catch (Exception eio) {
            // A read error is only logged, and any value parsed before it is still returned below.
            Log.e(TAG, "Exception" + eio);
        } finally {
            // The early returns inside the try still run this block, so streams opened before a
            // cancel are closed.
            try {
                if (fis != null) {
                    fis.close();
                }
                if (fr != null) {
                    fr.close();
                }
                if (in != null) {
                    in.close();
                }
            } catch (IOException ioe) {
                Log.e(TAG, "IOException" + ioe);
            }
        }
        return switchEnable;
    }
}

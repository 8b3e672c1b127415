package com.oplus.harassdetec;

import android.app.job.JobParameters;
import android.app.job.JobService;
import android.content.Context;

import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import harass.detect.DiskCacheHelper;
import harass.detect.HarassDetectHelper;
import harass.detect.PhoneLogger;
import harass.detect.LocalNumQuery;
import harass.detect.WhiteListHelper;

/**
 * Periodic job that drops expired whitelist and disk-cache entries, then refreshes the incremental
 * package.
 */
public class IncrementalUpdatePeriodJob extends JobService {

	private static final String TAG = "Harass_Detec_IncrementalUpdateJob";

	public Context context;
	private ExecutorService executor = Executors.newSingleThreadExecutor();

	@Override
	/**
	 * Called when the system instantiates the job service.
	 */
	public void onCreate() {
		super.onCreate();
		context = this.getApplicationContext();
	}

	@Override
	/**
	 * Called when the system has initiated the specified JobService.
	 */
	public boolean onStartJob(JobParameters params) {
		String upgradeTimeStr = LocalNumQuery.getUpgradeTime(context);
		// Captured before the hand-off, so the log shows when the job fired rather than when the
		// worker ran.
		LocalDateTime now = LocalDateTime.now();
		DateTimeFormatter formatter = DateTimeFormatter.ofPattern("HH:mm:ss");

		// The work runs on a single background thread. Returning true keeps the job open until
		// jobFinished is called.
		executor.submit(() -> runScheduledUpdate(now, formatter, upgradeTimeStr, params));
		return true;
	}

	/**
	 * 检测增量包和cache数据库的过期数据并清理
	 * 判断网络类型，查看更新增量包方式
	 */
	private void runScheduledUpdate(LocalDateTime now, DateTimeFormatter formatter, String upgradeTimeStr,
									JobParameters params) {
		try {
			PhoneLogger.logInfo(
					TAG,
					"触发定时更新增量包 job. 当前时间："
							+ now.format(formatter)
							+ " ,设定时间: " + upgradeTimeStr
			);

			performUpdateChecks();

		} catch (Exception e) {
			PhoneLogger.logError(TAG, "执行增量包周期性更新失败. e: " + e);
		}
		// Called on both success and failure. Passing false asks for no retry, so the next run
		// waits for the normal period.
		this.jobFinished(params, false);
	}


	/**
	 * 清理白名单文件
	 * 清理缓存数据库
	 * 更新网络增量包
	 */
	public void performUpdateChecks() {
		if (WhiteListHelper.isWhiteListFilePresent(context)) {
			PhoneLogger.logInfo(TAG, "即将清理过期的本地白名单.");
			WhiteListHelper.getInstance(context).removeExpired();
		}

		//cache数据库淘汰老化数据
		if (DiskCacheHelper.databaseExists(context)) {
			PhoneLogger.logInfo(TAG, "即将清理过期的磁盘缓存号码.");
			DiskCacheHelper.getInstance(context).invalidateExpired();
		}

		// Test mode skips the network check and always refreshes.
		if (HarassDetectHelper.isTestMode()) {
			LocalNumQuery.refreshLocalDatabase(context, 1);
		} else {
			//获取当前网络环境，仅在 wifi 下更新
			if (HarassDetectHelper.getNetworkType(context) == 1) {
				LocalNumQuery.refreshLocalDatabase(context, 1);
			}
		}
	}


	@Override
	/**
	 * Called when the system stops the job before it has finished.
	 */
	public boolean onStopJob(JobParameters params) {
		PhoneLogger.logDebug(TAG, "增量包更新 job 停止.");
		// Interrupts the update in progress. Returning false asks the system not to reschedule
		// this stopped run.
		executor.shutdownNow();
		return false;
	}

	@Override
	/**
	 * Called when the service is destroyed. A running update still finishes; then the worker thread ends.
	 */
	public void onDestroy() {
		executor.shutdown();
		super.onDestroy();
	}
}

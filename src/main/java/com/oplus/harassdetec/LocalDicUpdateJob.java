package com.oplus.harassdetec;

import android.app.job.JobParameters;
import android.app.job.JobService;
import android.content.Context;

import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import harass.detect.HarassDetectHelper;
import harass.detect.PhoneLogger;
import harass.detect.LocalNumQuery;
import harass.detect.HarassDetector;

public class LocalDicUpdateJob extends JobService {

	private static final String TAG = "Harass_Detec_LocalDicUpdateJob";

	public Context context;
	private ExecutorService executor = Executors.newSingleThreadExecutor();
	/**
	 * Upper bound on postponements. The delayed branch retries only while the count stays below
	 * this value.
	 */
	private final int updateIntervalDays = 15;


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
		// The update runs off the main thread; returning true keeps the job open until jobFinished
		// is called.
		executor.submit(() -> runPeriodicUpdate(params));
		return true;
	}

	/**
	 * 执行本地库的周期性更新
	 */
	private void runPeriodicUpdate(JobParameters params) {
		try {
			PhoneLogger.logInfo(TAG, "周期性更新本地库 job 执行.");
			updateLocalDictionary();
		} catch (Exception e) {
			PhoneLogger.logError(TAG, "执行本地库周期性更新失败. e: " + e);
		}
		this.jobFinished(params, false);
	}



	/**
	 * 设定升级策略。每月3号升级，如果遇到wifi断开， 顺延24小时继续测试，直到15天
	 */
	public void updateLocalDictionary() {
		LocalDateTime date = LocalDateTime.now();
		DateTimeFormatter formatter = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss");
		String formattedDate = date.format(formatter);
		HarassDetector instance = HarassDetector.getInstance();
		// postponeCount lives on the HarassDetector singleton and counts postponed attempts. This
		// branch starts a new cycle only when no postponement is pending.
		if (date.getDayOfMonth() == 3
				&& instance.postponeCount == 0) { //每月3日执行升级策略
			PhoneLogger.logInfo(TAG, "已到达本地库升级时间，开始执行本地库更新任务. 当前日期" +
					formattedDate + "预定升级日期 3 号");
			if (HarassDetectHelper.getNetworkType(context) == 1) {
				//wifi已开启，直接更新
				LocalNumQuery.refreshLocalDatabase(
						context, 0);
				instance.postponeCount = 0;
			} else if (HarassDetectHelper.getNetworkType(context) == 0) {
				//当前流量
				if (HarassDetectHelper.isTestMode()) {
					//测试模式流量优先
					LocalNumQuery.refreshLocalDatabase(
							context, 0);
					instance.postponeCount = 0;
				} else {
					PhoneLogger.logDebug(TAG, "用户不允许使用流量，且无wifi，推迟任务24h.");
					//继续倒计时
					instance.postponeCount++;
				}
			} else {
				PhoneLogger.logDebug(TAG, "用户当前无网络，推迟任务24h.");
				instance.postponeCount++;
			}
		} else if (instance.postponeCount > 0 && instance.postponeCount < updateIntervalDays) {
			PhoneLogger.logDebug(TAG, "执行延迟的更新任务.");
			if (HarassDetectHelper.getNetworkType(context) == 1) {
				//wifi已开启，直接更新
				LocalNumQuery.refreshLocalDatabase(
						context, 0);
				instance.postponeCount = 0;
			} else if (HarassDetectHelper.getNetworkType(context) == 0) {
				//当前流量
				if (HarassDetectHelper.isTestMode()) {
					//测试模式流量优先
					LocalNumQuery.refreshLocalDatabase(
							context, 0);
					instance.postponeCount = 0;
				} else {
					//继续倒计时
					PhoneLogger.logDebug(TAG, "用户不允许使用流量，且无wifi，推迟任务24h.");
					instance.postponeCount++;
				}
			} else {
				PhoneLogger.logDebug(TAG, "用户当前无网络，推迟任务24h.");
				instance.postponeCount++;
			}
		} else {
			// Resetting here also abandons a postponement that reached the limit, so the next
			// attempt waits for the following 3rd.
			PhoneLogger.logDebug(TAG, "未到本地库升级日期，当前日期： " + formattedDate
					+ ", 预计升级日期为下一次 3 号");
			instance.postponeCount = 0;
		}
	}


	@Override
	/**
	 * Called when the system stops the job before it has finished.
	 */
	public boolean onStopJob(JobParameters params) {
		PhoneLogger.logInfo(TAG, "本地库更新 job 停止.");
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

/*
 * Runs once as a job: it logs the current time next to the stored upgrade time, then registers a
 * daily periodic IncrementalUpdatePeriodJob. onCreate sets the context that both scheduling and
 * the upgrade-time lookup rely on.
 */
package com.oplus.harassdetec;

import android.app.job.JobInfo;
import android.app.job.JobParameters;
import android.app.job.JobScheduler;
import android.app.job.JobService;
import android.content.ComponentName;
import android.content.Context;

import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;

import harass.detect.LocalNumQuery;
import harass.detect.PhoneLogger;

public class SetIncrementalUpdatePeriodJob extends JobService {
    public Context context;

    private void scheduleIncrementalUpdate() {
        // The same ID is used for the pending check and for scheduling, so while that job is
        // pending, later runs register nothing new.
        final int JOB_ID = 1003;
        JobScheduler jobScheduler = (JobScheduler) getSystemService(Context.JOB_SCHEDULER_SERVICE);
        if (jobScheduler.getPendingJob(JOB_ID) == null) {
            ComponentName componentName = new ComponentName(context, IncrementalUpdatePeriodJob.class);
            // The period is 24 × 3600 × 1000 = 86,400,000 ms, one day, with no network, charging
            // or idle conditions.
            JobInfo jobInfo = new JobInfo.Builder(JOB_ID, componentName)
                    .setRequiredNetworkType(JobInfo.NETWORK_TYPE_NONE)
                    .setRequiresCharging(false)
                    .setRequiresDeviceIdle(false)
                    .setPeriodic(24 * 3600 * 1000)
                    .build();
            int schedule = jobScheduler.schedule(jobInfo);
            if (schedule == JobScheduler.RESULT_SUCCESS) {
                PhoneLogger.logDebug("Harass_Detec_IncrementalUpdateJob", "周期性增量包更新设定成功!");
            } else {
                PhoneLogger.logError("Harass_Detec_IncrementalUpdateJob", "周期性增量包更新设定失败!");
            }
        }
    }

    @Override
    public void onCreate() {
        super.onCreate();
        context = this.getApplicationContext();
    }

    @Override
    public boolean onStartJob(JobParameters params) {

        String upgradeTime = LocalNumQuery.getUpgradeTime(context);
        DateTimeFormatter dtf = DateTimeFormatter.ofPattern("HH:mm");
        PhoneLogger.logInfo("Harass_Detec_IncrementalUpdateJob",
                "周期性增量包更新设置(一次性任务). 当前时间：" + LocalDateTime.now().format(dtf) +
                        " ,设定时间: " + upgradeTime);

        // Any scheduling exception is only logged, so the job still reaches jobFinished below.
        try {
            // 设置增量包更新的周期性 job.
            scheduleIncrementalUpdate();
        } catch (Exception e){
            PhoneLogger.logError("Harass_Detec_IncrementalUpdateJob",
                    "设置增量包初次更新失败. e: " + e);
        }

        // Completion is reported without a retry, and returning false says no work continues in
        // the background.
        jobFinished(params, false);
        return false;
    }

    @Override
    public boolean onStopJob(JobParameters params) {
        PhoneLogger.logDebug("Harass_Detec_IncrementalUpdateJob", "增量包更新 setting job 停止.");
        // Returning false asks the system not to reschedule a stopped run.
        return false;
    }
}

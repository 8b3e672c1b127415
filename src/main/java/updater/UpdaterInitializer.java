package updater;

import android.app.job.JobInfo;
import android.app.job.JobScheduler;
import android.content.ComponentName;
import android.content.Context;

/**
 * Schedules the dictionary jobs: the daily local dictionary update and the one-off job that sets
 * up the daily incremental update (job 1003). A job already pending is left as it is.
 */
public final class UpdaterInitializer {
    public static final int LOCAL_DIC_UPDATE_JOB_ID = 1001;
    public static final int SET_INCREMENTAL_UPDATE_PERIOD_JOB_ID = 1002;
    private static final long ONE_DAY_MS = 24 * 3600 * 1000L;

    private UpdaterInitializer() {
    }

    public static void init(Context context) {
        JobScheduler jobScheduler = context.getSystemService(JobScheduler.class);
        if (jobScheduler.getPendingJob(LOCAL_DIC_UPDATE_JOB_ID) == null) {
            jobScheduler.schedule(new JobInfo.Builder(LOCAL_DIC_UPDATE_JOB_ID,
                    new ComponentName(context, "com.oplus.harassdetec.LocalDicUpdateJob"))
                    .setPeriodic(ONE_DAY_MS)
                    .build());
        }
        if (jobScheduler.getPendingJob(SET_INCREMENTAL_UPDATE_PERIOD_JOB_ID) == null) {
            jobScheduler.schedule(new JobInfo.Builder(SET_INCREMENTAL_UPDATE_PERIOD_JOB_ID,
                    new ComponentName(context, "com.oplus.harassdetec.SetIncrementalUpdatePeriodJob"))
                    .setMinimumLatency(0)
                    .build());
        }
    }
}

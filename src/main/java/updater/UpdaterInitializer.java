package updater;

import android.app.job.JobInfo;
import android.app.job.JobScheduler;
import android.content.ComponentName;
import android.content.Context;

import com.oplus.harassdetec.LocalDicUpdateJob;
import com.oplus.harassdetec.SetIncrementalUpdatePeriodJob;

import java.time.Duration;
import java.time.LocalDateTime;
import java.time.LocalTime;

import harass.detect.LocalNumQuery;

/**
 * Schedules the dictionary jobs: the daily local dictionary update and the one-off job that sets
 * up the daily incremental update (job 1003), first run at the next upgrade time. A job already
 * pending is left as it is.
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
                    new ComponentName(context, LocalDicUpdateJob.class))
                    .setPeriodic(ONE_DAY_MS)
                    .build());
        }
        if (jobScheduler.getPendingJob(SET_INCREMENTAL_UPDATE_PERIOD_JOB_ID) == null) {
            jobScheduler.schedule(new JobInfo.Builder(SET_INCREMENTAL_UPDATE_PERIOD_JOB_ID,
                    new ComponentName(context, SetIncrementalUpdatePeriodJob.class))
                    .setMinimumLatency(untilUpgradeTime(context))
                    .build());
        }
    }

    /** Milliseconds from now to the next LocalNumQuery.getUpgradeTime ("HH:mm", kept in prefs). */
    private static long untilUpgradeTime(Context context) {
        LocalDateTime now = LocalDateTime.now();
        LocalDateTime next = now.toLocalDate().atTime(LocalTime.parse(LocalNumQuery.getUpgradeTime(context)));
        return Duration.between(now, next.isAfter(now) ? next : next.plusDays(1)).toMillis();
    }
}

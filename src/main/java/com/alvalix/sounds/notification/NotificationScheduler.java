package com.alvalix.sounds.notification;

import android.Manifest;
import android.app.job.JobInfo;
import android.app.job.JobScheduler;
import android.content.ComponentName;
import android.content.Context;
import android.content.pm.PackageManager;

import com.alvalix.sounds.util.SettingsManager;

import java.util.concurrent.TimeUnit;

/**
 * Keeps the periodic new-sound check (NewSoundJobService) in line with the notifications setting.
 */
public final class NotificationScheduler {

    private static final int JOB_ID = 4101;
    /** JobScheduler's shortest period from API 24 on. */
    private static final long CHECK_INTERVAL_MS = TimeUnit.MINUTES.toMillis(15);

    private NotificationScheduler() {
    }

    /**
     * Schedules the check while notifications are on and cancels it otherwise. An already pending
     * check is left as is, so calling this again does not push its next run back.
     */
    public static void sync(Context context) {
        JobScheduler scheduler = (JobScheduler) context.getSystemService(Context.JOB_SCHEDULER_SERVICE);
        if (scheduler == null) return;
        if (!SettingsManager.notificationsEnabled(context)) {
            scheduler.cancel(JOB_ID);
            return;
        }
        for (JobInfo pending : scheduler.getAllPendingJobs()) {
            if (pending.getId() == JOB_ID) return;
        }
        // A job can only outlive a reboot when the app holds RECEIVE_BOOT_COMPLETED.
        boolean persisted = context.checkCallingOrSelfPermission(Manifest.permission.RECEIVE_BOOT_COMPLETED)
                == PackageManager.PERMISSION_GRANTED;
        scheduler.schedule(new JobInfo.Builder(JOB_ID, new ComponentName(context, NewSoundJobService.class))
                .setRequiredNetworkType(JobInfo.NETWORK_TYPE_ANY)
                .setPeriodic(CHECK_INTERVAL_MS)
                .setPersisted(persisted)
                .build());
    }
}

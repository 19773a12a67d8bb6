/*
 * Checks the new-sound notification from the settings switch to the notification tap target.
 * Turning the switch on schedules one periodic job, and turning it off removes it. The job's check
 * is run directly, by creating the service and calling onStartJob, then waiting for it to report
 * finished. The order runCheck, serveOneSoundMore, runCheck is what gives the second check a sound
 * it has not seen. A third check after cancelling shows the same sound is not posted again.
 */
package com.alvalix.sounds.notification;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.job.JobInfo;
import android.app.job.JobScheduler;
import android.content.Context;
import android.content.Intent;

import com.alvalix.sounds.AppTestBase;
import com.alvalix.sounds.R;
import com.alvalix.sounds.player.PlayerActivity;
import com.alvalix.sounds.ui.settings.SettingsActivity;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import org.junit.Test;
import org.robolectric.Robolectric;

import java.io.File;
import java.io.InputStreamReader;
import java.io.Reader;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.List;

import stubserver.SoundsStubServer;

public class NewSoundNotificationTest extends AppTestBase {
    @Test
    public void switchSchedulesTheCheckANewerSoundNotifiesOnceAndOffCancels() throws Exception {
        // The check is expected to post a notification, which needs this runtime permission, so it
        // is granted before the settings screen is built.
        shadowOf(app).grantPermissions(Manifest.permission.POST_NOTIFICATIONS);
        SettingsActivity settings = Robolectric.buildActivity(SettingsActivity.class).setup().get();
        // Robolectric keeps scheduled jobs per context; the screen schedules through its own.
        JobScheduler scheduler = (JobScheduler) settings.getSystemService(Context.JOB_SCHEDULER_SERVICE);
        NotificationManager notifications = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        // The first click turns the switch on, and exactly one pending periodic job must then be
        // scheduled for NewSoundJobService.
        settings.findViewById(R.id.switchNotifications).performClick();
        List<JobInfo> jobs = scheduler.getAllPendingJobs();
        assertEquals(1, jobs.size());
        assertEquals(NewSoundJobService.class.getName(), jobs.get(0).getService().getClassName());
        assertTrue(jobs.get(0).isPeriodic());

        runCheck();
        // Against the unchanged stub data the check posts nothing.
        assertEquals(0, shadowOf(notifications).size());
        serveOneSoundMore();
        runCheck();
        assertEquals(1, shadowOf(notifications).size());
        Notification shown = shadowOf(notifications).getAllNotifications().get(0);
        assertEquals(app.getString(R.string.new_sound_notification), shown.extras.getString(Notification.EXTRA_TITLE));
        Intent opens = shadowOf(shown.contentIntent).getSavedIntent();
        assertEquals(PlayerActivity.class.getName(), opens.getComponent().getClassName());
        // The tap opens the player on sound 125, the entry serveOneSoundMore adds.
        assertEquals(125L, opens.getLongExtra("sound_id", 0));
        // Notifications are cleared, and a check on the same data must post nothing again, so one
        // new sound notifies only once.
        notifications.cancelAll();
        runCheck();
        assertEquals(0, shadowOf(notifications).size());

        // The second click turns the switch off, which must leave no pending job.
        settings.findViewById(R.id.switchNotifications).performClick();
        assertTrue(scheduler.getAllPendingJobs().isEmpty());
    }

    private void runCheck() {
        // A new service instance is built for each check. onStartJob receives null parameters, and
        // returning true means the work continues in the background. The test therefore waits on
        // the shadow's finished flag, set when the service reports the job done.
        NewSoundJobService job = Robolectric.buildService(NewSoundJobService.class).create().get();
        assertTrue(job.onStartJob(null));
        waitUntil("check finished", () -> shadowOf(job).getIsJobFinished());
    }

    /** Restarts the stub on a data file holding one sound newer than all the others. */
    private void serveOneSoundMore() throws Exception {
        JsonObject data;
        try (Reader in = new InputStreamReader(SoundsStubServer.class.getResourceAsStream("/sounds.json"), StandardCharsets.UTF_8)) {
            data = JsonParser.parseReader(in).getAsJsonObject();
        }
        // The added entry has id 125 and has the same fields as the other sounds, so the app
        // parses it like them.
        data.getAsJsonArray("sounds").add(JsonParser.parseString("{\"id\": 125, \"title\": \"صدای جدید\","
                + " \"date\": \"2025-04-01 08:00:00\", \"views\": 1, \"categories\": [7], \"files\": [{\"quality\": \"original\","
                + " \"label\": \"-\", \"path\": \"/wp-content/uploads/sounds/125.wav\"}]}"));
        // The temp file is deleted when the JVM exits.
        File file = File.createTempFile("sounds", ".json");
        file.deleteOnExit();
        Files.writeString(file.toPath(), data.toString());
        // The old stub is stopped before a new one starts on the edited file with port 0. The base
        // URL property is set again from the new server, so the app's next requests reach it.
        server.stop();
        server = new SoundsStubServer(0, file.getPath());
        server.start();
        System.setProperty("alvalix.baseUrl", server.baseUrl());
    }
}

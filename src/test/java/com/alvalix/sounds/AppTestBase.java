package com.alvalix.sounds;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Looper;

import androidx.appcompat.app.AppCompatDelegate;
import androidx.media3.session.MediaSessionService;

import com.alvalix.sounds.player.PlaybackService;
import com.bumptech.glide.Glide;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.Collection;
import java.util.function.BooleanSupplier;

import stubserver.SoundsStubServer;

/**
 * Starts the stub sounds server on loopback, points the app at it, and plays the system's part in
 * binding PlaybackService, which Robolectric does not do by itself.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestBase {
    protected SoundsStubServer server;
    protected Application app;
    protected ServiceController<PlaybackService> service;

    @Before
    public void startStubServer() throws Exception {
        server = new SoundsStubServer(0, null);
        server.start();
        System.setProperty("alvalix.baseUrl", server.baseUrl());
        app = RuntimeEnvironment.getApplication();
        service = bindPlaybackService();
    }

    @After
    public void stopStubServer() {
        // Glide ends its loads on its own threads and posts their results to the main looper; they
        // are finished and delivered here, or they would lay out this test's views in the next one.
        Glide.tearDown();
        shadowOf(Looper.getMainLooper()).idle();
        // Releases the media session too: media3 keeps session ids in a static map across tests.
        service.destroy();
        server.stop();
        System.clearProperty("alvalix.baseUrl");
    }

    /** Creates PlaybackService and hands its session binder to whoever binds it, as the system would. */
    protected ServiceController<PlaybackService> bindPlaybackService() {
        Intent intent = new Intent(MediaSessionService.SERVICE_INTERFACE).setClassName(app, PlaybackService.class.getName());
        ServiceController<PlaybackService> controller = Robolectric.buildService(PlaybackService.class, intent).create();
        shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(intent,
                new ComponentName(app, PlaybackService.class), controller.get().onBind(intent));
        return controller;
    }

    /**
     * Forgets the activities that earlier tests left running. A night-mode change makes AppCompat
     * recreate every activity it still tracks, and recreating one of another test's never ends.
     */
    public static void forgetEarlierActivities() throws ReflectiveOperationException {
        Field delegates = AppCompatDelegate.class.getDeclaredField("sActivityDelegates");
        delegates.setAccessible(true);
        ((Collection<?>) delegates.get(null)).clear();
    }

    /** Runs the main looper (and the clock) until the condition holds; network replies arrive on other threads. */
    public static void waitUntil(String what, BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 15000;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) throw new AssertionError("timed out waiting for " + what);
            // Advances the fake clock too, so delayed work (the player's own loop among it) comes due.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
        shadowOf(Looper.getMainLooper()).idle();
    }
}

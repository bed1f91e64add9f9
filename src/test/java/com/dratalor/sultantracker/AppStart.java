/*
 * Walks the chain of screens from the launcher, building each activity from the intent the
 * previous one started.
 */
package com.dratalor.sultantracker;

import android.app.Activity;
import android.content.Intent;

import com.dratalor.sultantracker.ui.launcher.LauncherActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * The app's start with Robolectric as the Android host (README: "Start"): the stand-ins up, the
 * launcher started as Android starts it, then the screen it routes to; prints that screen's name
 * and visible texts. Not part of the test run.
 */
@RunWith(RobolectricTestRunner.class)
public class AppStart {

    @Test
    public void start() throws Exception {
        TestHost.setUp();
        System.out.println("Tracker API stand-in on " + System.getProperty("tracker.api.url"));
        Activity activity = Robolectric.buildActivity(LauncherActivity.class).setup().get();
        TestHost.idle();
        Intent next = TestHost.nextStarted(activity);
        while (next != null) {
            // The started intent names its target only by class name, so the class is loaded by
            // reflection and checked to be an Activity before Robolectric builds it with that
            // intent.
            activity = Robolectric.buildActivity(Class.forName(next.getComponent().getClassName())
                    .asSubclass(Activity.class), next).setup().get();
            TestHost.idle();
            // A screen that stays open is taken as the destination and ends the loop. A finishing
            // screen is expected to have started the next one, and a null intent also stops the
            // loop.
            next = activity.isFinishing() ? TestHost.nextStarted(activity) : null;
        }
        System.out.println("Screen: " + activity.getClass().getSimpleName());
        System.out.print(TestHost.texts(activity.getWindow().getDecorView()));
    }
}

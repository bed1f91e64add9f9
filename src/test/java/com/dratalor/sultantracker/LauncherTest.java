/*
 * Tests where the launcher routes. It sends the user to login when no one or an unaccepted account
 * is signed in, and to the main screen when the seeded owner is. An alert_type extra must open the
 * main screen on its alert tab. The answer to the launcher's location and phone permission request
 * decides whether any screen starts. launch builds the launcher, idles, requires it to be
 * finishing and returns the intent it started.
 */
package com.dratalor.sultantracker;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;

import org.robolectric.RuntimeEnvironment;

import com.dratalor.sultantracker.ui.launcher.LauncherActivity;
import com.dratalor.sultantracker.ui.login.LoginActivity;
import com.dratalor.sultantracker.ui.main.MainActivity;
import com.google.firebase.auth.FirebaseAuth;

import app.tracker.core.ui.alert.AlertFragment;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class LauncherTest {

    @Before
    public void setUp() throws Exception {
        TestHost.setUp();
    }

    private Intent launch(Intent intent) {
        LauncherActivity activity = Robolectric.buildActivity(LauncherActivity.class, intent).setup().get();
        TestHost.idle();
        assertTrue(activity.isFinishing());
        return TestHost.nextStarted(activity);
    }

    private String routedTo() {
        return launch(null).getComponent().getClassName();
    }

    @Test
    public void routesBySignInState() {
        assertEquals(LoginActivity.class.getName(), routedTo());

        TestHost.signIn("owner@example.com", "secret1");
        assertEquals(MainActivity.class.getName(), routedTo());

        FirebaseAuth.getInstance().signOut();
        // Another account signs in here, and the launcher must route it to login just as when no
        // one is signed in.
        FirebaseAuth.getInstance().signInWithEmailAndPassword("new@example.com", "secret3");
        TestHost.idle();
        assertEquals(LoginActivity.class.getName(), routedTo());
    }

    @Test
    public void alertExtraOpensMainOnAlertTab() {
        TestHost.signIn("owner@example.com", "secret1");
        Intent started = launch(new Intent(RuntimeEnvironment.getApplication(), LauncherActivity.class)
                .putExtra("alert_type", "1"));
        assertEquals(MainActivity.class.getName(), started.getComponent().getClassName());
        // Builds MainActivity from the launcher's own intent so the extras it forwarded reach it;
        // the container must then hold the alert fragment.
        MainActivity main = Robolectric.buildActivity(MainActivity.class, started).setup().get();
        TestHost.idle();
        assertTrue(main.getSupportFragmentManager().findFragmentById(R.id.container) instanceof AlertFragment);
    }

    // Answers the launcher's permission request with the given results; returns the screens it started
    private static List<String> answer(boolean phoneGranted) {
        String[] perms = {Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.ACCESS_FINE_LOCATION,
                Manifest.permission.CALL_PHONE};
        // All three permissions start denied, so the launcher asks for them while it is built.
        shadowOf(RuntimeEnvironment.getApplication()).denyPermissions(perms);
        LauncherActivity activity = Robolectric.buildActivity(LauncherActivity.class).setup().get();
        // Grants all three, or only the two location permissions, since copyOf keeps the first
        // two, before the result is delivered.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(phoneGranted ? perms : Arrays.copyOf(perms, 2));
        int phone = phoneGranted ? PackageManager.PERMISSION_GRANTED : PackageManager.PERMISSION_DENIED;
        // The result arrives under request code 5000, with the phone permission's outcome as the
        // third entry.
        activity.onRequestPermissionsResult(5000, perms, new int[]{PackageManager.PERMISSION_GRANTED,
                PackageManager.PERMISSION_GRANTED, phone});
        TestHost.idle();
        assertTrue(activity.isFinishing());
        List<String> screens = new ArrayList<>();
        for (Intent i = TestHost.nextStarted(activity); i != null; i = TestHost.nextStarted(activity)) {
            // Leaves out the permission request the launcher started itself, keeping only screen
            // intents.
            if (!"android.content.pm.action.REQUEST_PERMISSIONS".equals(i.getAction())) {
                screens.add(i.getComponent().getClassName());
            }
        }
        return screens;
    }

    @Test
    public void grantingRoutesOnceAndRefusingFinishesLauncher() {
        // With every permission granted, exactly one screen must start, login since no one is
        // signed in. With phone refused, the launcher finishes without starting any screen.
        assertEquals(Collections.singletonList(LoginActivity.class.getName()), answer(true));
        assertEquals(Collections.emptyList(), answer(false));
    }
}

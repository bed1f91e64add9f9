package com.dratalor.sultantracker;

import android.Manifest;
import android.content.Intent;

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
        MainActivity main = Robolectric.buildActivity(MainActivity.class, started).setup().get();
        TestHost.idle();
        assertTrue(main.getSupportFragmentManager().findFragmentById(R.id.container) instanceof AlertFragment);
    }

    @Test
    public void refusedPermissionFinishesLauncher() {
        shadowOf(RuntimeEnvironment.getApplication())
                .denyPermissions(Manifest.permission.CALL_PHONE);
        LauncherActivity activity = Robolectric.buildActivity(LauncherActivity.class).setup().get();
        activity.onRequestPermissionsResult(5000, new String[]{Manifest.permission.CALL_PHONE},
                new int[]{android.content.pm.PackageManager.PERMISSION_DENIED});
        assertTrue(activity.isFinishing());
        for (Intent i = TestHost.nextStarted(activity); i != null; i = TestHost.nextStarted(activity)) {
            assertEquals("android.content.pm.action.REQUEST_PERMISSIONS", i.getAction());
        }
    }
}

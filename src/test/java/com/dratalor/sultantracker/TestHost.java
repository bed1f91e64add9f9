/*
 * Shared setup and helpers for the Robolectric tests. setUp starts the tracker API server from the
 * data file, points the app at it through system properties, nulls the cached Firebase and
 * preference singletons so each test starts fresh, grants runtime permissions and registers
 * Picasso's provider. signIn and revokeSession change the signed-in account, while idle, waitFor,
 * nextStarted and texts let tests drive the main looper and read what screens show. setUp must
 * come first, since server stays null until then.
 */
package com.dratalor.sultantracker;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.robolectric.RuntimeEnvironment;

import com.dratalor.sultantracker.models.User;
import com.dratalor.sultantracker.utils.AppPreference;
import com.dratalor.sultantracker.utils.UserPreference;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.iid.FirebaseInstanceId;
import com.squareup.picasso.PicassoProvider;

import org.robolectric.Robolectric;

import java.io.File;
import java.lang.reflect.Field;
import java.util.concurrent.Callable;

import trackerapi.TrackerApiServer;

import static org.robolectric.Shadows.shadowOf;

/**
 * Plays the host for the tests and the start: the tracker API stand-in on a localhost port, fresh
 * Firebase stand-ins from the same data file, the app's settings pointed at them, runtime
 * permissions and the manifest's content providers.
 */
public final class TestHost {

    /**
     * The same file feeds the server, and its path is also published as the tracker.data property.
     */
    public static final File DATA = new File("stubs/demo-data.json");
    public static TrackerApiServer server;
    /**
     * Zero until the first start; after that, every restart asks for the port the first server
     * got.
     */
    private static int port;

    /** Fresh host state for one test; the port stays, since ServiceGenerator reads it once. */
    public static void setUp() throws Exception {
        // The previous test's server is stopped so that its port can be reused.
        if (server != null) server.stop();
        server = TrackerApiServer.start(port, DATA);
        port = server.port();
        // Android's runtime names itself so; Retrofit then answers on the main thread, as on a device.
        System.setProperty("java.vm.name", "Dalvik");
        System.setProperty("tracker.data", DATA.getPath());
        // The API URL and the places URL both point at the same local server.
        System.setProperty("tracker.api.url", "http://localhost:" + port);
        System.setProperty("tracker.places.url", "http://localhost:" + port);
        for (Class<?> c : new Class<?>[]{FirebaseAuth.class, FirebaseDatabase.class, FirebaseInstanceId.class}) {
            // Nulling each static instance field makes the next getInstance build a new object for
            // this test.
            clear(c, "instance");
        }
        clear(UserPreference.class, "appPreference");
        clear(AppPreference.class, "appPreference");
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_COARSE_LOCATION,
                Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.CALL_PHONE,
                Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        Robolectric.setupContentProvider(PicassoProvider.class);
    }

    private static void clear(Class<?> c, String field) throws Exception {
        Field f = c.getDeclaredField(field);
        f.setAccessible(true);
        f.set(null, null);
    }

    /** Signs in as LoginActivity leaves an account: Firebase user and the server's profile stored. */
    public static User signIn(String email, String password) {
        // The result of the sign-in call is not used; the idle that follows lets it complete
        // before getCurrentUser is read, which fails with an exception if sign-in did not succeed.
        FirebaseAuth.getInstance().signInWithEmailAndPassword(email, password);
        idle();
        String uid = FirebaseAuth.getInstance().getCurrentUser().getUid();
        // The stored profile is the server's users entry under the Firebase uid.
        User user = new com.google.gson.Gson().fromJson(server.data().getAsJsonObject("users").get(uid), User.class);
        UserPreference.getInstance(RuntimeEnvironment.getApplication()).setUser(user);
        return user;
    }

    /** Deletes the signed-in account on the auth server, so the app's forced token refreshes fail. */
    public static void revokeSession() throws Exception {
        Field f = FirebaseAuth.class.getDeclaredField("accounts");
        f.setAccessible(true);
        ((java.util.List<?>) f.get(FirebaseAuth.getInstance())).remove(FirebaseAuth.getInstance().getCurrentUser());
    }

    public static void idle() {
        // Runs only the tasks already due on the main looper; it does not move the clock forward.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Runs the main looper until the condition holds (network answers arrive on other threads). */
    public static void waitFor(Callable<Boolean> condition) {
        // Ten-second limit, checked only after the condition has been tested, so a condition that
        // already holds passes even when it is late.
        long end = System.currentTimeMillis() + 10000;
        try {
            while (true) {
                // Idling before each check lets a result posted to the main looper be seen in the
                // same pass.
                idle();
                if (condition.call()) return;
                if (System.currentTimeMillis() > end) throw new AssertionError("condition not met in time");
                Thread.sleep(20);
            }
        } catch (RuntimeException | AssertionError e) {
            throw e;
        } catch (Exception e) {
            throw new AssertionError(e);
        }
    }

    /** The activity the given one started last, as Android would launch it. */
    public static Intent nextStarted(Activity activity) {
        return shadowOf(activity).getNextStartedActivity();
    }

    /** Texts of the visible TextViews (buttons included) under a view, in layout order. */
    public static String texts(View view) {
        StringBuilder sb = new StringBuilder();
        collect(view, sb);
        return sb.toString();
    }

    private static void collect(View view, StringBuilder sb) {
        // A hidden or gone view skips its whole subtree, so texts on invisible rows and dialogs
        // never count.
        if (view.getVisibility() != View.VISIBLE) return;
        // Empty texts add nothing, and each text ends in a newline: a heading and one empty-state
        // line give "Alerts\nNo messages yet.\n".
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            sb.append(((TextView) view).getText()).append('\n');
        }
        // Depth first, with children in index order, which gives layout order for plain
        // containers.
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collect(((ViewGroup) view).getChildAt(i), sb);
            }
        }
    }
}

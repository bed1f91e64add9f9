/*
 * Drives the login, sign-up and password-reset screens under Robolectric against the backend that
 * TestHost.setUp prepares. It checks field errors, toasts, dialogs, the signed-in user and the
 * profile cached in UserPreference. Every test builds a fresh screen, fills it through submit and
 * reads the outcome through the small helpers. Each assertion therefore runs only after
 * TestHost.idle or TestHost.waitFor has let the screen's asynchronous work settle.
 */
package com.dratalor.sultantracker;

import android.app.Activity;
import android.content.Intent;
import android.view.ViewGroup;
import android.widget.EditText;

import com.dratalor.sultantracker.models.User;
import com.dratalor.sultantracker.ui.launcher.LauncherActivity;
import com.dratalor.sultantracker.ui.login.LoginActivity;
import com.dratalor.sultantracker.ui.password_reset.PasswordResetActivity;
import com.dratalor.sultantracker.ui.signup.SignUpActivity;
import com.dratalor.sultantracker.utils.UserPreference;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.material.textfield.TextInputLayout;
import com.google.firebase.auth.FirebaseAuth;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;
import java.util.Set;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class LoginTest {

    @Before
    public void setUp() throws Exception {
        TestHost.setUp();
    }

    /**
     * Fills the email field and, unless password is null, the password field, then clicks the
     * given button and idles so validation, replies and any toast or dialog are in place before
     * the caller asserts. The reset screen passes null because it is only given an email. One
     * screen can be submitted repeatedly because the fields are overwritten each time.
     */
    private static void submit(Activity a, int button, String email, String password) {
        ((EditText) a.findViewById(R.id.et_email)).setText(email);
        if (password != null) ((EditText) a.findViewById(R.id.et_password)).setText(password);
        a.findViewById(button).performClick();
        TestHost.idle();
    }

    /**
     * Returns the error shown on a TextInputLayout, or null when the field has none.
     */
    private static CharSequence error(Activity a, int layout) {
        return ((TextInputLayout) a.findViewById(layout)).getError();
    }

    /**
     * Collects the texts of the most recently shown dialog, so callers can match its title with
     * startsWith.
     */
    private static String dialog() {
        return TestHost.texts(ShadowDialog.getLatestDialog().getWindow().getDecorView());
    }

    private static User stored() {
        return UserPreference.getInstance(RuntimeEnvironment.getApplication()).getUser();
    }

    /**
     * Passes once the login screen is finishing and the next activity it started is
     * LauncherActivity, which is how a successful sign-in ends.
     */
    private static void signedIn(LoginActivity login) {
        TestHost.waitFor(() -> login.isFinishing());
        assertEquals(LauncherActivity.class.getName(), TestHost.nextStarted(login).getComponent().getClassName());
    }

    @Test
    public void emailLoginStoresServerProfile() {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        submit(login, R.id.login, "owner@example.com", "secret1");
        signedIn(login);
        // The contact is read from the cached user, so this fails unless login also brought the
        // profile down from the server.
        assertEquals("01711000000", stored().getContact());
    }

    @Test
    public void loginRefusesBadInputAndUnverified() {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        submit(login, R.id.login, "", "x");
        assertEquals("Empty Value Not Allowed", error(login, R.id.ti_email));
        submit(login, R.id.login, "owner@", "x");
        assertEquals("Email is not Valid", error(login, R.id.ti_email));
        submit(login, R.id.login, "owner@example.com", "");
        assertEquals("Empty Value Not Allowed", error(login, R.id.ti_password));

        // A wrong password must leave nobody signed in and report the failure as a toast.
        submit(login, R.id.login, "owner@example.com", "wrong");
        assertEquals("The password is wrong.", ShadowToast.getTextOfLatestToast());
        assertNull(FirebaseAuth.getInstance().getCurrentUser());

        // This account is unverified: the test expects a dialog and no signed-in user afterwards.
        submit(login, R.id.login, "new@example.com", "secret3");
        assertTrue(dialog().startsWith("Not Verified"));
        assertNull(FirebaseAuth.getInstance().getCurrentUser());
    }

    @Test
    public void googleAccountSignsInAndIsStored() throws Exception {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        ((ViewGroup) login.findViewById(R.id.google)).getChildAt(0).performClick();
        // The click starts the sign-in intent; replying to that same intent routes the result back
        // to the screen's handler.
        Intent request = TestHost.nextStarted(login);
        // The account is built from JSON through GoogleSignInAccount.zaa, with its token set to
        // the email.
        GoogleSignInAccount account = GoogleSignInAccount.zaa("{\"tokenId\":\"g.user@example.com\","
                + "\"email\":\"g.user@example.com\",\"expirationTime\":\"0\",\"grantedScopes\":[],\"obfuscatedIdentifier\":\"g\"}");
        shadowOf(login).receiveResult(request, Activity.RESULT_OK, new Intent().putExtra("googleSignInAccount", account));
        signedIn(login);
        String uid = FirebaseAuth.getInstance().getCurrentUser().getUid();
        // The cached user and the server's users node must both be keyed by the uid this sign-in
        // produced.
        assertEquals(uid, stored().get_id());
        assertEquals("g.user@example.com", TestHost.server.data().getAsJsonObject("users")
                .getAsJsonObject(uid).get("email").getAsString());
    }

    @Test
    public void signUp() {
        SignUpActivity a = Robolectric.buildActivity(SignUpActivity.class).setup().get();
        // Seven characters fail the length check and eight pass; reusing the owner's address then
        // makes sign-up fail.
        submit(a, R.id.signup, "fresh@example.com", "1234567");
        assertEquals("Password should atleast 8 Character Long", error(a, R.id.ti_password));
        submit(a, R.id.signup, "fresh@example.com", "12345678");
        assertTrue(dialog().startsWith("Sign up Success"));
        submit(a, R.id.signup, "owner@example.com", "12345678");
        assertTrue(dialog().startsWith("Sign up Error"));
    }

    @Test
    public void passwordReset() {
        PasswordResetActivity a = Robolectric.buildActivity(PasswordResetActivity.class).setup().get();
        submit(a, R.id.send, "", null);
        assertEquals("Empty Value Not Allowed", error(a, R.id.ti_email));
        submit(a, R.id.send, "owner@example.com", null);
        assertTrue(dialog().startsWith("Password Reset Success"));
        submit(a, R.id.send, "nobody@example.com", null);
        assertTrue(dialog().startsWith("Password Reset Error"));
    }

    @Test
    public void slideTimersEndWithTheirScreens() {
        for (Class<? extends Activity> screen : Arrays.asList(LoginActivity.class, SignUpActivity.class,
                PasswordResetActivity.class)) {
            // Threads are snapshotted per screen so threads from earlier screens or the runner are
            // not counted. java.util.Timer names its thread Timer-N unless told otherwise, so the
            // wait ends only once every Timer thread the screen started has stopped after destroy.
            Set<Thread> before = Thread.getAllStackTraces().keySet();
            Robolectric.buildActivity(screen).setup().pause().stop().destroy();
            TestHost.waitFor(() -> Thread.getAllStackTraces().keySet().stream()
                    .noneMatch(t -> t.getName().startsWith("Timer") && !before.contains(t)));
        }
    }
}

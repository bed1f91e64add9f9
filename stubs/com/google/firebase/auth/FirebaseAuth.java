// Stand-in for Firebase Authentication (not served by any registry here): accounts kept in memory, seeded from the data file's "accounts".
package com.google.firebase.auth;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;
import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.IOException;
import java.io.Reader;
import java.io.UncheckedIOException;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.UUID;

public class FirebaseAuth {
    // lazily loaded from the data file; null it to start again from the file
    private static FirebaseAuth instance;

    final List<FirebaseUser> accounts;
    private FirebaseUser currentUser;

    private FirebaseAuth(List<FirebaseUser> accounts) {
        this.accounts = accounts;
    }

    public static synchronized FirebaseAuth getInstance() {
        if (instance == null) {
            try (Reader r = Files.newBufferedReader(Paths.get(System.getProperty("tracker.data", "stubs/demo-data.json")))) {
                JsonObject data = new JsonParser().parse(r).getAsJsonObject();
                instance = new FirebaseAuth(new ArrayList<>(Arrays.asList(new Gson().fromJson(data.get("accounts"), FirebaseUser[].class))));
            } catch (IOException e) {
                throw new UncheckedIOException(e);
            }
        }
        return instance;
    }

    public FirebaseUser getCurrentUser() {
        return currentUser;
    }

    public void signOut() {
        currentUser = null;
    }

    /**
     * Firebase rejects passwords under six characters and malformed emails, but this stub accepts
     * them; a taken email fails with a plain Exception rather than
     * FirebaseAuthUserCollisionException.
     */
    public Task<AuthResult> createUserWithEmailAndPassword(String email, String password) {
        if (find(email) != null) {
            return Tasks.forException(new Exception("The email address is already in use by another account."));
        }
        FirebaseUser user = new FirebaseUser(newUid(), email, password, false);
        accounts.add(user);
        return signIn(user);
    }

    public Task<AuthResult> signInWithEmailAndPassword(String email, String password) {
        FirebaseUser user = find(email);
        if (user == null) {
            return Tasks.forException(new Exception("No account has this email address."));
        }
        // Firebase fails with FirebaseAuthInvalidUserException or
        // FirebaseAuthInvalidCredentialsException, but this stub gives plain Exceptions, and every
        // task it returns is already complete.
        if (!password.equals(user.password)) {
            return Tasks.forException(new Exception("The password is wrong."));
        }
        return signIn(user);
    }

    // a Google credential's ID token is the Google account's email
    public Task<AuthResult> signInWithCredential(AuthCredential credential) {
        FirebaseUser user = find(credential.idToken);
        if (user == null) {
            user = new FirebaseUser(newUid(), credential.idToken, null, true);
            accounts.add(user);
        }
        return signIn(user);
    }

    // no mail is sent; only an unknown email fails
    public Task<Void> sendPasswordResetEmail(String email) {
        if (find(email) == null) {
            return Tasks.forException(new Exception("No account has this email address."));
        }
        return Tasks.forResult(null);
    }

    private Task<AuthResult> signIn(FirebaseUser user) {
        currentUser = user;
        return Tasks.forResult(new AuthResult(user));
    }

    private FirebaseUser find(String email) {
        for (FirebaseUser u : accounts) {
            if (u.email.equalsIgnoreCase(email)) return u;
        }
        return null;
    }

    private static String newUid() {
        return UUID.randomUUID().toString().replace("-", "");
    }
}

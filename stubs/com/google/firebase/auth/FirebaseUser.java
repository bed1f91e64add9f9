// Stand-in for Firebase Authentication (not served by any registry here): one account, as read from the data file's "accounts".
package com.google.firebase.auth;

import android.net.Uri;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

public class FirebaseUser {
    // field names are the data file's keys
    private String uid;
    String email;
    String password;
    private String name;
    private String photo;
    private boolean verified;

    FirebaseUser(String uid, String email, String password, boolean verified) {
        this.uid = uid;
        this.email = email;
        this.password = password;
        this.verified = verified;
    }

    public String getUid() {
        return uid;
    }

    public String getEmail() {
        return email;
    }

    public String getDisplayName() {
        return name;
    }

    public Uri getPhotoUrl() {
        return photo == null || photo.isEmpty() ? null : Uri.parse(photo);
    }

    public boolean isEmailVerified() {
        return verified;
    }

    // stands for the user following the mailed link
    public Task<Void> sendEmailVerification() {
        verified = true;
        return Tasks.forResult(null);
    }

    // the API stand-in knows the account by this token; a forced refresh asks the server, which refuses a deleted account
    public Task<GetTokenResult> getIdToken(boolean forceRefresh) {
        if (forceRefresh && !FirebaseAuth.getInstance().accounts.contains(this)) {
            return Tasks.forException(new Exception("The user account has been disabled or deleted."));
        }
        // Firebase returns a signed JWT and refreshes it once it expires, but here the token is
        // fixed text built from the uid.
        return Tasks.forResult(new GetTokenResult("id-token:" + uid));
    }
}

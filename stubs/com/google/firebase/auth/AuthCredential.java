// Stand-in for Firebase Authentication (not served by any registry here): a Google sign-in credential.
package com.google.firebase.auth;

public class AuthCredential {
    // the Google account's email (see GoogleAuthProvider)
    final String idToken;

    AuthCredential(String idToken) {
        this.idToken = idToken;
    }
}

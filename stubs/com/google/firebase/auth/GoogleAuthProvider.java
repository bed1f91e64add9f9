// Stand-in for Firebase Authentication (not served by any registry here): turns a Google ID token into a credential.
package com.google.firebase.auth;

public class GoogleAuthProvider {
    // here a Google ID token is the Google account's email; the access token is unused
    public static AuthCredential getCredential(String idToken, String accessToken) {
        return new AuthCredential(idToken);
    }
}

// Stand-in for Firebase Instance ID (its token needs Google's messaging server): the install's messaging token.
package com.google.firebase.iid;

public class InstanceIdResult {
    private final String token;

    InstanceIdResult(String token) {
        this.token = token;
    }

    public String getToken() {
        return token;
    }
}

/*
 * Holds the launch routing rule on top of FirebaseAuth: only a signed-in user whose email is
 * verified reaches main, and every other case goes to login.
 */
package com.dratalor.sultantracker.ui.launcher;

import com.google.firebase.auth.FirebaseAuth;

public class LauncherPresenter {

    private LauncherView view;
    private FirebaseAuth auth;

    public LauncherPresenter(LauncherView view) {
        this.view = view;
        auth = FirebaseAuth.getInstance();
    }

    public void routeUser(){
        if (auth.getCurrentUser() != null){
            if (auth.getCurrentUser().isEmailVerified())
                view.navigateToMain();
            else view.navigateToLogin();
        }else {
            view.navigateToLogin();
        }
    }

    /**
     * Permission handling is left to the view, which calls routeUser once the permissions are
     * held.
     */
    public void requestLocationPermission(){
        view.getPermissionForLocation();
    }
}

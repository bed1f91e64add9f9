/*
 * Callbacks LauncherPresenter uses to route the user and to trigger the permission check.
 */
package com.dratalor.sultantracker.ui.launcher;

public interface LauncherView {
    void navigateToLogin();
    void navigateToMain();
    void getPermissionForLocation();
}

/*
 * Callbacks LoginPresenter uses to drive the login screen; showFieldError takes field id 1 for
 * email and 2 for password, as LoginActivity interprets them.
 */
package com.dratalor.sultantracker.ui.login;

import com.dratalor.sultantracker.models.User;

public interface LoginView {
    void onLoginSuccess(User userResponse);
    void showLoginError(String error);
    void onUnverified();
    void startGoogleSignIn();
    void clearErrors();
    void showFieldError(String error, int fieldId);
    void openPasswordReset();
    void openSignUp();
    void hideProgressDialog();
    void showProgressDialog();
    void showToast(String message);
}

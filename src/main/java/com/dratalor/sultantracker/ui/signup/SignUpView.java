/*
 * Screen callbacks used by SignUpPresenter; for showFieldError it passes tag 1 for email and tag 2
 * for password.
 */
package com.dratalor.sultantracker.ui.signup;

public interface SignUpView {
    void clearErrors();

    void showMessageDialog(String title, String message);

    void showProgressDialog();

    void hideProgressDialog();

    void showFieldError(String s, int tag);
}

package com.dratalor.sultantracker.ui.password_reset;

/**
 * Screen operations the password-reset presenter drives: email errors, progress and message
 * dialogs, closing.
 */
public interface PasswordResetView {
    void clearEmailError();

    void showEmailError(String message, int field);

    void hideProgressDialog();

    void closeScreen();

    void showMessageDialog(String title, String message);

    void showProgressDialog();
}

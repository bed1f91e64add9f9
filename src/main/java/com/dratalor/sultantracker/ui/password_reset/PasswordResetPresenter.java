/*
 * Drives the password-reset flow. validateEmail clears the previous error and rejects empty or
 * malformed addresses. sendResetEmail asks Firebase Auth to send a reset email, wrapping the
 * request in the view's progress dialog.
 */
package com.dratalor.sultantracker.ui.password_reset;

import com.dratalor.sultantracker.utils.MyUtil;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.auth.FirebaseAuth;

public class PasswordResetPresenter {

    private PasswordResetView view;

    public PasswordResetPresenter(PasswordResetView view) {
        this.view = view;
    }

    public void onLoginClick() {
        view.closeScreen();
    }

    public void sendResetEmail(String email) {
        view.showProgressDialog();
        FirebaseAuth.getInstance()
                .sendPasswordResetEmail(email)
                .addOnCompleteListener(new OnCompleteListener<Void>() {
                    @Override
                    public void onComplete( Task<Void> task) {
                        // The completion listener runs for success and failure alike, so the
                        // dialog is always hidden before the result message.
                        view.hideProgressDialog();
                        if (task.isSuccessful()) {
                            view.showMessageDialog("Password Reset Success","Password Reset Email has been sent!!! \nPlease Check Your Email....");
                        }
                        else{
                            view.showMessageDialog("Password Reset Error","Failed to send Reset Request Email.\n Please Try again later.");
                        }
                    }
                });
    }
    public boolean validateEmail(String email){
        view.clearEmailError();
        // The empty check comes first, so "" gets the empty-value message rather than the
        // invalid-email one; a non-null string is expected.
        if(email.equals("")){
            view.showEmailError("Empty Value Not Allowed",1);
            return false;
        }
        else if (!MyUtil.isValidEmail(email)){
            view.showEmailError("Email is not Valid",1);
            return false;
        }
        return true;
    }
}

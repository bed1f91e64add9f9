/*
 * Checks sign-up input and creates a Firebase email/password account, then sends a verification
 * email. Progress and result messages go to SignUpView.
 */
package com.dratalor.sultantracker.ui.signup;

import android.app.Activity;

import com.dratalor.sultantracker.utils.MyUtil;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.auth.AuthResult;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.FirebaseUser;

public class SignUpPresenter {
    private FirebaseAuth firebaseAuth;
    private SignUpView view;

    public SignUpPresenter(SignUpView view) {
        this.view = view;
        firebaseAuth = FirebaseAuth.getInstance();
    }

    /**
     * Message order: the progress dialog is hidden once account creation finishes. After a
     * successful creation, the outcome of sending the verification email is shown.
     */
    public void signUp(String email, String password) {
        view.showProgressDialog();
        firebaseAuth.createUserWithEmailAndPassword(email, password)
                .addOnCompleteListener((Activity) view, new OnCompleteListener<AuthResult>() {
                    @Override
                    public void onComplete(Task<AuthResult> task) {
                        view.hideProgressDialog();
                        if (task.isSuccessful()) {
                            // After a successful creation, the current user is the account just
                            // made.
                            final FirebaseUser user = firebaseAuth.getCurrentUser();
                            if (user != null) {
                                user.sendEmailVerification()
                                        .addOnCompleteListener(new OnCompleteListener<Void>() {
                                            @Override
                                            public void onComplete(Task<Void> task) {
                                                if (task.isSuccessful()) {
                                                    view.showMessageDialog("Sign up Success"
                                                            , "We send a verification mail to your Email. \nPlease verify and then Login");
                                                } else {
                                                    view.showMessageDialog("Sign up Error", "Failed to Send Verification Email");
                                                }
                                            }
                                        });
                            }
                        } else {
                            view.hideProgressDialog();
                            view.showMessageDialog("Sign up Error", "This Mail Already Exist Please Reset Password");
                        }
                    }
                });
    }

    public boolean isValidInput(String email, String password) {
        // Clears errors left from an earlier attempt before any new one is shown.
        view.clearErrors();
        if (email.equals("")) {
            view.showFieldError("Empty Value Not Allowed", 1);
            return false;
        }
        if (!MyUtil.isValidEmail(email)) {
            view.showFieldError("Email is not Valid", 1);
            return false;
        }
        if (password.equals("")) {
            view.showFieldError("Empty Value Not Allowed", 2);
            return false;
        }
        if (password.length() < 8) {
            view.showFieldError("Password should atleast 8 Character Long", 2);
            return false;
        }
        return true;
    }

}

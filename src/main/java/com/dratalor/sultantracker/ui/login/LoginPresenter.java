/*
 * Drives the login screen: it validates input, signs in with Firebase Auth by email/password or by
 * a Google ID token, then sends the account to the server's users/login endpoint. Both sign-in
 * paths converge on loginToServer, which fetches a fresh ID token and posts it as the Bearer
 * header. The progress dialog is shown when a sign-in starts, and each ending path hides it once
 * before reporting. The view must also be an Activity, because it is cast to one to scope the
 * completion listeners.
 */
package com.dratalor.sultantracker.ui.login;

import android.app.Activity;

import com.dratalor.sultantracker.api.ApiClient;
import com.dratalor.sultantracker.api.ServiceGenerator;
import com.dratalor.sultantracker.models.User;
import com.dratalor.sultantracker.utils.MyUtil;
import com.google.android.gms.auth.api.signin.GoogleSignInResult;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.auth.AuthCredential;
import com.google.firebase.auth.AuthResult;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.FirebaseUser;
import com.google.firebase.auth.GetTokenResult;
import com.google.firebase.auth.GoogleAuthProvider;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Signs in with email/password or a Google account, then registers the account with the server,
 * whose answer is the user the view stores.
 */
public class LoginPresenter {
    private FirebaseAuth firebaseAuth;
    private LoginView view;

    public LoginPresenter(LoginView view) {
        this.view = view;
        firebaseAuth = FirebaseAuth.getInstance();
    }

    public boolean validate(String email, String password) {
        // Stops at the first failure, so only one field error shows at a time.
        view.clearErrors();
        // showFieldError takes 1 for the email field and 2 for the password field. The password is
        // not checked beyond being non-empty.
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
        return true;
    }

    public void login(String email, String password) {
        view.showProgressDialog();
        // Passing the Activity scopes the listener to its lifecycle, so the callback is removed if
        // the activity stops before sign-in completes.
        firebaseAuth.signInWithEmailAndPassword(email, password)
                .addOnCompleteListener((Activity) view, new OnCompleteListener<AuthResult>() {
                    @Override
                    public void onComplete(Task<AuthResult> task) {
                        if (task.isSuccessful()) {
                            FirebaseUser user = firebaseAuth.getCurrentUser();
                            // Only accounts with a verified email reach the server; unverified
                            // ones go to onUnverified instead.
                            if (user.isEmailVerified()) {
                                loginToServer(user);
                            } else {
                                view.hideProgressDialog();
                                view.onUnverified();
                            }
                        } else {
                            view.hideProgressDialog();
                            view.showLoginError(task.getException().getMessage());
                        }
                    }
                });
    }

    public void onGoogleSignInClick() {
        view.startGoogleSignIn();
    }

    public void onSignUpClick() {
        view.openSignUp();
    }

    public void onForgotPasswordClick() {
        view.openPasswordReset();
    }

    public void handleGoogleSignInResult(GoogleSignInResult result) {
        // The failure is reported before the progress dialog is shown, so there is nothing to hide
        // on this branch.
        if (!result.isSuccess()) {
            view.showLoginError("Google Sign In Failed");
            return;
        }
        view.showProgressDialog();
        // Only the ID token is used; null for the access token is what GoogleAuthProvider accepts
        // for an ID-token credential.
        AuthCredential credential = GoogleAuthProvider.getCredential(result.getSignInAccount().getIdToken(), null);
        firebaseAuth.signInWithCredential(credential)
                .addOnCompleteListener((Activity) view, new OnCompleteListener<AuthResult>() {
                    @Override
                    public void onComplete(Task<AuthResult> task) {
                        if (task.isSuccessful()) {
                            // Google accounts skip the email-verification check that the password
                            // path applies.
                            loginToServer(firebaseAuth.getCurrentUser());
                        } else {
                            view.hideProgressDialog();
                            view.showLoginError(task.getException().getMessage());
                        }
                    }
                });
    }

    /**
     * Sends the account with a refreshed token; the server answers with the stored profile.
     * Expects the progress dialog to be showing.
     */
    private void loginToServer(final FirebaseUser firebaseUser) {
        // Passing true makes the call fetch a new token even when a cached one exists, so the
        // server is not handed an expired token.
        firebaseUser.getIdToken(true).addOnCompleteListener(new OnCompleteListener<GetTokenResult>() {
            @Override
            public void onComplete(Task<GetTokenResult> task) {
                // getResult throws on a failed task, so success is checked first. A null token is
                // handled the same way as a failure.
                if (!task.isSuccessful() || task.getResult().getToken() == null) {
                    view.hideProgressDialog();
                    view.showLoginError("Login Failed. Please Try again later.");
                    return;
                }
                // For example, the token "abc" becomes "Bearer abc", the header form ApiClient
                // expects.
                String token = "Bearer ".concat(task.getResult().getToken());

                User user = new User();
                user.set_id(firebaseUser.getUid());
                user.setEmail(firebaseUser.getEmail());
                user.setName(firebaseUser.getDisplayName());
                // The photo URL is optional; without it, image stays null in the request.
                if (firebaseUser.getPhotoUrl() != null)
                    user.setImage(firebaseUser.getPhotoUrl().toString());

                Call<User> call = ServiceGenerator.createService(ApiClient.class).loginUser(token, user);
                call.enqueue(new Callback<User>() {
                    @Override
                    public void onResponse(Call<User> call, Response<User> response) {
                        view.hideProgressDialog();
                        // Any non-2xx status is reported as a login failure, and the body is read
                        // only on success.
                        if (response.isSuccessful()) {
                            view.onLoginSuccess(response.body());
                        } else {
                            view.showLoginError("Login Failed. Please Try again later.");
                        }
                    }

                    @Override
                    public void onFailure(Call<User> call, Throwable t) {
                        view.hideProgressDialog();
                        view.showLoginError("Server Error. Please check your connection.");
                    }
                });
            }
        });
    }
}

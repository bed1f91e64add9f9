/*
 * Login screen that collects email and password, offers Google sign-in, sign-up and password
 * reset, and runs an auto-advancing image slider. Clicks go to a LoginPresenter, which validates
 * input and answers through the LoginView callbacks for field errors, failures, unverified
 * accounts and success. On success the user is saved to UserPreference and LauncherActivity is
 * started again, so its routing is applied afresh. The slider timer started in onCreate is
 * cancelled in onDestroy.
 */
package com.dratalor.sultantracker.ui.login;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.viewpager.widget.ViewPager;

import com.dratalor.sultantracker.R;
import com.dratalor.sultantracker.models.User;
import com.dratalor.sultantracker.ui.launcher.LauncherActivity;
import com.dratalor.sultantracker.ui.main.ImageSliderAdapter;
import com.dratalor.sultantracker.ui.password_reset.PasswordResetActivity;
import com.dratalor.sultantracker.ui.signup.SignUpActivity;
import com.dratalor.sultantracker.utils.BaseActivity;
import com.dratalor.sultantracker.utils.UserPreference;
import com.google.android.gms.auth.api.Auth;
import com.google.android.gms.auth.api.signin.GoogleSignInResult;
import com.google.android.gms.common.SignInButton;
import com.google.android.material.button.MaterialButton;
import com.google.android.material.textfield.TextInputLayout;

import java.util.Timer;
import java.util.TimerTask;

public class LoginActivity extends BaseActivity implements LoginView, View.OnClickListener {

    private TextInputLayout emailLayout, passwordLayout;
    private EditText emailField, passwordField;
    private MaterialButton loginButton;
    private TextView signUpText, forgotPasswordText;
    private SignInButton googleButton;
    private LoginPresenter presenter;

    private ViewPager viewPager;
    /**
     * Index of the next slider page to show; it is reset to 0 once it reaches images.length.
     */
    int currentPage = 0;
    /**
     * Each drawable becomes one page of the ImageSliderAdapter.
     */
    int[] images = {R.drawable.car, R.drawable.scooty, R.drawable.cng};
    private Timer swipeTimer;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);
        presenter = new LoginPresenter(this);
        loginButton = findViewById(R.id.login);
        googleButton = findViewById(R.id.google);
        signUpText = findViewById(R.id.signup);
        forgotPasswordText = findViewById(R.id.forgot_password);
        emailField = findViewById(R.id.et_email);
        passwordField = findViewById(R.id.et_password);
        emailLayout = findViewById(R.id.ti_email);
        passwordLayout = findViewById(R.id.ti_password);

        loginButton.setOnClickListener(this);
        googleButton.setOnClickListener(this);
        signUpText.setOnClickListener(this);
        forgotPasswordText.setOnClickListener(this);

        viewPager = findViewById(R.id.slideview);
        viewPager.setAdapter(new ImageSliderAdapter(images, this));

        // Advance the image slider every 3 seconds, wrapping around at the end
        final Handler handler = new Handler();
        final Runnable Update = new Runnable() {
            public void run() {
                // With three images the posts show pages 0, 1 and 2, after which currentPage is 3
                // and is reset, so the next post shows page 0 again.
                if (currentPage == images.length) {
                    currentPage = 0;
                }
                viewPager.setCurrentItem(currentPage++, true);
            }
        };
        swipeTimer = new Timer();
        swipeTimer.schedule(new TimerTask() {
            @Override
            public void run() {
                handler.post(Update);
            }
        }, 3000, 3000);


    }

    @Override
    protected void onDestroy() {
        // Stops the Timer so it no longer posts Update against a destroyed view.
        swipeTimer.cancel();
        super.onDestroy();
    }

    @Override
    public void clearErrors() {
        emailLayout.setErrorEnabled(false);
        passwordLayout.setErrorEnabled(false);
    }

    @Override
    public void showFieldError(String error, int fieldId) {
        // Field id 1 selects the email field and 2 the password field; any other id is ignored.
        switch (fieldId){
            case 1:
                emailField.requestFocus();
                emailLayout.setError(error);
                break;
            case 2:
                passwordField.requestFocus();
                passwordLayout.setError(error);
                break;
        }
    }


    @Override
    public void onLoginSuccess(User userResponse) {
        // The user is saved before LauncherActivity restarts, and that activity checks the
        // Firebase session and email verification again to pick the next screen.
        UserPreference preference = UserPreference.getInstance(this);
        preference.setUser(userResponse);
        startActivity(new Intent(getApplicationContext(), LauncherActivity.class));
        finish();
    }

    @Override
    public void showLoginError(String error) {
        signOut();
        showToast(error);
    }

    @Override
    public void onUnverified() {
        signOut();
        showMessageDialog("Not Verified", "We send a verification mail to your Email. Please verify and then Login");
    }

    @Override
    public void startGoogleSignIn() {
        Intent signInIntent = getSignInIntent();
        // Request code 6666 lets onActivityResult pick out the Google sign-in result.
        startActivityForResult(signInIntent, 6666);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        if (requestCode == 6666) {
            // The result is passed on as is, so the presenter decides what a failed or cancelled
            // sign-in means.
            GoogleSignInResult result = Auth.GoogleSignInApi.getSignInResultFromIntent(data);
            presenter.handleGoogleSignInResult(result);
        }
    }

    @Override
    public void openPasswordReset() {
        startActivity(new Intent(getApplicationContext(), PasswordResetActivity.class));
    }

    @Override
    public void openSignUp() {
        startActivity(new Intent(getApplicationContext(), SignUpActivity.class));
    }

    @Override
    public void onBackPressed() {
        finish();
    }

    @Override
    public void onClick(View v) {
        if (v == loginButton){
            // Both fields are trimmed before validation, so spaces around the password are dropped
            // too; when validate returns false, login is not attempted.
            String email = emailField.getText().toString().trim();
            String password = passwordField.getText().toString().trim();
            if (!presenter.validate(email, password))
                return;
            presenter.login(email, password);
        }else if (v == googleButton){
            presenter.onGoogleSignInClick();
        }else if (v == signUpText){
            presenter.onSignUpClick();
        }else if (v == forgotPasswordText){
            presenter.onForgotPasswordClick();
        }
    }
}

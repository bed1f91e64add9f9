/*
 * Sign-up screen with an image carousel that pages by itself. A Timer posts a page step to a
 * main-thread Handler every three seconds, and onDestroy cancels it. The sign-up button checks the
 * input through the presenter and starts sign-up only when it passes. The login link closes this
 * screen.
 */
package com.dratalor.sultantracker.ui.signup;

import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.viewpager.widget.ViewPager;

import com.dratalor.sultantracker.R;
import com.dratalor.sultantracker.ui.main.ImageSliderAdapter;
import com.dratalor.sultantracker.utils.BaseActivity;
import com.google.android.material.button.MaterialButton;
import com.google.android.material.textfield.TextInputLayout;

import java.util.Timer;
import java.util.TimerTask;

public class SignUpActivity extends BaseActivity implements SignUpView, View.OnClickListener {
    private MaterialButton signupButton;
    private TextView loginText;
    private EditText emailField;
    private EditText passwordField;
    private TextInputLayout emailLayout;
    private TextInputLayout passwordLayout;
    private SignUpPresenter presenter;
    ViewPager viewPager;
    //Images Array
    int[] carouselImages = {R.drawable.car, R.drawable.scooty, R.drawable.cng};
    /**
     * The index of the next page to show. It returns to 0 after the last image.
     */
    int currentPage = 0;
    /**
     * Kept in a field so that onDestroy can cancel it.
     */
    private Timer swipeTimer;

    private void initViews() {
        signupButton = findViewById(R.id.signup);
        loginText = findViewById(R.id.login);
        signupButton.setOnClickListener(this);
        loginText.setOnClickListener(this);
        emailField = findViewById(R.id.et_email);
        passwordField = findViewById(R.id.et_password);
        emailLayout = findViewById(R.id.ti_email);
        passwordLayout = findViewById(R.id.ti_password);
    }


    @Override
    public void clearErrors() {
        // Turning error display off removes any messages set earlier by showFieldError.
        emailLayout.setErrorEnabled(false);
        passwordLayout.setErrorEnabled(false);
    }

    @Override
    public void showFieldError(String message, int tag) {
        // Tag 1 puts focus and the error on the email field, and tag 2 on the password field. Any
        // other tag does nothing.
        switch (tag) {
            case 1:
                emailField.requestFocus();
                emailLayout.setError(message);
                break;
            case 2:
                passwordField.requestFocus();
                passwordLayout.setError(message);
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_sign_up);
        presenter = new SignUpPresenter(this);
        viewPager = findViewById(R.id.slideview);
        ImageSliderAdapter adapter = new ImageSliderAdapter(carouselImages, this);
        viewPager.setAdapter(adapter);
        //Auto Start
        final Handler handler = new Handler();
        final Runnable Update = new Runnable() {
            public void run() {
                // With 3 images the pages go 0, 1, 2. currentPage then reaches 3 and is reset to 0
                // before the next step.
                if (currentPage == carouselImages.length) {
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
        }, 2000, 3000);
        initViews();
    }

    @Override
    protected void onDestroy() {
        // Cancelling stops further ticks after the activity is gone.
        swipeTimer.cancel();
        super.onDestroy();
    }

    @Override
    public void onClick(View v) {
        if (v == signupButton) {
            // Both values are trimmed, so spaces at either end of the password are not sent.
            String email = emailField.getText().toString().trim();
            String password = passwordField.getText().toString().trim();
            // isValidInput shows its own field error, so the click handler simply returns.
            if (!presenter.isValidInput(email, password)) {
                return;
            }
            presenter.signUp(email, password);
        } else if (v == loginText) {
            this.finish();
        }
    }
}

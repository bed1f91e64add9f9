/*
 * Hosts the password-reset screen. A typed email is checked by PasswordResetPresenter and, only if
 * valid, sent for a reset, while the presenter calls back into the PasswordResetView methods
 * implemented here. Meanwhile a background Timer cycles an image slider, posting each step to the
 * main thread through a Handler. onCreate creates the presenter before wiring clicks, and
 * onDestroy cancels the timer.
 */
package com.dratalor.sultantracker.ui.password_reset;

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

public class PasswordResetActivity extends BaseActivity implements PasswordResetView, View.OnClickListener {
    ViewPager viewPager;

    private PasswordResetPresenter presenter;

    private EditText emailInput;
    private TextInputLayout emailLayout;
    private MaterialButton sendButton;
    private TextView loginText;

    /**
     * Slides shown by the pager; slideIndex is the next position to show and wraps to 0 once it
     * reaches the array length.
     */
    int slideImages[] = {
            R.drawable.car,
            R.drawable.scooty,
            R.drawable.cng
    };
    int slideIndex = 0;
    private Timer timer;


    private void initViews() {
        sendButton = findViewById(R.id.send);
        loginText = findViewById(R.id.login);
        sendButton.setOnClickListener(this);
        loginText.setOnClickListener(this);
        emailInput = findViewById(R.id.et_email);
        emailLayout = findViewById(R.id.ti_email);
    }

    @Override
    public void clearEmailError() {
        emailLayout.setErrorEnabled(false);
    }

    @Override
    public void showEmailError(String message, int field) {
        switch (field) {
            case 1:
                emailInput.requestFocus();
                emailLayout.setError(message);
                break;
        }
    }

    @Override
    public void closeScreen() {
        finish();
    }

    @Override
    protected void onDestroy() {
        // Cancelling stops further scheduled ticks, so no new slide updates are posted for a
        // destroyed activity.
        timer.cancel();
        super.onDestroy();
    }

    @Override
    public void onClick(View v) {
        if (v == loginText) {
            presenter.onLoginClick();
        } else if (v == sendButton) {
            String email = emailInput.getText().toString().trim();
            if (!presenter.validateEmail(email)) {
                return;
            }
            presenter.sendResetEmail(email);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_password_reset);
        presenter = new PasswordResetPresenter(this);


        viewPager = findViewById(R.id.slideview);
        ImageSliderAdapter adapter = new ImageSliderAdapter(slideImages, this);
        viewPager.setAdapter(adapter);

        // Created on the main thread in onCreate, so runnables posted to it run there, where the
        // ViewPager may be changed; the TimerTask itself runs on the Timer's own thread.
        final Handler handler = new Handler();
        final Runnable Update = new Runnable() {
            public void run() {
                // Trace with three images: ticks show 0, 1, 2, then slideIndex reaches 3, is
                // reset, and the next tick shows 0 again.
                if (slideIndex == slideImages.length) {
                    slideIndex = 0;
                }
                viewPager.setCurrentItem(slideIndex++, true);
            }
        };

        timer = new Timer();
        timer.schedule(new TimerTask() {

            @Override
            public void run() {
                handler.post(Update);
            }
        }, 2000, 3000);
        // Runs after the presenter is set, so a click can never reach a null presenter.
        initViews();
    }
}

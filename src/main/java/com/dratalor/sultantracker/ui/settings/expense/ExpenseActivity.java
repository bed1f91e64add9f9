/*
 * Inflates the expense settings layout when the activity is created and does nothing else; it
 * keeps no state and handles no input.
 */
package com.dratalor.sultantracker.ui.settings.expense;

import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

import com.dratalor.sultantracker.R;

public class ExpenseActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_expense);
    }
}

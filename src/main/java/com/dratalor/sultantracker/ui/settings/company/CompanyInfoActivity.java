/*
 * Shows the company information layout and wires its more-services button to startMoreServices
 * from BaseActivity.
 */
package com.dratalor.sultantracker.ui.settings.company;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;

import com.dratalor.sultantracker.R;
import com.dratalor.sultantracker.utils.BaseActivity;

public class CompanyInfoActivity extends BaseActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_company_info);
        // The layout must contain more_services; otherwise findViewById returns null and setting
        // the click listener fails during onCreate.
        Button moreServices = findViewById(R.id.more_services);
        moreServices.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                startMoreServices();
            }
        });
    }
}

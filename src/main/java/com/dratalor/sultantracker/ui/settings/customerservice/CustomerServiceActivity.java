/*
 * Customer service screen with three contact icons sharing one click handler. Each icon places a
 * call through callDriverPhone from BaseActivity, using a phone number read from string resources.
 */
package com.dratalor.sultantracker.ui.settings.customerservice;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;

import com.dratalor.sultantracker.R;
import com.dratalor.sultantracker.utils.BaseActivity;

public class CustomerServiceActivity extends BaseActivity implements View.OnClickListener {
    private ImageView customerSupportIcon, salesDepartmentIcon, salesDepartmentIcon2;

    private void initViews() {
        customerSupportIcon = findViewById(R.id.customer_support_icon);
        salesDepartmentIcon = findViewById(R.id.sales_department_icon);
        salesDepartmentIcon2 = findViewById(R.id.sales_department_icon_2);

        customerSupportIcon.setOnClickListener(this);
        salesDepartmentIcon.setOnClickListener(this);
        salesDepartmentIcon2.setOnClickListener(this);
    }

    @Override
    public void onClick(View view) {
        // Views are matched by identity against the fields set in initViews. A click from any
        // other view does nothing. The numbers live in string resources, so changing them needs no
        // code change here.
        if (view == customerSupportIcon)
            callDriverPhone(getString(R.string.customer_service_number));
        else if (view == salesDepartmentIcon)
            callDriverPhone(getString(R.string.sales_service_number_1));
        else if (view == salesDepartmentIcon2)
            callDriverPhone(getString(R.string.sales_service_number_2));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_customer_service);
        initViews();
    }
}

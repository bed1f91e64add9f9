/*
 * Settings screen with two switches, for the fuel-cut and ignition alerts. Each switch writes its
 * checked state to AppPreference as soon as it is toggled, and both are restored from
 * AppPreference when the screen opens.
 */
package com.dratalor.sultantracker.ui.settings.alertsetting;

import android.os.Bundle;
import android.widget.CompoundButton;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.SwitchCompat;

import com.dratalor.sultantracker.R;
import com.dratalor.sultantracker.utils.AppPreference;

public class AlertSettingActivity extends AppCompatActivity {
    private SwitchCompat fuelCutSwitch, ignitionSwitch;

    private void initViews(){
        fuelCutSwitch = findViewById(R.id.fuel_cut);
        ignitionSwitch = findViewById(R.id.ignition);

        fuelCutSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                AppPreference.getInstance(getApplicationContext()).setFuelCutAlert(isChecked);
            }
        });

        ignitionSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                AppPreference.getInstance(getApplicationContext()).setIgnitionAlert(isChecked);
            }
        });

        // The listeners are attached before the stored values are applied. Restoring a true value
        // fires the listener and writes the same value back, while a stored false leaves the
        // unchecked switch unchanged and fires nothing.
        ignitionSwitch.setChecked(AppPreference.getInstance(getApplicationContext()).getIgnitionAlert());
        fuelCutSwitch.setChecked(AppPreference.getInstance(getApplicationContext()).getFuelCutAlert());
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_alert_setting);

        initViews();
    }
}

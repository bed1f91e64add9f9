/*
 * Lets the user pick English or Bangla with two switches. The saved language decides which switch
 * starts checked, and turning a switch on saves the new code, applies the matching locale and
 * opens the launcher screen.
 */
package com.dratalor.sultantracker.ui.settings.language;

import android.content.Intent;
import android.os.Bundle;
import android.widget.CompoundButton;
import android.widget.Switch;

import com.dratalor.sultantracker.R;
import com.dratalor.sultantracker.ui.launcher.LauncherActivity;
import com.dratalor.sultantracker.utils.AppPreference;
import com.dratalor.sultantracker.utils.BaseActivity;

public class LanguageSettingActivity extends BaseActivity implements CompoundButton.OnCheckedChangeListener {
    private Switch banglaSwitch;
    private Switch englishSwitch;

    private void openLauncher(){
        Intent intent = new Intent(LanguageSettingActivity.this, LauncherActivity.class);
        startActivity(intent);
    }

    @Override
    public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {

        // Any switch other than englishSwitch is taken as the Bangla one. Turning a switch off
        // does nothing, so only switching one on changes the language.
        if(compoundButton==englishSwitch){
            if (isChecked){
                AppPreference.getInstance(getApplicationContext()).setLanguage("EN");
                setLocale("en");
                openLauncher();
            }
        }else{
            if (isChecked){
                AppPreference.getInstance(getApplicationContext()).setLanguage("BN");
                setLocale("bn");
                openLauncher();
            }
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_language_setting);

        englishSwitch =findViewById(R.id.english);
        banglaSwitch =findViewById(R.id.bangla);


        // getLanguage must not return null; any stored value other than "EN" checks the Bangla
        // switch.
        if (AppPreference.getInstance(LanguageSettingActivity.this).getLanguage().equals("EN")) {
            englishSwitch.setChecked(true);
        }else{
            banglaSwitch.setChecked(true);
        }


        // Listeners are attached only after the initial setChecked, so restoring the saved choice
        // does not save it again or relaunch.
        englishSwitch.setOnCheckedChangeListener(this);
        banglaSwitch.setOnCheckedChangeListener(this);

    }
}

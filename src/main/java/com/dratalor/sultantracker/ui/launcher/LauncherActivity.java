/*
 * Decides where the app starts. When the launch intent carries extras, it forwards their
 * alert_type straight to MainActivity. Otherwise it creates a LauncherPresenter, which calls back
 * into getPermissionForLocation. That method checks two location permissions and CALL_PHONE. If
 * all are held, the presenter routes the user to login or main; if not, it asks for them under
 * request code 5000, and EasyPermissions reruns the method once all are granted. Each navigation
 * finishes this activity so it does not stay on the back stack.
 */
package com.dratalor.sultantracker.ui.launcher;

import android.Manifest;
import android.content.Intent;
import android.os.Bundle;
import android.view.Window;
import android.view.WindowManager;

import com.dratalor.sultantracker.R;
import com.dratalor.sultantracker.ui.login.LoginActivity;
import com.dratalor.sultantracker.ui.main.MainActivity;
import com.dratalor.sultantracker.utils.BaseActivity;

import java.util.List;

import pub.devrel.easypermissions.AfterPermissionGranted;
import pub.devrel.easypermissions.EasyPermissions;

public class LauncherActivity extends BaseActivity implements LauncherView, EasyPermissions.PermissionCallbacks{

    private LauncherPresenter presenter;

    @Override
    public void navigateToLogin() {
        Intent intent = new Intent(getApplicationContext(), LoginActivity.class);
        startActivity(intent);
        finish();
    }

    @Override
    public void navigateToMain() {
        Intent intent = new Intent(getApplicationContext(), MainActivity.class);
        startActivity(intent);
        finish();

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must run before setContentView, because requesting a window feature after content is set
        // throws.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS,
                WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS);
        setContentView(R.layout.activity_launcher);
        // Any extras at all, even without alert_type, skip the presenter and the permission check;
        // Bundle.getString then yields null, and MainActivity receives a null alert_type.
        if (getIntent() != null && getIntent().getExtras() != null){
            openMainWithAlert(getIntent().getExtras().getString("alert_type"));
        }else {
            presenter = new LauncherPresenter(this);
            presenter.requestLocationPermission();
        }

    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Replaces the stored intent so a later getIntent sees these extras rather than those that
        // first started the activity.
        setIntent(intent);
        Bundle extras = intent.getExtras();

        if (extras != null) {
            openMainWithAlert(extras.getString("alert_type"));
        }
    }

    private void openMainWithAlert(String alert_type){
        Intent intent = new Intent(getApplicationContext(), MainActivity.class);
        intent.putExtra("alert_type", alert_type);
        startActivity(intent);
        finish();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Hands the result to EasyPermissions, which dispatches to onPermissionsGranted or
        // onPermissionsDenied and, on a full grant, reruns the method annotated with the matching
        // code 5000.
        EasyPermissions.onRequestPermissionsResult(requestCode,permissions,grantResults,this);
    }

    @Override
    @AfterPermissionGranted(5000)
    public void getPermissionForLocation() {
        String[] perms = {
                Manifest.permission.ACCESS_COARSE_LOCATION,
                Manifest.permission.ACCESS_FINE_LOCATION,
                Manifest.permission.CALL_PHONE};
        if (EasyPermissions.hasPermissions(this, perms)) {
            presenter.routeUser();
        } else {
            EasyPermissions.requestPermissions(this, getString(R.string.location_rationale), 5000, perms);
        }
    }

    @Override
    public void onPermissionsGranted(int i, List<String> list) {
        // Routing is left to getPermissionForLocation, which EasyPermissions reruns once all are granted.
    }

    @Override
    public void onPermissionsDenied(int i, List<String> list) {
        // A denial of any requested permission closes the launcher without routing the user
        // anywhere.
        finish();
    }
}

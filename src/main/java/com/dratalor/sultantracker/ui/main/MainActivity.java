/*
 * Hosts the bottom-navigation screens by swapping one fragment into R.id.container for each
 * selected item, and keeps an in-memory device list that other code edits by device id through the
 * MainView methods. A MainPresenter handles exit confirmation, token upload and phone calls, and
 * calls back into this activity through MainUiActions. A LocationTracker created in onCreate
 * follows the lifecycle: it connects in onStart, reattaches its callback in onResume, pauses
 * updates in onPause and stops in onStop. Each location it reports is cached for directions and
 * saved to AppPreference.
 */
package com.dratalor.sultantracker.ui.main;

import android.Manifest;
import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.location.Location;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.MenuItem;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;

import com.dratalor.sultantracker.R;
import com.dratalor.sultantracker.models.Device;
import com.dratalor.sultantracker.models.User;
import com.dratalor.sultantracker.ui.launcher.LauncherActivity;
import com.dratalor.sultantracker.ui.map.LocationTracker;
import com.dratalor.sultantracker.utils.AppPreference;
import com.dratalor.sultantracker.utils.BaseActivity;
import com.dratalor.sultantracker.utils.UserPreference;
import com.google.android.material.bottomnavigation.BottomNavigationView;

import app.tracker.core.ui.alert.AlertFragment;
import app.devicelist.DeviceListFragment;
import app.map.view.MapViewFragment;
import app.tracker.core.ui.notification.NotificationFragment;
import app.settings.list.SettingsFragment;

import java.util.ArrayList;
import java.util.List;

import pub.devrel.easypermissions.AfterPermissionGranted;
import pub.devrel.easypermissions.EasyPermissions;

public class MainActivity extends BaseActivity implements MainView, MainUiActions, LocationTracker.LocationCallback {

    /**
     * Created empty in onCreate. saveDevice replaces an entry with a matching id instead of adding
     * a second one.
     */
    private List<Device> devices;
    private MainPresenter presenter;
    private LocationTracker mapController;
    /**
     * The last fix from the tracker; it stays null until the first update, and until then
     * startDirectionActivity does nothing.
     */
    private Location lastLocation;
    /**
     * The "alert_type" intent extra. Only the value "1" opens the alert tab first.
     */
    private String alertType;
    /**
     * The device whose driver is to be called once CALL_PHONE is granted, kept across the
     * permission request so callPendingDriver can retry it.
     */
    private Device pendingCall;

    /**
     * Matches on id, not object identity; -1 when no device has that id.
     */
    private int indexOfDevice(Device device) {
        for (Device dev : devices) {
            if (dev.getId().equals(device.getId())) {
                return devices.indexOf(dev);
            }
        }
        return -1;
    }

    /**
     * Uses the same id match as indexOfDevice and lets saveDevice choose between replacing and
     * appending.
     */
    private boolean containsDevice(Device device) {
        for (Device dev : devices) {
            if (dev.getId().equals(device.getId())) {
                return true;
            }
        }
        return false;
    }

    @Override
    public List<Device> getDevices() {
        // Returns the live list rather than a copy, so any change a caller makes to it shows up
        // here.
        return devices;
    }

    @Override
    public void saveUser(User user) {
        UserPreference.getInstance(this).setUser(user);
    }


    @Override
    public void showExitDialog() {
        new AlertDialog.Builder(this)
                .setTitle(R.string.exit_from_sultan_tracker)
                .setMessage(R.string.exit_message)
                .setPositiveButton(android.R.string.yes, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        // Calls the superclass back handling directly, because this class's
                        // onBackPressed would only show this dialog again.
                        MainActivity.super.onBackPressed();
                    }
                })
                .setNegativeButton(android.R.string.no, null)
                .setIcon(changeDrawableColor(android.R.drawable.ic_dialog_alert, R.color.colorPrimary)).show();

    }

    @Override
    public Device findDeviceById(String deviceId) {
        for (Device dev : devices) {
            if (dev.getId().equals(deviceId)) {
                return dev;
            }
        }
        return null;
    }

    @Override
    public void saveDevice(Device device) {
        // For example, saving a device with id "a" while an "a" is present swaps the entry at that
        // index; otherwise the device is appended at the end.
        if (containsDevice(device)) {
            updateDevice(device);
        } else {
            devices.add(device);
        }

    }

    @Override
    public void removeDevice(Device device) {
        int index = indexOfDevice(device);
        // A device that is not in the list is ignored rather than causing an out-of-range error.
        if (index < 0) return;
        devices.remove(index);
    }

    @Override
    public void updateDevice(Device device) {
        int index = indexOfDevice(device);
        // This only replaces an existing entry. Unlike saveDevice, it never adds a device that is
        // not yet present.
        if (index < 0) return;
        devices.set(index, device);
    }

    @Override
    public void onLocationUpdated(Location location) {
        lastLocation = location;
        // Each update overwrites both the in-memory copy and the stored one.
        AppPreference.getInstance(this).setLocation(location);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // 500 is the tracker's Play Services request. Success retries the client connection, and
        // cancel shows the tracker's Play Services message.
        if (requestCode == 500) {
            if (resultCode == Activity.RESULT_OK) {
                mapController.connectClient();
            } else if (resultCode == Activity.RESULT_CANCELED) {
                mapController.showPlayServicesRequired();
            }
        }

        // For the location-settings request, updates restart whatever the result code.
        if (requestCode == 12) {
            mapController.startLocationUpdates();
        }
    }

    @Override
    public void onBackPressed() {
        // Back never leaves directly; the presenter asks this activity to show the exit dialog
        // instead.
        presenter.confirmExit();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        devices = new ArrayList<>();
        presenter = new MainPresenter(this);

        alertType = getIntent().getStringExtra("alert_type");
        Log.d("UUUUU", alertType + "");

        BottomNavigationView navigation = findViewById(R.id.bottom_navigation);
        // Each known item replaces the container's fragment with a new instance and returns true,
        // which marks the item selected. Any other id returns false and leaves the selection
        // unchanged.
        navigation.setOnNavigationItemSelectedListener(new BottomNavigationView.OnNavigationItemSelectedListener() {
            @Override
            public boolean onNavigationItemSelected(@NonNull MenuItem item) {

                if (item.getItemId() == R.id.home) {
                    showFragment(new DeviceListFragment());
                    return true;
                } else if (item.getItemId() == R.id.viewall) {
                    showFragment(new MapViewFragment());
                    return true;
                } else if (item.getItemId() == R.id.alert) {
                    showFragment(new AlertFragment());
                    return true;
                } else if (item.getItemId() == R.id.notification) {
                    showFragment(new NotificationFragment());
                    return true;
                } else if (item.getItemId() == R.id.settings) {
                    showFragment(new SettingsFragment());
                    return true;
                }
                return false;
            }
        });

        // Any value other than "1" opens the device list, including a missing extra. Calling
        // equals on the literal means a null extra does not throw.
        if (!"1".equals(alertType)) {
            showFragment(new DeviceListFragment());
            navigation.setSelectedItemId(R.id.home);
        } else {
            showFragment(new AlertFragment());
            navigation.setSelectedItemId(R.id.alert);
        }

        // Starts the asynchronous token fetch. The stored user is updated and sent to the server
        // only if the fetch succeeds.
        presenter.fetchFcmToken(UserPreference.getInstance(this).getUser());

        // request codes: 500 for Play Services resolution, 12 for location settings
        mapController = new LocationTracker(this, 500, 12);
        mapController.connect();

    }


    @Override
    protected void onPause() {
        if (mapController != null) {
            // Updates stop while the activity is in the background, and onResume reattaches the
            // callback.
            mapController.pauseLocationUpdates();
        }
        super.onPause();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Passes the result to EasyPermissions, which runs the @AfterPermissionGranted method for
        // code 20000 once CALL_PHONE is granted.
        EasyPermissions.onRequestPermissionsResult(requestCode, permissions, grantResults, this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (mapController != null) {
            mapController.attachCallback();
        }
    }


    @Override
    protected void onStart() {
        super.onStart();
        if (mapController != null) {
            // Reconnects each time the activity becomes visible again after onStop has stopped the
            // tracker.
            mapController.connect();
        }
    }

    @Override
    protected void onStop() {
        mapController.stop();
        super.onStop();
    }

    // EasyPermissions reruns only a method without parameters, so the driver to call waits here.
    @AfterPermissionGranted(20000)
    public void callPendingDriver() {
        requestCallPhonePermission(pendingCall);
    }

    @Override
    public void requestCallPhonePermission(Device device) {
        pendingCall = device;
        String[] params = {Manifest.permission.CALL_PHONE};
        // If the permission is already held, the call goes ahead at once. Otherwise the request is
        // shown and pendingCall waits for the grant.
        if (EasyPermissions.hasPermissions(this, params)) {
            presenter.callDriverPhone(device);
        } else {
            EasyPermissions.requestPermissions(this, "App need to Permission for Calling Phone", 20000, params);
        }
    }

    @Override
    public void restart() {
        // This activity is finished before the launcher starts, so pressing back from the launcher
        // does not return here.
        finish();
        startActivity(new Intent(getApplicationContext(), LauncherActivity.class));
    }

    @Override
    public void startDirectionActivity(Device device) {
        if (lastLocation != null) {
            // Builds a maps URL from the cached fix to the device's coordinates; for example, a
            // fix of 1.5,2.5 and a device at 3.5,4.5 give saddr=1.5,2.5&daddr=3.5,4.5.
            String url = "http://maps.google.com/maps?saddr=" + lastLocation.getLatitude() + "," + lastLocation.getLongitude() + "&daddr=" + device.getGeo().getLat() + "," + device.getGeo().getLng();
            Intent directionIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
            // Naming the package sends the intent straight to the maps app instead of offering a
            // chooser.
            directionIntent.setPackage("com.google.android.apps.maps");
            startActivity(directionIntent);
        }
    }

    public void showFragment(Fragment fragment) {
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        // replace drops whatever fragment is in R.id.container. Nothing is added to the back
        // stack, so back goes to onBackPressed and the exit dialog.
        transaction.replace(R.id.container, fragment);
        transaction.commit();
    }
}

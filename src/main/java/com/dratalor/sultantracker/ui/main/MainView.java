/*
 * Operations of the main screen: editing and querying the device list by id, launching per-device
 * screens, directions and permission-gated calls, lookups for addresses, vehicle images and icons,
 * and a progress dialog.
 */
package com.dratalor.sultantracker.ui.main;

import android.graphics.Bitmap;

import com.dratalor.sultantracker.models.Device;
import com.google.android.gms.maps.model.LatLng;

import java.util.List;

public interface MainView {

    List<Device> getDevices();

    /**
     * In MainActivity's implementation, this returns null when no device has the id.
     */
    Device findDeviceById(String deviceId);

    void saveDevice(Device device);

    /**
     * In MainActivity, updateDevice and removeDevice ignore a device whose id is not in the list,
     * while saveDevice appends it.
     */
    void updateDevice(Device device);

    void removeDevice(Device device);

    void restart();

    void startDirectionActivity(Device device);

    void startMapActivity(Device device);

    void startCommandActivity(Device device);

    void startStreetViewActivity(Device device);

    void startSearchUserActivity(Device device);

    void startSharedUserActivity(Device device);

    void startEditDeviceActivity(Device device);

    void startDailyReportActivity(Device device);

    void startMonthlyReportActivity(Device device);

    void signOut();

    void requestCallPhonePermission(Device device);

    String getAddress(LatLng location);

    int getVehicleTypeResource(Device device);

    int getFrontImageResource(Device device);

    Bitmap getIcon(Device device);

    void showProgressDialog();

    void hideProgressDialog();
}

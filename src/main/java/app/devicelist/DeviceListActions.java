/*
 * Callbacks between the device list parts: the adapter and the database listener call them to open
 * screens for a device, to change or search the shown devices, and to fetch a device's photo,
 * vehicle type text and an address for a position.
 */
package app.devicelist;

import com.dratalor.sultantracker.models.Device;
import com.google.android.gms.maps.model.LatLng;

public interface DeviceListActions {
    void startMapActivity(Device device);

    void startEditDeviceActivity(Device device);

    void filterDevices(String text);

    void requestCallPermission(Device device);

    void startCommandActivity(Device d);

    void startDirectionActivity(Device device);

    void startStreetViewActivity(Device device);

    void startSharedUserActivity(Device device);

    void startSearchUserActivity(Device device);

    void startDailyReportActivity(Device device);

    void startMonthlyReportActivity(Device device);

    void addDevice(Device device);

    void updateDevice(Device device);

    void removeDevice(Device device);

    int getFrontImageResource(Device device);

    String getAddress(LatLng latLng);

    int getVehicleTypeResource(Device device);
}

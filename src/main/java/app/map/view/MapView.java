/*
 * Contract that DevicePresenter uses to drive the map screen: markers, camera bounds, device info
 * and address, the progress dialog, and panel reset.
 */
package app.map.view;

import com.dratalor.sultantracker.models.Device;

import java.util.List;

public interface MapView {
    void updateDevice(Device device);

    void fitBounds(List<Device> devices);

    void searchNearby(int radius);

    void showAddress(String address);

    void addMarker(Device device);

    void hideProgressDialog();

    void showDeviceInfo(Device device);

    void resetInfoPanel();

    void showProgressDialog();
}

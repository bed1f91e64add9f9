/*
 * Screen actions used by the shared-vehicle presenter and adapter: opening maps or reports,
 * confirming deletion and showing results.
 */
package com.dratalor.sultantracker.ui.shared_vehicle;

import com.dratalor.sultantracker.models.Device;
import com.dratalor.sultantracker.models.SharedDevice;
import com.dratalor.sultantracker.utils.BaseView;

import java.util.List;

public interface SharedVehicleView extends BaseView {
    void startMapActivity(Device device);

    void startDailyReportActivity(Device device);

    void startMonthlyReportActivity(Device device);

    /**
     * The adapter uses this as a string resource id and getFrontImageResource as a drawable
     * resource id.
     */
    int getVehicleTypeResource(Device device);

    int getFrontImageResource(Device device);

    void onDeviceDeleted(SharedDevice item);

    void showSharedDevices(List<SharedDevice> list);

    void confirmDelete(final SharedDevice device);
}

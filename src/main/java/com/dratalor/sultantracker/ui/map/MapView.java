/*
 * Callbacks the presenter uses to drive the map screen: positions, device details, fence drawing
 * and clearing, addresses and nearest-place retries; BaseView supplies the toast and progress
 * calls.
 */
package com.dratalor.sultantracker.ui.map;

import com.dratalor.sultantracker.models.Device;
import com.dratalor.sultantracker.models.Fence;
import com.dratalor.sultantracker.models.Geo;
import com.dratalor.sultantracker.utils.BaseView;

public interface MapView extends BaseView {
    void onInitialGeo(Geo geo);
    void onGeoUpdate(Geo geo);
    void initViews();
    void bindDevice(Device device);
    void callDriverPhone(Device device);
    void retryNearestSearch(int radius);
    void showAddress(String address);
    void drawFence(Fence fence);
    void clearFence();
}

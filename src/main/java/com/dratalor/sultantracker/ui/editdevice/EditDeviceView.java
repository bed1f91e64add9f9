/*
 * Callbacks the edit-device presenter drives: showing the device and errors, opening the image
 * picker, and gathering the form input.
 */
package com.dratalor.sultantracker.ui.editdevice;

import com.dratalor.sultantracker.models.Device;

public interface EditDeviceView {
    void clearErrors();
    void showFieldError(int id , String message);
    void openImagePicker();
    void showDevice(Device device);
    void collectInput();
    void showMessageDialog(String title, String message);
}

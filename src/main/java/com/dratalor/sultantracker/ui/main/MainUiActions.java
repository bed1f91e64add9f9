/*
 * Callbacks that MainPresenter makes into its screen: storing the user, showing the exit dialog,
 * showing toasts and calling a driver.
 */
package com.dratalor.sultantracker.ui.main;

import com.dratalor.sultantracker.models.Device;
import com.dratalor.sultantracker.models.User;

public interface MainUiActions {

    void saveUser(User user);

    void showExitDialog();

    void showToast(String message);

    void callDriverPhone(Device device);
}

/*
 * Screen operations ProfilePresenter calls; showFieldError takes field codes 1 to 4, and
 * showMessageDialog takes string resource ids.
 */
package com.dratalor.sultantracker.ui.profile;

import com.dratalor.sultantracker.models.User;

public interface ProfileView {
    void showUser();
    void saveUser(User user);
    void clearErrors();

    void collectInput();

    void hideProgressDialog();

    void showFieldError(int i, String s);


    void openImageCropper();


    void showMessageDialog(int title, int message);

    void showProgressDialog();
}

/*
 * Lets screens show dialogs, progress and toasts; BaseActivity has methods with matching
 * signatures.
 */
package com.dratalor.sultantracker.utils;

public interface BaseView {
    void showMessageDialog(String title, String message);

    void showProgressDialog();

    void hideProgressDialog();

    void showToast(String message);

    void showMessageDialog(int title, int message);
}

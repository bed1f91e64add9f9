/*
 * Callbacks the presenter drives: progress and message dialogs, showing and filtering the list,
 * and deletion request and confirmation.
 */
package com.dratalor.sultantracker.ui.shared_users;

import com.dratalor.sultantracker.models.SharedUser;

import java.util.List;

public interface SharedUsersView {
    void showProgressDialog();
    void hideProgressDialog();
    void showMessageDialog(int title, int message);

    void onSharedUserDeleted(SharedUser sharedUser);
    void onDeleteRequested(SharedUser sharedUser);

    void filterUsers(String query);
    void showUsers(List<SharedUser> sharedUsers);
}

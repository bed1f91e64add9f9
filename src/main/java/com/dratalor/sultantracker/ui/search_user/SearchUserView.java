/*
 * Contract the presenter uses to drive the search screen: results, local filtering, and progress
 * and message dialogs.
 */
package com.dratalor.sultantracker.ui.search_user;

import com.dratalor.sultantracker.models.User;

import java.util.List;

public interface SearchUserView {
    void showUsers(List<User> users);
    void filterUsers(String query);
    void showProgressDialog();
    void showMessageDialog(String title, String message);
    void hideProgressDialog();
}

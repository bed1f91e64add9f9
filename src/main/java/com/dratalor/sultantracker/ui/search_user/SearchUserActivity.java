/*
 * Screen for picking a user to share one device with. Typing in the search view either fetches
 * users from the server or narrows the list already loaded, and a row's share button sends a share
 * request for the device this screen was opened with. The activity is the view for
 * SearchUserPresenter, which does the network work and calls back into showUsers and filterUsers,
 * while UserAdapter holds the rows and reports share taps back here.
 */
package com.dratalor.sultantracker.ui.search_user;

import android.os.Bundle;

import androidx.appcompat.widget.SearchView;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.dratalor.sultantracker.R;
import com.dratalor.sultantracker.models.Device;
import com.dratalor.sultantracker.models.User;
import com.dratalor.sultantracker.utils.BaseActivity;

import java.util.List;

public class SearchUserActivity extends BaseActivity implements SearchView.OnQueryTextListener, SearchUserView, UserAdapter.OnShareClickListener {
    private UserAdapter userAdapter;
    private SearchView searchView;
    private SearchUserPresenter presenter;
    private Device device;

    private void initViews(){
        searchView = findViewById(R.id.search_view);
        searchView.setOnQueryTextListener(this);

        RecyclerView recyclerView = findViewById(R.id.recyclerview);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        recyclerView.setAdapter(userAdapter);
    }

    @Override
    public void showUsers(List<User> users) {
        // Results are appended to the rows the adapter already holds rather than replacing them.
        userAdapter.addUsers(users);
    }

    @Override
    public void onShareClick(User user) {
        presenter.shareDevice(user, device);
    }

    @Override
    public boolean onQueryTextChange(String query) {
        // A single character queries the server; longer text filters the loaded users
        if (query.length() == 1) presenter.searchUsers(query);
        else presenter.filterUsers(query);
        // Deleting back to empty text filters with an empty constraint, which brings back the full
        // loaded list.
        return false;
    }

    @Override
    public boolean onQueryTextSubmit(String query) {
        return false;
    }

    @Override
    public void filterUsers(String query) {
        userAdapter.getFilter().filter(query);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_search_user);

        // The presenter and adapter must exist before initViews, which hands the adapter to the
        // RecyclerView.
        presenter = new SearchUserPresenter(this);
        userAdapter = new UserAdapter(this);
        device = (Device) getIntent().getSerializableExtra("DEVICE");

        initViews();
    }
}

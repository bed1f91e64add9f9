/*
 * Lists the users a device is shared with, wiring a search box, a RecyclerView and
 * SharedUsersPresenter together. The presenter fetches the list, and this activity hands it to the
 * adapter. A delete click asks for confirmation, then the presenter deletes on the server, and the
 * row is removed only on success. Search text goes through the presenter back to filterUsers,
 * which runs the adapter's filter.
 */
package com.dratalor.sultantracker.ui.shared_users;

import android.content.DialogInterface;
import android.graphics.drawable.Drawable;
import android.os.Bundle;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.SearchView;
import androidx.core.content.ContextCompat;
import androidx.core.graphics.drawable.DrawableCompat;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.dratalor.sultantracker.R;
import com.dratalor.sultantracker.models.Device;
import com.dratalor.sultantracker.models.SharedUser;
import com.dratalor.sultantracker.utils.BaseActivity;

import java.util.List;

public class SharedUsersActivity extends BaseActivity implements SharedUsersView, SearchView.OnQueryTextListener {

    private SharedUsersPresenter presenter;
    private SharedUsersAdapter userAdapter;
    private SearchView searchView;
    private Device device;

    /**
     * Needs presenter, device and userAdapter set first, since it attaches the adapter and starts
     * the load.
     */
    private void initViews(){
        searchView = findViewById(R.id.search_view);
        searchView.setOnQueryTextListener(this);

        RecyclerView recyclerView = findViewById(R.id.recyclerview);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        RecyclerView.ItemAnimator animator = new DefaultItemAnimator();
        // A 500 ms remove animation plays when the adapter reports a deleted row with
        // notifyItemRemoved.
        animator.setRemoveDuration(500);
        recyclerView.setItemAnimator(animator);
        recyclerView.setAdapter(userAdapter);

        presenter.loadSharedUsers(device);
    }

    @Override
    public void onSharedUserDeleted(SharedUser sharedUser) {
        userAdapter.removeUser(sharedUser);
    }

    @Override
    public void onDeleteRequested(SharedUser sharedUser) {
        showDeleteDialog(sharedUser);
    }

    @Override
    public boolean onQueryTextChange(String query) {
        presenter.searchUsers(query);
        // Filtering runs on every keystroke; returning false leaves the SearchView's own handling
        // in place.
        return false;
    }

    @Override
    public boolean onQueryTextSubmit(String newText) {
        // Submit adds nothing, because the list is already filtered as the text changes.
        return false;
    }

    @Override
    public void filterUsers(String query) {
        userAdapter.getFilter().filter(query);
    }

    @Override
    public void showUsers(List<SharedUser> sharedUsers) {
        userAdapter.addUsers(sharedUsers);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_shared_users);
        presenter = new SharedUsersPresenter(this);
        // The DEVICE extra must be present; a null device fails when the load reads its id.
        device = (Device) getIntent().getSerializableExtra("DEVICE");
        userAdapter = new SharedUsersAdapter(this);
        initViews();
    }


    public void showDeleteDialog(final SharedUser sharedUser) {
        Drawable drawable = DrawableCompat.wrap(ContextCompat.getDrawable(this, android.R.drawable.ic_dialog_alert));
        DrawableCompat.setTint(drawable, ContextCompat.getColor(this, R.color.colorPrimary));
        new AlertDialog.Builder(this)
                .setTitle(R.string.delete)
                .setMessage(R.string.delete_message)
                .setPositiveButton(android.R.string.yes, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        // The row stays until the server confirms; the presenter then calls
                        // onSharedUserDeleted.
                        dialog.dismiss();
                        presenter.deleteSharedUser(sharedUser);
                    }})
                .setNegativeButton(android.R.string.no, null)
                .setIcon(changeDrawableColor(R.drawable.delete,R.color.red))
                .show();
    }
}

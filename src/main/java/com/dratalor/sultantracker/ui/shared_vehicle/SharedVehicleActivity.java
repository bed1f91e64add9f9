/*
 * Shows a searchable list of the SharedDevice entries loaded for the stored user's id, and deletes
 * an entry once the user confirms. onCreate builds the presenter and adapter, then initViews wires
 * the list and the search box and starts the load. The presenter reports back through
 * showSharedDevices and onDeviceDeleted, which pass the data to the adapter. The adapter's popup
 * menu calls confirmDelete, which leads to the presenter's delete call.
 */
package com.dratalor.sultantracker.ui.shared_vehicle;

import android.os.Bundle;

import androidx.appcompat.widget.SearchView;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.dratalor.sultantracker.R;
import com.dratalor.sultantracker.models.SharedDevice;
import com.dratalor.sultantracker.utils.BaseActivity;
import com.dratalor.sultantracker.utils.UserPreference;

import java.util.List;

public class SharedVehicleActivity extends BaseActivity implements SharedVehicleView, SearchView.OnQueryTextListener {
    private SearchView searchView;
    private SharedVehiclePresenter presenter;
    private SharedVehicleAdapter adapter;

    /**
     * Must run after presenter and adapter exist, because it attaches the adapter and calls the
     * presenter.
     */
    private void initViews() {
        RecyclerView recyclerView = findViewById(R.id.recyclerview);
        searchView = findViewById(R.id.search_view);
        searchView.setOnQueryTextListener(this);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        RecyclerView.ItemAnimator itemAnimator = new DefaultItemAnimator();
        // A 500 ms removal animation makes the notifyItemRemoved from the adapter's removeDevice
        // easy to see.
        itemAnimator.setRemoveDuration(500L);
        recyclerView.setItemAnimator(itemAnimator);
        recyclerView.setAdapter(adapter);
        // Loading starts only after the adapter is attached, so the rows from showSharedDevices
        // land in a list that is already on screen.
        presenter.loadSharedDevices(UserPreference.getInstance(this).getUser().get_id());
    }

    @Override
    public void onDeviceDeleted(SharedDevice device) {
        adapter.removeDevice(device);
    }

    @Override
    public void showSharedDevices(List<SharedDevice> list) {
        adapter.addDevices(list);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_shared_vehicle);
        // Both objects are created before initViews, which uses them.
        presenter = new SharedVehiclePresenter(this);
        adapter = new SharedVehicleAdapter(this);
        initViews();

    }

    /**
     * Returns false because filtering already happens on every text change, so submit adds
     * nothing.
     */
    @Override
    public boolean onQueryTextSubmit(String query) {
        return false;
    }

    @Override
    public boolean onQueryTextChange(String newText) {
        // An empty query makes the filter put back the full list.
        adapter.getFilter().filter(newText);
        return false;
    }

    @Override
    public void confirmDelete(final SharedDevice device) {
        // Deletion runs only through the callback passed to setListener. It dismisses the dialog first, then
        // asks the presenter to delete.
        final ConfirmDialog dialog = ConfirmDialog.newInstance(getString(R.string.delete), getString(R.string.device_delete_message));
        // With cancelable off, a back press or a touch outside cannot close the dialog.
        dialog.setCancelable(false);
        dialog.setListener(new ConfirmDialog.ConfirmListener() {
            @Override
            public void onConfirm() {
                dialog.dismiss();
                presenter.deleteSharedUser(device);
            }
        });
        dialog.show(getSupportFragmentManager(), "REQUEST");
    }

}

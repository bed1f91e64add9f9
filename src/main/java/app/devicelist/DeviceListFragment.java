/*
 * Shows the device list screen: it builds a toolbar, a search box and a RecyclerView with a
 * DeviceAdapter, then subscribes a DeviceFirebaseListener for the stored user. It acts as the
 * DeviceListActions for both. It applies each device event to the adapter, then passes the same
 * device to the host activity, and hands screen launches and lookups on to that host. Search text
 * goes from the search box through the listener back to filterDevices and the adapter's filter.
 */
package app.devicelist;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.Nullable;
import androidx.appcompat.widget.SearchView;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.dratalor.sultantracker.R;
import com.dratalor.sultantracker.models.Device;
import com.dratalor.sultantracker.models.User;
import com.dratalor.sultantracker.ui.main.MainView;
import com.dratalor.sultantracker.utils.UserPreference;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.material.appbar.MaterialToolbar;

public class DeviceListFragment extends Fragment implements DeviceListActions, SearchView.OnQueryTextListener {
    private MaterialToolbar toolbar;
    private SearchView searchView;
    private DeviceAdapter adapter;
    private RecyclerView recyclerView;
    private MainView host;
    private DeviceFirebaseListener presenter;


    @Override
    public boolean onQueryTextChange(String query) {
        presenter.filterDevices(query);
        // Returning false leaves the SearchView's default handling in place.
        return false;
    }

    @Override
    public boolean onQueryTextSubmit(String query) {
        // Submitting does nothing more, because the rows are filtered as each character is typed.
        return false;
    }

    @Override
    public void filterDevices(String text) {
        // filter runs the search on a worker thread and posts the result back to the main thread.
        adapter.getFilter().filter(text);
    }

    @Override
    public void addDevice(Device device) {
        adapter.addDevice(device);
        host.saveDevice(device);
    }

    @Override
    public void updateDevice(Device device) {
        adapter.updateDevice(device);
        host.updateDevice(device);
    }

    @Override
    public void removeDevice(Device device) {
        adapter.removeDevice(device);
        host.removeDevice(device);
    }

    @Override
    public int getFrontImageResource(Device device) {
        return host.getFrontImageResource(device);
    }

    @Override
    public String getAddress(LatLng latLng) {
        return host.getAddress(latLng);
    }

    @Override
    public int getVehicleTypeResource(Device device) {
        return host.getVehicleTypeResource(device);
    }

    @Override
    public void startCommandActivity(Device d) {
        host.startCommandActivity(d);
    }

    @Override
    public void startMapActivity(Device device) {
        host.startMapActivity(device);
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The activity must implement MainView, or this cast throws ClassCastException.
        host = ((MainView) getActivity());
        // Made once per fragment instance, so it lives through view recreation and keeps its built
        // query.
        presenter = new DeviceFirebaseListener(this);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_list_view, container, false);
        toolbar = view.findViewById(R.id.toolbar);
        toolbar.inflateMenu(R.menu.main_menu);
        searchView = view.findViewById(R.id.search_view);
        searchView.setOnQueryTextListener(this);

        recyclerView = view.findViewById(R.id.recyclerview);
        RecyclerView.LayoutManager mLayoutManager = new LinearLayoutManager(getContext(), RecyclerView.VERTICAL, false);
        recyclerView.setLayoutManager(mLayoutManager);

        // Each new view gets a new, empty adapter, and the subscribe below fills it through the
        // add events Firebase delivers on attach.
        adapter = new DeviceAdapter(this);
        recyclerView.setAdapter(adapter);
        // The stored user must be present here the first time, since subscribe reads its id to
        // build the query.
        User u = UserPreference.getInstance(getContext()).getUser();
        presenter.subscribe(u);

        return view;
    }

    @Override
    public void onDestroyView() {
        // Detaches the listener with the view that subscribed it, so a recreated view subscribes
        // once again and child events stop reaching the old adapter.
        presenter.unsubscribe();
        super.onDestroyView();
    }

    @Override
    public void requestCallPermission(Device device) {
        // Permission handling and placing the call are left to the host.
        host.requestCallPhonePermission(device);
    }

    @Override
    public void startEditDeviceActivity(Device device) {
        host.startEditDeviceActivity(device);
    }

    @Override
    public void startDailyReportActivity(Device device) {
        host.startDailyReportActivity(device);
    }

    @Override
    public void startDirectionActivity(Device device) {
        host.startDirectionActivity(device);
    }

    @Override
    public void startMonthlyReportActivity(Device device) {
        host.startMonthlyReportActivity(device);
    }

    @Override
    public void startSearchUserActivity(Device device) {
        host.startSearchUserActivity(device);
    }

    @Override
    public void startSharedUserActivity(Device device) {
        host.startSharedUserActivity(device);
    }

    @Override
    public void startStreetViewActivity(Device device) {
        host.startStreetViewActivity(device);
    }
}

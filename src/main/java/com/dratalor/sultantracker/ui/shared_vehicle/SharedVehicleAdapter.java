/*
 * Keeps the rows shown in the list and filters them by the search text. devices is the list the
 * rows are bound from. originalDevices stays null until the first getFilter call, which points it
 * at the same list. A non-empty query then sets devices to a new filtered list, and an empty query
 * makes both fields share one list again. addDevices and removeDevice update both lists so they
 * stay in step. Each row's popup menu reads its entry at click time and passes the chosen action
 * to SharedVehicleView.
 */
package com.dratalor.sultantracker.ui.shared_vehicle;

import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.widget.PopupMenu;
import androidx.recyclerview.widget.RecyclerView;

import com.dratalor.sultantracker.R;
import com.dratalor.sultantracker.models.Device;
import com.dratalor.sultantracker.models.SharedDevice;

import java.util.ArrayList;
import java.util.List;

public class SharedVehicleAdapter extends RecyclerView.Adapter<SharedVehicleAdapter.VehicleViewHolder> implements Filterable {
    private SharedVehicleView view;
    /**
     * Rows are bound from this list, and publishResults replaces it.
     */
    private List<SharedDevice> devices;
    /**
     * Stays null until getFilter runs, and holds the full list after that.
     */
    private List<SharedDevice> originalDevices;

    public SharedVehicleAdapter(SharedVehicleView view) {
        this.view = view;
        devices = new ArrayList<>();
    }

    public void addDevices(List<SharedDevice> list) {
        // Entries whose getDevice() is null are dropped here, so the filter can dereference
        // getDevice() directly. Once a search shows another list, the full list gets them too.
        for (SharedDevice device : list) {
            if (device.getDevice() != null) {
                devices.add(device);
                // The identity check stops a second add when both fields point at one list. For
                // example, before any non-empty search the two fields are the same list, so one
                // add is enough.
                if (originalDevices != null && originalDevices != devices) originalDevices.add(device);
            }
        }
        notifyDataSetChanged();
    }

    @Override
    public Filter getFilter() {
        if (originalDevices == null) {
            // The first filter request makes the current list the full list.
            originalDevices = devices;
        }
        // Read here on the main thread, so the worker thread never iterates a list that changes.
        final List<SharedDevice> snapshot = new ArrayList<>(originalDevices);

        return new Filter() {
            List<SharedDevice> filteredList = new ArrayList<>();

            @Override
            protected FilterResults performFiltering(CharSequence constraint) {

                // Both the query and each field are lowercased, so matching ignores case. For
                // example, "ab1" matches registration "AB12".
                String charString = constraint.toString().toLowerCase();

                if (charString.isEmpty()) {
                    // Passes back the full list itself rather than a copy, so devices and
                    // originalDevices become one list again.
                    filteredList = originalDevices;
                } else {
                    filteredList = new ArrayList<>();
                    for (SharedDevice device : snapshot) {
                        // When driver name, registration and phone are all set, a match on any of
                        // them or on the id counts. Otherwise only registration and id are
                        // checked.
                        if (device.getDevice().getDriver_name()!= null && device.getDevice().getRegistration_number()!= null && device.getDevice().getDriver_phone() != null) {
                            if (device.getDevice().getDriver_name().toLowerCase().contains(charString) || device.getDevice().getRegistration_number().toLowerCase().contains(charString) || device.getDevice().getDriver_phone().toLowerCase().contains(charString)|| device.getDevice().getId().toLowerCase().contains(charString)) {
                                filteredList.add(device);
                            }
                        }
                        else
                        {
                            // && binds tighter than ||, so the id is checked even when the
                            // registration is null.
                            if (device.getDevice().getRegistration_number() != null && device.getDevice().getRegistration_number().toLowerCase().contains(charString) || device.getDevice().getId().toLowerCase().contains(charString)) {
                                filteredList.add(device);
                            }
                        }
                    }
                }

                FilterResults filterResults = new FilterResults();
                filterResults.values = filteredList;
                return filterResults;
            }

            @Override
            protected void publishResults(CharSequence constraint, FilterResults results) {
                // Replaces the list on screen. Popup lookups work on this filtered list.
                devices = (List<SharedDevice>) results.values;
                notifyDataSetChanged();
            }
        };
    }

    @Override
    public int getItemCount() {
        return devices.size();
    }

    @Override
    public void onBindViewHolder(VehicleViewHolder holder, int position) {
        holder.bind(devices.get(position));
    }

    @Override
    public VehicleViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_shared_vehicle, parent, false);
        return new VehicleViewHolder(view);
    }

    public void removeDevice(SharedDevice device) {
        // Finds the row by SharedDevice equality, then animates only that row out, if the search
        // still shows it. The full list behind a filter loses it too, so clearing the search
        // doesn't bring it back.
        int index = devices.indexOf(device);
        if (index != -1) devices.remove(index);
        if (originalDevices != null) originalDevices.remove(device);
        if (index != -1) notifyItemRemoved(index);
    }

    /**
     * Each holder shows one vehicle and opens that vehicle's popup menu.
     */
    class VehicleViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        private TextView registrationText;
        private TextView vehicleTypeText;
        private ImageView vehicleImage;
        private ImageView menuButton;

        public VehicleViewHolder(View itemView) {
            super(itemView);
            registrationText = itemView.findViewById(R.id.tv_registration_number);
            vehicleTypeText = itemView.findViewById(R.id.tv_vehicle_type);
            vehicleImage = itemView.findViewById(R.id.image);
            menuButton = itemView.findViewById(R.id.menu);
            menuButton.setOnClickListener(this);

        }

        public void bind(SharedDevice device) {
            if (device.getDevice() != null) {
                registrationText.setText(device.getDevice().getRegistration_number());
                // The view supplies the drawable for the image and the string resource for the
                // vehicle type.
                vehicleImage.setImageResource(view.getFrontImageResource(device.getDevice()));
                vehicleImage.setColorFilter(itemView.getContext().getResources().getColor(R.color.colorPrimary));
                vehicleTypeText.setText(itemView.getResources().getString(view.getVehicleTypeResource(device.getDevice())));
            }
        }

        @Override
        public void onClick(View v) {
            final PopupMenu popup = new PopupMenu(itemView.getContext(), menuButton);
            popup.getMenuInflater().inflate(R.menu.shared_device_popup, popup.getMenu());
            popup.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
                @Override
                public boolean onMenuItemClick(MenuItem item) {
                    // NO_POSITION means the holder has no adapter position, for example just after its
                    // row was removed. No action is taken then.
                    if (getAdapterPosition() == RecyclerView.NO_POSITION) {
                        popup.dismiss();
                    } else {
                        // The position is read when the menu item is picked, so it matches the
                        // list as it is after any filtering or removal.
                        Device device = devices.get(getAdapterPosition()).getDevice();
                        if (device != null) {
                            if (item.getItemId() == R.id.map) {
                                view.startMapActivity(device);
                            } else if (item.getItemId() == R.id.daily_report) {
                                view.startDailyReportActivity(device);
                            } else if (item.getItemId() == R.id.monthly_report) {
                                view.startMonthlyReportActivity(device);
                            } else if (item.getItemId() == R.id.delete) {
                                // Passes the SharedDevice rather than its Device, because deletion
                                // uses the SharedDevice's own id.
                                view.confirmDelete(devices.get(getAdapterPosition()));
                            }
                        }
                    }
                    // Returns true in every case, so the click always counts as handled.
                    return true;
                }
            });
            popup.show();
        }
    }
}

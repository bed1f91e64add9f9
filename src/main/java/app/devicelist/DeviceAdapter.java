/*
 * Shows tracked devices as rows in a RecyclerView, keeps them in step with add, change and remove
 * events matched by id, and lets search text narrow the rows. The adapter keeps two lists: devices
 * is what the rows show, and allDevices, set on the first getFilter call, is the full list that
 * search results are drawn from. Each row's holder binds one Device to its views and turns each
 * button or popup menu item into a call on the DeviceListActions it was given. That interface also
 * supplies the address, vehicle type text and photo resource. Filtering reads a copy of the full
 * list on a worker thread and then swaps the shown list on the main thread.
 */
package app.devicelist;

import android.view.LayoutInflater;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.PopupMenu;
import androidx.constraintlayout.widget.Group;
import androidx.recyclerview.widget.RecyclerView;

import com.dratalor.sultantracker.R;
import com.dratalor.sultantracker.models.Device;
import com.google.android.gms.maps.model.LatLng;
import com.mikhaellopez.circularimageview.CircularImageView;

import java.util.ArrayList;
import java.util.List;

public class DeviceAdapter extends RecyclerView.Adapter<DeviceAdapter.DeviceViewHolder> implements Filterable {

    /**
     * Null until getFilter is first called. From then on it is the full list, and it is the same
     * object as devices whenever no search text narrows the rows.
     */
    private List<Device> allDevices;
    /**
     * The list the rows show, either the full list or the latest filter result. Positions given to
     * the notify calls and read in onClick index into this list.
     */
    private List<Device> devices = new ArrayList<>();
    /**
     * Callbacks to the hosting screen, used for button taps and for the values bind cannot read
     * from a Device alone.
     */
    private DeviceListActions actions;

    public DeviceAdapter(DeviceListActions actions) {
        this.actions = actions;
    }

    // Looks a device up by id in the given list; -1 when it is not listed
    private int indexOfDevice(List<Device> list, Device d) {
        // Compares with getId and equals, so a Device rebuilt from fresh data still matches the
        // listed object with the same id.
        for (Device d1 : list) {
            if (d1.getId().equals(d.getId())) {
                return list.indexOf(d1);
            }
        }
        return -1;
    }

    /**
     * Appends at the end with no check for an id already listed, so a repeated add shows the
     * device twice. During a search the new device is shown even if it does not match the search
     * text.
     */
    public void addDevice(Device d) {
        devices.add(d);
        // While a search shows its own result list, the full list gains the device too.
        if (allDevices != null && allDevices != devices) allDevices.add(d);
        notifyItemInserted(devices.indexOf(d));

    }

    /**
     * Both lists are searched by id, so the Device passed in may be a different object from the
     * listed one. A device hidden by the current search is still dropped from the full list, but
     * no row changes.
     */
    public void removeDevice(Device d) {
        // While a search shows its own result list, the full list loses the device too.
        int full = allDevices == null || allDevices == devices ? -1 : indexOfDevice(allDevices, d);
        if (full >= 0) allDevices.remove(full);
        int index = indexOfDevice(devices, d);
        if (index < 0) return;
        devices.remove(index);
        notifyItemRemoved(index);
    }

    /**
     * Replaces the entry at its position instead of filtering again. A changed device stays in the
     * search results even if its new fields no longer match. A device hidden by the search stays
     * hidden until the next filter run.
     */
    public void updateDevice(Device device) {
        int full = allDevices == null || allDevices == devices ? -1 : indexOfDevice(allDevices, device);
        if (full >= 0) allDevices.set(full, device);
        int indexOfDevice = indexOfDevice(devices, device);
        if (indexOfDevice < 0) return;
        devices.set(indexOfDevice, device);
        notifyItemChanged(indexOfDevice);
    }

    @Override
    public Filter getFilter() {
        // Captured once. After that, devices holds each filter result while allDevices stays the
        // full list, which add, update and remove keep current.
        if (allDevices == null) allDevices = devices;
        // Read here on the main thread, so the worker thread never iterates a list that changes.
        final List<Device> snapshot = new ArrayList<>(allDevices);

        // Each call builds a new Filter bound to the copy taken above, so a later search also sees
        // devices added since then.
        return new Filter() {
            @Override
            protected FilterResults performFiltering(CharSequence constraint) {
                // Runs on a worker thread. It only reads the snapshot and builds the result list.
                String pattern = constraint.toString().toLowerCase();

                List<Device> filteredList = new ArrayList<>();


                // An empty pattern hands back allDevices itself, not a copy. After publishResults,
                // devices and allDevices are the same object again, and the checks in add, update
                // and remove skip the second update.
                if (pattern.isEmpty()) {
                    filteredList = allDevices;
                } else {
                    for (Device d : snapshot) {
                        // All four fields are searched only when name, registration number and
                        // phone are all present. Otherwise only the registration number, when
                        // present, and the id are tested. Example: with pattern "ab", a device
                        // named Abel whose phone is null, registration XY1 and id 123 is left out.
                        if (d.getDriver_name() != null && d.getRegistration_number() != null && d.getDriver_phone() != null) {
                            // Each field and the pattern are lowercased before the substring test.
                            if (d.getDriver_name().toLowerCase().contains(pattern) || d.getRegistration_number().toLowerCase().contains(pattern) || d.getDriver_phone().toLowerCase().contains(pattern) || d.getId().toLowerCase().contains(pattern)) {
                                filteredList.add(d);
                            }
                        } else {
                            if ((d.getRegistration_number() != null && d.getRegistration_number().toLowerCase().contains(pattern)) || d.getId().toLowerCase().contains(pattern)) {
                                filteredList.add(d);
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
                // Runs on the main thread and swaps the backing list. Every later addDevice,
                // updateDevice and removeDevice call works on this result list and on allDevices.
                devices = (List<Device>) results.values;
                // Redraws every row, since the new list can differ from the old one at any
                // position.
                notifyDataSetChanged();
            }
        };
    }

    @Override
    public int getItemCount() {
        return devices.size();
    }

    @Override
    public void onBindViewHolder(@NonNull DeviceViewHolder deviceViewHolder, int i) {
        Device d = devices.get(i);
        // Clears any activated state a recycled row view kept from earlier use.
        deviceViewHolder.itemView.setActivated(false);
        deviceViewHolder.bind(d);
    }

    @NonNull
    @Override
    public DeviceViewHolder onCreateViewHolder(@NonNull ViewGroup viewGroup, int i) {
        LayoutInflater inflater = LayoutInflater.from(viewGroup.getContext());
        // attachToRoot is false because the RecyclerView adds the row view itself.
        View view = inflater.inflate(R.layout.item_device, viewGroup, false);
        return new DeviceViewHolder(view);
    }


    /**
     * Inner rather than static, so its click handlers read the adapter's current devices list and
     * actions.
     */
    public class DeviceViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

        private TextView registrationNumber;
        private TextView vehicleType;
        private TextView mileage;
        private TextView accStatus;
        private TextView speed;
        private TextView charging;
        private TextView fuelLine;
        private TextView voltageLevel;
        private TextView satelliteCount;
        private TextView address;
        private CircularImageView driverPhoto;
        private ImageView mapButton;
        private ImageView editButton;
        private ImageView commandButton;
        private ImageView shareButton;
        private ImageView sharedUsersButton;
        private ImageView streetViewButton;
        private ImageView directionButton;
        private ImageView dailyReportButton;
        private ImageView monthlyReportButton;
        private ImageView menuButton;
        private ImageView callButton;
        private Group infoGroup;

        public DeviceViewHolder(@NonNull View itemView) {
            super(itemView);

            itemView.findViewById(R.id.tv_name);
            driverPhoto = itemView.findViewById(R.id.driver_photo);
            registrationNumber = itemView.findViewById(R.id.registration_number);
            vehicleType = itemView.findViewById(R.id.vehicle_type);
            mileage = itemView.findViewById(R.id.mileage);
            accStatus = itemView.findViewById(R.id.acc);
            speed = itemView.findViewById(R.id.speed);
            charging = itemView.findViewById(R.id.charging);
            fuelLine = itemView.findViewById(R.id.fuel_line);
            voltageLevel = itemView.findViewById(R.id.voltage_level);
            satelliteCount = itemView.findViewById(R.id.number_of_satellite);
            address = itemView.findViewById(R.id.address);
            mapButton = itemView.findViewById(R.id.fab_map);
            editButton = itemView.findViewById(R.id.fab_edit);
            commandButton = itemView.findViewById(R.id.fab_command);
            shareButton = itemView.findViewById(R.id.fab_share);
            sharedUsersButton = itemView.findViewById(R.id.fab_shared_users);
            streetViewButton = itemView.findViewById(R.id.fab_street_view);
            directionButton = itemView.findViewById(R.id.fab_direction);
            dailyReportButton = itemView.findViewById(R.id.fab_daily_report);
            monthlyReportButton = itemView.findViewById(R.id.fab_monthly_report);
            menuButton = itemView.findViewById(R.id.menu);
            callButton = itemView.findViewById(R.id.ic_call);


            // The holder is the only click listener for these buttons, and onClick tells them
            // apart by comparing the view it receives.
            mapButton.setOnClickListener(this);
            editButton.setOnClickListener(this);
            commandButton.setOnClickListener(this);
            shareButton.setOnClickListener(this);
            sharedUsersButton.setOnClickListener(this);
            streetViewButton.setOnClickListener(this);
            directionButton.setOnClickListener(this);
            dailyReportButton.setOnClickListener(this);
            monthlyReportButton.setOnClickListener(this);
            menuButton.setOnClickListener(this);
            callButton.setOnClickListener(this);

            // The views in this group are shown or hidden together in bind.
            infoGroup = itemView.findViewById(R.id.group);

        }

        public void bind(Device device) {

            registrationNumber.setText(device.getRegistration_number());
            // Any acc value other than exactly "OFF", including a lowercase one, shows as on.
            if (device.getGeo().getAcc().equals("OFF")) {
                accStatus.setText(R.string.off);
            } else {
                accStatus.setText(R.string.on);
            }


            // Speed and mileage show the raw number, a space and a unit string from resources; a
            // speed of 42 shows as 42 followed by the speed unit.
            speed.setText(String.valueOf(device.getGeo().getSpeed()).concat(" ").concat(itemView.getResources().getString(R.string.speed_unit)));
            mileage.setText(String.valueOf(device.getMileage()).concat(" ").concat(itemView.getResources().getString(R.string.mileage_unit)));
            vehicleType.setText(actions.getVehicleTypeResource(device));

            if (device.getGeo() != null) {
                address.setText(actions.getAddress(new LatLng(device.getGeo().getLat(), device.getGeo().getLng())));
            }

            // Extended telemetry is only shown for devices with long ids
            if (device.getId().length() > 10) {

                infoGroup.setVisibility(View.VISIBLE);
                // A recycled holder must not keep the previous row's values where this device has
                // none.
                charging.setText(null);
                fuelLine.setText(null);
                voltageLevel.setText(null);
                if (device.getGeo() != null) {

                    if (device.getGeo().getCharging() != null) {
                        // Same rule as acc: only "OFF" shows off, and a null value leaves the text
                        // cleared above.
                        if (device.getGeo().getCharging().equals("OFF")) {
                            charging.setText(R.string.off);
                        } else charging.setText(R.string.on);
                    }
                    if (device.getGeo().getFuel_line() != null) {
                        if (device.getGeo().getFuel_line().equals("OFF")) {
                            fuelLine.setText(R.string.off);
                        } else fuelLine.setText(R.string.on);
                    }
                    if (device.getGeo().getVoltage_level() != null) {
                        voltageLevel.setText(device.getGeo().getVoltage_level());
                    }
                    satelliteCount.setText(String.valueOf(device.getGeo().getNumber_of_satellite()));
                }
            } else {
                // Short-id devices hide the whole group, so texts left from a previous row cannot
                // be seen.
                infoGroup.setVisibility(View.GONE);
            }
            driverPhoto.setImageResource(actions.getFrontImageResource(device));

        }

        /**
         * Each action reads the device from the current list at the holder's adapter position, so
         * a tap reaches the device shown there now, even after filtering or removals. NO_POSITION,
         * which a row has while a removal or full refresh is pending layout, makes the tap do
         * nothing.
         */
        @Override
        public void onClick(View v) {
            if (v == mapButton && getAdapterPosition() != RecyclerView.NO_POSITION) {
                actions.startMapActivity(devices.get(getAdapterPosition()));
            } else if (v == editButton && getAdapterPosition() != RecyclerView.NO_POSITION) {
                actions.startEditDeviceActivity(devices.get(getAdapterPosition()));
            } else if (v == commandButton && getAdapterPosition() != RecyclerView.NO_POSITION) {
                actions.startCommandActivity(devices.get(getAdapterPosition()));
            } else if (v == shareButton && getAdapterPosition() != RecyclerView.NO_POSITION) {
                actions.startSearchUserActivity(devices.get(getAdapterPosition()));
            } else if (v == sharedUsersButton && getAdapterPosition() != RecyclerView.NO_POSITION) {
                actions.startSharedUserActivity(devices.get(getAdapterPosition()));
            } else if (v == streetViewButton && getAdapterPosition() != RecyclerView.NO_POSITION) {
                actions.startStreetViewActivity(devices.get(getAdapterPosition()));
            } else if (v == directionButton && getAdapterPosition() != RecyclerView.NO_POSITION) {
                actions.startDirectionActivity(devices.get(getAdapterPosition()));
            } else if (v == dailyReportButton && getAdapterPosition() != RecyclerView.NO_POSITION) {
                actions.startDailyReportActivity(devices.get(getAdapterPosition()));
            } else if (v == monthlyReportButton && getAdapterPosition() != RecyclerView.NO_POSITION) {
                actions.startMonthlyReportActivity(devices.get(getAdapterPosition()));
            } else if (v == menuButton) {

                // The menu button skips the position check because the popup checks it when an
                // item is picked, after the row may have moved or gone.
                PopupMenu popup = new PopupMenu(itemView.getContext(), menuButton);
                MenuInflater inflater = popup.getMenuInflater();
                inflater.inflate(R.menu.device_popup, popup.getMenu());
                popup.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
                    @Override
                    public boolean onMenuItemClick(MenuItem item) {
                        // A row with no position only closes the menu.
                        if (getAdapterPosition() == RecyclerView.NO_POSITION) popup.dismiss();
                        else if (item.getItemId() == R.id.daily_report) {
                            actions.startDailyReportActivity(devices.get(getAdapterPosition()));
                        } else if (item.getItemId() == R.id.monthly_report) {
                            actions.startMonthlyReportActivity(devices.get(getAdapterPosition()));
                        } else if (item.getItemId() == R.id.share_vehicle) {
                            actions.startSearchUserActivity(devices.get(getAdapterPosition()));
                        } else if (item.getItemId() == R.id.shared_users) {
                            actions.startSharedUserActivity(devices.get(getAdapterPosition()));
                        } else if (item.getItemId() == R.id.street_view) {
                            actions.startStreetViewActivity(devices.get(getAdapterPosition()));
                        } else if (item.getItemId() == R.id.direction) {
                            actions.startDirectionActivity(devices.get(getAdapterPosition()));
                        }
                        // Returns true for every item, including ids not handled here, so the
                        // click counts as handled.
                        return true;
                    }
                });
                popup.show();
            } else if (v == callButton && getAdapterPosition() != RecyclerView.NO_POSITION) {
                // Only asks the host for phone permission with this device; the host does the
                // rest.
                actions.requestCallPermission(devices.get(getAdapterPosition()));
            }

        }
    }
}

/*
 * Shows the user's devices as markers on a Google Map, with a bottom panel that slides up to show
 * device info and an action row. onCreate makes the presenter and takes the host activity as
 * MainView; onCreateView requests the map asynchronously and binds the panel views. Once the map
 * has loaded, fitBounds adds a marker for each located device and frames them all. Between onStart
 * and onStop the presenter's Firebase listener feeds updateDevice, which refreshes the host's
 * copy, the open info panel and the device's animated marker. Panel position is kept in
 * hideContainer's Y plus the infoPanelShown and actionsShown flags, which every slide method
 * updates.
 */
package app.map.view;

import android.animation.ValueAnimator;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.fragment.app.Fragment;

import app.map.animation.LatLngInterpolator.SphericalLatLngInterpolator;
import app.map.animation.MarkerAnimator;

import com.dratalor.sultantracker.R;
import com.dratalor.sultantracker.models.Device;
import com.dratalor.sultantracker.models.User;
import com.dratalor.sultantracker.ui.main.MainView;
import com.dratalor.sultantracker.utils.MyUtil;
import com.dratalor.sultantracker.utils.UserPreference;
import com.google.android.gms.maps.CameraUpdate;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.material.chip.ChipGroup;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.TimeZone;

public class MapViewFragment extends Fragment implements MapView, OnMapReadyCallback, GoogleMap.OnMarkerClickListener, View.OnClickListener, GoogleMap.OnMapClickListener {

    /**
     * Null until onMapReady; the chip listener checks this before changing the map type.
     */
    private GoogleMap googleMap;
    /**
     * Device id to marker; filled by addMarker and read by updateDevice to find the marker to
     * move.
     */
    private HashMap<String, Marker> markers = new HashMap<>();
    private static final ColorDrawable TRANSPARENT_DRAWABLE = new ColorDrawable(Color.TRANSPARENT);

    //Device Info
    private TextView driverNameText;
    private TextView driverPhoneText;
    private TextView vehicleRegnoText;
    private TextView currentAddressText;
    private TextView addressText;
    private TextView ignitionText;
    private TextView speedText;
    private TextView updatesText;
    /**
     * Set only when a marker is clicked; readers use just its id to fetch the host's latest copy.
     */
    private Device selectedDevice;

    //Bottom Container
    private ImageView indicatorIcon;
    private ImageView closeButton;
    private ImageView callDriverButton;
    private ConstraintLayout hideContainer;
    private View actionContainer;
    private View infoContainer;
    private View trackingButton;
    private View commandButton;
    private View dailyReportButton;
    private View monthlyReportButton;
    private View shareButton;
    private View sharedUsersButton;
    private View directionButton;
    private View streetViewButton;


    private ChipGroup chipGroup;

    /**
     * Both flags are set when an animation starts rather than when it ends, so a fast second tap
     * already sees the new state.
     */
    private boolean infoPanelShown = false;
    private boolean actionsShown = false;

    private DevicePresenter presenter;
    private MainView hostActivity;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        presenter = new DevicePresenter(this);
        // The host activity must implement MainView, or this cast throws.
        hostActivity = (MainView) getActivity();

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_map_view, container, false);
        // The map is a child fragment inside fragment_map_view; getMapAsync calls onMapReady
        // later, so googleMap stays null until then.
        SupportMapFragment mf = (SupportMapFragment) getChildFragmentManager().findFragmentById(R.id.map);
        mf.getMapAsync(this);
        bindViews(v);
        return v;

    }

    private void bindViews(View v) {
        chipGroup = v.findViewById(R.id.chipGroup);
        chipGroup.setOnCheckedChangeListener(new ChipGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(ChipGroup group, int checkedId) {
                // Before onMapReady there is no map to change yet.
                if (googleMap == null) return;
                switch (checkedId) {
                    case R.id.chip_terrain:
                        googleMap.setMapType(GoogleMap.MAP_TYPE_TERRAIN);
                        break;
                    case R.id.chip_hybrid:
                        googleMap.setMapType(GoogleMap.MAP_TYPE_HYBRID);
                        break;
                    case R.id.chip_satellite:
                        googleMap.setMapType(GoogleMap.MAP_TYPE_SATELLITE);
                        break;
                    case R.id.chip_normal:
                        googleMap.setMapType(GoogleMap.MAP_TYPE_NORMAL);
                        break;
                    case R.id.chip_none:
                        googleMap.setMapType(GoogleMap.MAP_TYPE_NONE);
                        break;
                }
            }
        });
        driverNameText = v.findViewById(R.id.driver_name);
        driverPhoneText = v.findViewById(R.id.driver_phone);
        vehicleRegnoText = v.findViewById(R.id.vehicleregno);
        ignitionText = v.findViewById(R.id.ignition);
        speedText = v.findViewById(R.id.speed);
        updatesText = v.findViewById(R.id.updates);
        currentAddressText = v.findViewById(R.id.show_current_address);
        addressText = v.findViewById(R.id.address);

        indicatorIcon = v.findViewById(R.id.indicator);
        callDriverButton = v.findViewById(R.id.call_driver);
        closeButton = v.findViewById(R.id.close);


        trackingButton = v.findViewById(R.id.tracking);
        commandButton = v.findViewById(R.id.command);
        dailyReportButton = v.findViewById(R.id.daily_report);
        monthlyReportButton = v.findViewById(R.id.monthly_report);
        shareButton = v.findViewById(R.id.share);
        sharedUsersButton = v.findViewById(R.id.shared_users);
        directionButton = v.findViewById(R.id.direction);
        streetViewButton = v.findViewById(R.id.street_view);

        // All buttons share onClick, which tells them apart by comparing view references.
        trackingButton.setOnClickListener(this);
        commandButton.setOnClickListener(this);
        dailyReportButton.setOnClickListener(this);
        monthlyReportButton.setOnClickListener(this);
        shareButton.setOnClickListener(this);
        sharedUsersButton.setOnClickListener(this);
        directionButton.setOnClickListener(this);
        streetViewButton.setOnClickListener(this);

        currentAddressText.setOnClickListener(this);
        closeButton.setOnClickListener(this);
        hideContainer = v.findViewById(R.id.hide_container);
        infoContainer = v.findViewById(R.id.info_container);
        actionContainer = v.findViewById(R.id.action_container);

        indicatorIcon.setOnClickListener(this);
        callDriverButton.setOnClickListener(this);

    }


    @Override
    public void onMapReady(GoogleMap googleMap) {
        this.googleMap = googleMap;
        googleMap.setOnMapClickListener(this);
        this.googleMap.setOnMarkerClickListener(this);
        googleMap.setMapType(GoogleMap.MAP_TYPE_NORMAL);
        googleMap.setTrafficEnabled(true);
        googleMap.setIndoorEnabled(false);
        googleMap.setBuildingsEnabled(false);
        googleMap.getUiSettings().setCompassEnabled(false);
        googleMap.getUiSettings().setZoomControlsEnabled(false);
        // Fitting is put off until the map is loaded because newLatLngBounds with padding fails if
        // the map has not been laid out yet.
        googleMap.setOnMapLoadedCallback(new GoogleMap.OnMapLoadedCallback() {
            @Override
            public void onMapLoaded() {
                presenter.showAllDevices(hostActivity.getDevices());
            }
        });

    }

    @Override
    public boolean onMarkerClick(Marker marker) {

        // The tag is the device id set in addMarker.
        selectedDevice = hostActivity.findDeviceById(marker.getTag().toString());
        presenter.showDeviceInfo(selectedDevice);
        slideInfoUp();

        // Returning false keeps the map's default marker-click handling (camera move, info
        // window).
        return false;
    }

    @Override
    public void onStart() {
        super.onStart();
        // Listening starts with the stored user each time the fragment becomes visible, and onStop
        // detaches it.
        User user = UserPreference.getInstance(getContext()).getUser();
        presenter.startListening(user);
    }

    @Override
    public void onStop() {
        presenter.stopListening();
        super.onStop();

    }

    @Override
    public void updateDevice(Device device) {

        // The host is updated first, so later findDeviceById calls return this fresh copy.
        hostActivity.updateDevice(device);
        // The open info panel is redrawn only when the update is for the selected device.
        if (selectedDevice != null && selectedDevice.getId().equals(device.getId()))
            presenter.showDeviceInfo(device);
        // Only a device with a marker on the loaded map has a marker to move.
        if (device.getGeo() == null || markers.get(device.getId()) == null) return;
        // The icon is refreshed before the move, since getIcon may pick a different bitmap for the
        // new state.
        LatLng to = new LatLng(device.getGeo().getLat(), device.getGeo().getLng());
        final Marker marker = markers.get(device.getId());

        Bitmap bitmap = hostActivity.getIcon(device);
        marker.setIcon(BitmapDescriptorFactory.fromBitmap(bitmap));
        // Spherical interpolation moves the marker along the great-circle path to the new
        // position.
        MarkerAnimator.animateMarkerTo(marker, to, new SphericalLatLngInterpolator());

    }

    @Override
    public void fitBounds(List<Device> devices) {
        LatLngBounds.Builder builder = new LatLngBounds.Builder();

        // Devices without geo get no marker and are left out of the bounds.
        for (Device device : devices) {
            if (device.getGeo() != null) {
                presenter.addDeviceMarker(device);
                builder.include(new LatLng(device.getGeo().getLat(), device.getGeo().getLng()));
            }
        }
        // With no device to show there are no bounds to fit.
        if (markers.isEmpty()) return;
        // E.g. padding 2 leaves the outermost markers 2 px inside the map edges.
        int padding = 2; // offset from edges of the map in pixels
        CameraUpdate cu = CameraUpdateFactory.newLatLngBounds(builder.build(), padding);
        googleMap.animateCamera(cu);
    }

    @Override
    public void searchNearby(int radius) {
        // Called when a lookup found no address; doubling the radius widens the next try, e.g. 100
        // becomes 200.
        presenter.searchNearbyAddress(hostActivity.findDeviceById(selectedDevice.getId()), radius * 2);
    }

    @Override
    public void showAddress(String address) {
        addressText.setText(address);
    }

    @Override
    public void addMarker(Device device) {

        // Requires a non-null geo and a ready map; fitBounds checks geo before calling this
        // through the presenter.
        LatLng position = new LatLng(device.getGeo().getLat(), device.getGeo().getLng());
        MarkerOptions markerOption = new MarkerOptions().position(position);
        Marker marker = googleMap.addMarker(markerOption);
        Bitmap bitmap = hostActivity.getIcon(device);
        marker.setIcon(BitmapDescriptorFactory.fromBitmap(bitmap));

        // Centres the icon on the position, so the animated marker's middle follows the
        // coordinates.
        marker.setAnchor(0.5f, 0.5f);
        marker.setTag(device.getId());
        markers.put(device.getId(), marker);
    }

    @Override
    public void showProgressDialog() {
        hostActivity.showProgressDialog();
    }

    @Override
    public void hideProgressDialog() {
        hostActivity.hideProgressDialog();
    }

    @Override
    public void showDeviceInfo(Device device) {
        // Requires a non-null geo, because acc, speed and update time are all read from it.
        ignitionText.setText(device.getGeo().getAcc());
        driverNameText.setText(device.getDriver_name());
        driverPhoneText.setText(device.getDriver_phone());
        // E.g. a speed of 42 shows as "42 KMPH".
        speedText.setText(device.getGeo().getSpeed() + " KMPH");
        vehicleRegnoText.setText(device.getRegistration_number());
        if (device.getGeo().getUpdate_time() != null) {
            // The pattern treats 'T' and 'Z' as literal text and needs milliseconds; setting UTC
            // makes the trailing Z mean UTC rather than local time.
            DateFormat format = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'");
            format.setTimeZone(TimeZone.getTimeZone("UTC"));
            try {
                Date dt = format.parse(device.getGeo().getUpdate_time());
                updatesText.setText(MyUtil.getTimestamp(dt));
            } catch (ParseException e) {
                e.printStackTrace();
            }
        }

    }

    @Override
    public void onClick(View v) {
        if (v == callDriverButton) {
            // Each action passes the host's current copy of the selected device rather than the
            // possibly stale selectedDevice.
            hostActivity.requestCallPhonePermission(hostActivity.findDeviceById(selectedDevice.getId()));
        } else if (v == trackingButton) {
            hostActivity.startMapActivity(hostActivity.findDeviceById(selectedDevice.getId()));
        } else if (v == commandButton) {
            hostActivity.startCommandActivity(hostActivity.findDeviceById(selectedDevice.getId()));
        } else if (v == dailyReportButton) {
            hostActivity.startDailyReportActivity(hostActivity.findDeviceById(selectedDevice.getId()));
        } else if (v == monthlyReportButton) {
            hostActivity.startMonthlyReportActivity(hostActivity.findDeviceById(selectedDevice.getId()));
        } else if (v == shareButton) {
            hostActivity.startSearchUserActivity(hostActivity.findDeviceById(selectedDevice.getId()));
        } else if (v == sharedUsersButton) {
            hostActivity.startSharedUserActivity(hostActivity.findDeviceById(selectedDevice.getId()));
        } else if (v == directionButton) {
            hostActivity.startDirectionActivity(hostActivity.findDeviceById(selectedDevice.getId()));
        } else if (v == streetViewButton) {
            hostActivity.startStreetViewActivity(hostActivity.findDeviceById(selectedDevice.getId()));
        } else if (v == currentAddressText) {
            // The address lookup starts at radius 100 and widens through searchNearby.
            presenter.searchNearbyAddress(hostActivity.findDeviceById(selectedDevice.getId()), 100);
        } else if (v == indicatorIcon) {
            if (actionsShown)
                slideActionsDown();
            else
                slideActionsUp();
        } else if (v == closeButton) {
            // With both sections up, the presenter's reset slides the whole container down;
            // otherwise only the info section is hidden.
            if (infoPanelShown && actionsShown)
                presenter.resetView();
            else
                slideInfoDown();
        }
    }

    /**
     * Moves hideContainer up by the action row's height from its Y at call time, while turning the
     * indicator back by 180 degrees. E.g. with height 300 at value 150, Y is startY-150 and
     * rotation is startRotation-90.
     */
    private void slideActionsUp() {
        final float actionHeight = actionContainer.getHeight();
        ValueAnimator slideAnimator = ValueAnimator.ofFloat(0f, actionHeight);
        final int startY = (int) hideContainer.getY();
        final float startRotation = indicatorIcon.getRotation();
        slideAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                float value = (float) animation.getAnimatedValue();
                indicatorIcon.setRotation(startRotation - 180 * value / actionHeight);
                hideContainer.setY(startY - value);
                hideContainer.requestLayout();
            }
        });
        actionsShown = true;
        slideAnimator.start();
    }

    /**
     * Mirrors slideActionsUp but moves down; the rotation also decreases, so an up then a down
     * turns the indicator 360 degrees in one direction.
     */
    private void slideActionsDown() {
        final float actionHeight = actionContainer.getHeight();
        ValueAnimator slideAnimator = ValueAnimator.ofFloat(0f, actionHeight);
        final int startY = (int) hideContainer.getY();
        final float startRotation = indicatorIcon.getRotation();
        slideAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                float value = (float) animation.getAnimatedValue();
                indicatorIcon.setRotation(startRotation - 180 * value / actionHeight);
                hideContainer.setY(startY + value);
                hideContainer.requestLayout();
            }
        });
        actionsShown = false;
        slideAnimator.start();
    }


    /**
     * When the panel is already shown, the animator runs with no listener, so repeated marker
     * clicks update the info without moving the panel.
     */
    private void slideInfoUp() {
        final float infoHeight = infoContainer.getHeight();
        ValueAnimator slideAnimator = ValueAnimator.ofFloat(0f, infoHeight);
        final int startY = (int) hideContainer.getY();
        if (!infoPanelShown) {
            slideAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                @Override
                public void onAnimationUpdate(ValueAnimator animation) {
                    float value = (float) animation.getAnimatedValue();
                    hideContainer.setY(startY - value);
                    hideContainer.requestLayout();
                }
            });
            infoPanelShown = true;
        }
        slideAnimator.start();

    }

    /**
     * Not guarded by the flag; the callers check infoPanelShown first.
     */
    private void slideInfoDown() {
        final float infoHeight = infoContainer.getHeight();
        ValueAnimator slideAnimator = ValueAnimator.ofFloat(0f, infoHeight);
        final int startY = (int) hideContainer.getY();
        slideAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                float value = (float) animation.getAnimatedValue();
                hideContainer.setY(startY + value);
                hideContainer.requestLayout();
            }
        });
        infoPanelShown = false;
        slideAnimator.start();
    }

    @Override
    public void onMapClick(LatLng latLng) {

        // Only the info section is hidden, and only when the action row is down; with actions open
        // a map tap leaves the panel alone.
        if (infoPanelShown && !actionsShown) {
            slideInfoDown();
        }

    }

    @Override
    public void resetInfoPanel() {
        // Uses the whole container's height, so both sections leave at once and the indicator
        // turns a full 180 degrees over the slide.
        final float containerHeight = hideContainer.getHeight();
        ValueAnimator slideAnimator = ValueAnimator.ofFloat(0f, containerHeight);
        final int startY = (int) hideContainer.getY();
        final float startRotation = indicatorIcon.getRotation();
        slideAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                float value = (float) animation.getAnimatedValue();
                indicatorIcon.setRotation(startRotation - 180 * value / containerHeight);
                hideContainer.setY(startY + value);
                hideContainer.requestLayout();
            }
        });
        infoPanelShown = false;
        actionsShown = false;
        slideAnimator.start();
    }


}

/*
 * Shows one tracked vehicle on a Google map and keeps it current. onCreate reads the Device from
 * the intent, builds the MapPresenter and has it wire the views; once the map has loaded, the
 * presenter starts a Firebase listener whose geo callbacks place and then animate the car marker
 * and extend a blue route line. Two sliding panels hold the device details and the actions. Clicks
 * either go to the presenter for fences, addresses and calls, or open the report, street view and
 * direction screens.
 */
package com.dratalor.sultantracker.ui.map;

import android.animation.ValueAnimator;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.location.Location;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.constraintlayout.widget.ConstraintLayout;

import app.map.animation.LatLngInterpolator;
import app.map.animation.MarkerAnimator;

import com.dratalor.sultantracker.R;
import com.dratalor.sultantracker.models.Device;
import com.dratalor.sultantracker.models.Fence;
import com.dratalor.sultantracker.models.Geo;
import com.dratalor.sultantracker.utils.BaseActivity;
import com.dratalor.sultantracker.utils.MyUtil;
import com.dratalor.sultantracker.utils.UserPreference;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.Circle;
import com.google.android.gms.maps.model.CircleOptions;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.gms.maps.model.PolylineOptions;
import com.google.android.material.chip.ChipGroup;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.TimeZone;

public class MapActivity extends BaseActivity
        implements OnMapReadyCallback,
        View.OnClickListener,
        MapView {

    /**
     * Created once by placeVehicleMarker; updateVehicleMarker assumes it is already set and only
     * moves it or changes its icon.
     */
    private Marker vehicleMarker;
    /**
     * Position the marker was last moved to; updateVehicleMarker measures each new fix against it
     * and advances it only when the marker actually moves.
     */
    private LatLng lastLatLng;
    /**
     * onCreate assigns this and initialDevice the same instance and neither is reassigned, so
     * setGeo on device is also seen through initialDevice; actions and geo updates read this one.
     */
    private Device device;
    private Device initialDevice;
    /**
     * Collects every received position from onInitialGeo and onGeoUpdate as a 5-pixel blue
     * geodesic line; each addPolyline call draws it with the points gathered so far.
     */
    private PolylineOptions routePolyline =
            new PolylineOptions()
                    .width(5)
                    .color(Color.BLUE)
                    .geodesic(true);

    /**
     * Circle for the current fence, or null before any is drawn; drawFence replaces it and
     * clearFence takes it off the map.
     */
    private Circle fenceCircle;
    private ChipGroup mapTypeChips;
    private View applyFenceButton;
    private View removeFenceButton;
    private View dailyReportButton;
    private View monthlyReportButton;
    private View streetViewButton;
    private View directionButton;
    private GoogleMap googleMap;
    private ConstraintLayout hideContainer;
    private ConstraintLayout actionHideContainer;
    private View infoContainer;
    private View actionInfoContainer;
    private TextView driverName;
    private TextView driverPhone;
    private TextView ignition;
    private TextView speed;
    private TextView vehicleRegNo;
    private TextView lastUpdate;
    private TextView subTitle;
    private TextView showAddressButton;
    private SupportMapFragment mapFragment;
    private MapPresenter presenter;
    private ImageView infoIndicator;
    private ImageView actionIndicator;
    private ImageView callDriverButton;
    // Removes the drawn fence whenever an "ACTION" broadcast arrives
    private BroadcastReceiver refreshReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            clearFence();
        }
    };

    /**
     * Slides the action container right by the width of actionInfoContainer and turns its
     * indicator by 180 degrees, both measured from where they were when the click came. For a
     * width of 300, the halfway value 150 gives X = startX + 150 and rotation = startRotation +
     * 90. The flag is set before the animation starts, so a click during it already takes the hide
     * branch.
     */
    private void showActionPanel() {
        final ValueAnimator valueAnimator = ValueAnimator.ofFloat(0, actionInfoContainer.getWidth());
        int startX = (int) actionHideContainer.getX();
        float startRotation = actionIndicator.getRotation();
        final float width = actionInfoContainer.getWidth();
        valueAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                Float value = (Float) animation.getAnimatedValue();
                actionIndicator.setRotation(startRotation + (180 * value / width));
                actionHideContainer.setX(startX + value);
                actionHideContainer.requestLayout();
            }
        });
        actionPanelHidden = false;
        valueAnimator.start();
    }

    /**
     * Lifts hideContainer by the info container's height and turns infoIndicator by minus 180
     * degrees over the run; with a height of 400, the value 200 gives Y = startY - 200 and
     * rotation = startRotation - 90.
     */
    private void hideBottomPanel() {
        final ValueAnimator valueAnimator = ValueAnimator.ofFloat(0, infoContainer.getHeight());
        int startY = (int) hideContainer.getY();
        float startRotation = infoIndicator.getRotation();
        final float height = infoContainer.getHeight();
        valueAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                Float value = (Float) animation.getAnimatedValue();
                infoIndicator.setRotation(startRotation - (180 * value / height));
                hideContainer.setY(startY - value);
                hideContainer.requestLayout();
            }
        });
        bottomPanelHidden = true;
        valueAnimator.start();
    }

    /**
     * Record which way each panel was last sent, so onClick picks show or hide; both start false,
     * meaning shown.
     */
    private boolean bottomPanelHidden = false;
    private boolean actionPanelHidden = false;

    /**
     * Returns meters through Location.distanceTo. If either point is null, both Locations keep
     * their default 0,0 coordinates and the result is 0, which updateVehicleMarker treats as no
     * movement.
     */
    private double distanceBetween(LatLng from, LatLng to) {
        Location startPoint = new Location("");
        Location endPoint = new Location("");

        if (from != null && to != null) {
            startPoint.setLatitude(from.latitude);
            startPoint.setLongitude(from.longitude);
            endPoint.setLatitude(to.latitude);
            endPoint.setLongitude(to.longitude);
        }
        return startPoint.distanceTo(endPoint);
    }

    /**
     * Runs its body only while no marker exists, so repeated initial fixes leave the first marker
     * where it is. It titles the marker with getAddress, or a fixed label when that returns null.
     * It centers the car icon on the point and zooms the camera to level 18 there. Only then does
     * it ask the presenter for the saved fence, so the fence request waits for the first position.
     */
    private void placeVehicleMarker(LatLng latLng) {
        if (vehicleMarker == null) {
            MarkerOptions markerOptions;
            if (getAddress(latLng) != null) {
                markerOptions = new MarkerOptions().position(latLng).title(getAddress(latLng));
            } else {
                markerOptions = new MarkerOptions().position(latLng).title("Vehicle Location");
            }
            CameraPosition cameraPosition = new CameraPosition.Builder().target(latLng).zoom(18).build();
            vehicleMarker = googleMap.addMarker(markerOptions);
            vehicleMarker.setIcon(BitmapDescriptorFactory.fromBitmap(getCarBitmap(initialDevice)));
            vehicleMarker.setAnchor(0.5f, 0.5f);
            googleMap.animateCamera(CameraUpdateFactory.newCameraPosition(cameraPosition));
            presenter.loadFence(initialDevice.getId());
        }
    }

    /**
     * Reads the fix that onGeoUpdate has just stored in device, so device.setGeo must run first.
     * The icon is refreshed on every call, but the move, title and lastLatLng change only past the
     * 2-meter threshold. Because lastLatLng stays put for small steps, drift adds up: three
     * 1-meter steps in a line measure 1, 2 and then 3 meters, and only the third moves the marker.
     */
    private void updateVehicleMarker() {
        LatLng newLatLng = new LatLng(device.getGeo().getLat(), device.getGeo().getLng());
        vehicleMarker.setIcon(BitmapDescriptorFactory.fromBitmap(getCarBitmap(initialDevice)));
        // Only move the marker when the vehicle moved more than 2 meters
        if (distanceBetween(newLatLng, lastLatLng) > 2) {
            // Glides the marker along a spherical path instead of jumping to the new point.
            MarkerAnimator.animateMarkerTo(vehicleMarker, newLatLng, new LatLngInterpolator.SphericalLatLngInterpolator());
            vehicleMarker.setTitle(getAddress(newLatLng));
            lastLatLng = newLatLng;
        }
    }


    /**
     * Lowers hideContainer by the info container's height from its current Y and turns
     * infoIndicator by minus 180 degrees over the run; the flag flips before the animation, so the
     * next click hides the panel again.
     */
    private void showBottomPanel() {
        final ValueAnimator valueAnimator = ValueAnimator.ofFloat(0, infoContainer.getHeight());
        int startY = (int) hideContainer.getY();
        float startRotation = infoIndicator.getRotation();
        final float height = infoContainer.getHeight();
        valueAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                Float value = (Float) animation.getAnimatedValue();
                infoIndicator.setRotation(startRotation - 180 * value / height);
                hideContainer.setY(startY + value);
                hideContainer.requestLayout();
            }
        });
        bottomPanelHidden = false;
        valueAnimator.start();
    }

    /**
     * Slides the action container left by the width of actionInfoContainer from its current X and
     * turns actionIndicator by minus 180 degrees; for a width of 300, the final value 300 ends at
     * startX - 300.
     */
    private void hideActionPanel() {
        float width = actionInfoContainer.getWidth();
        final ValueAnimator valueAnimator = ValueAnimator.ofFloat(0, width);
        int startX = (int) actionHideContainer.getX();
        float startRotation = actionIndicator.getRotation();
        valueAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                Float value = (Float) animation.getAnimatedValue();
                actionIndicator.setRotation(startRotation - 180 * value / width);
                actionHideContainer.setX(startX - value);
                actionHideContainer.requestLayout();
            }
        });
        actionPanelHidden = true;
        valueAnimator.start();
    }

    private TextView address;

    /**
     * Clears any earlier circle first, so this method leaves one fence on the map, then draws a
     * fixed 20-meter circle at the fence's center with a grey outline and a translucent grey fill.
     */
    @Override
    public void drawFence(Fence fence) {
        clearFence();
        CircleOptions circleOptions = new CircleOptions();
        circleOptions.center(new LatLng(fence.getLat(), fence.getLng()));
        circleOptions.radius(20);
        circleOptions.fillColor(Color.parseColor("#bbbbbbbb"));
        circleOptions.strokeWidth(6);
        circleOptions.strokeColor(Color.parseColor("#bbbbbb"));
        fenceCircle = googleMap.addCircle(circleOptions);
    }

    /**
     * Handles each changed geo from Firebase. It appends the point and redraws the route, stores
     * the geo on device before updateVehicleMarker reads it back, then refreshes the detail panel.
     */
    @Override
    public void onGeoUpdate(Geo geo) {
        routePolyline.add(new LatLng(geo.getLat(), geo.getLng()));
        device.setGeo(geo);
        googleMap.addPolyline(routePolyline);
        updateVehicleMarker();
        bindDevice(device);
    }

    /**
     * The presenter calls this when a nearby search returns results but no address; starting from
     * 200 in onClick, the retries go to 400, 800 and onward.
     */
    @Override
    public void retryNearestSearch(int radius) {
        // Search again with a doubled radius
        presenter.searchNearestPlace(device, radius * 2);
    }

    @Override
    public void showAddress(String addressText) {
        address.setText(addressText);
    }

    /**
     * Runs from presenter.init at the end of onCreate, after initialDevice has been read, so the
     * subtitle and showDevice can use it. It routes every button and both indicators to onClick
     * and fills the detail panel before any live position arrives.
     */
    @Override
    public void initViews() {
        subTitle = findViewById(R.id.sub_title);
        subTitle.setText("of ".concat(initialDevice.getRegistration_number()));
        hideContainer = findViewById(R.id.hide_container);
        actionHideContainer = findViewById(R.id.action_hide_container);
        infoContainer = findViewById(R.id.info_container);
        actionInfoContainer = findViewById(R.id.action_info_container);
        driverName = findViewById(R.id.driver_name);
        driverPhone = findViewById(R.id.driver_phone);
        vehicleRegNo = findViewById(R.id.vehicleregno);
        ignition = findViewById(R.id.ignition);
        speed = findViewById(R.id.speed);
        lastUpdate = findViewById(R.id.updates);
        showAddressButton = findViewById(R.id.show_current_address);
        address = findViewById(R.id.address);
        infoIndicator = findViewById(R.id.indicator);
        callDriverButton = findViewById(R.id.call_driver);
        actionIndicator = findViewById(R.id.action_indicator);
        applyFenceButton = findViewById(R.id.apply_fence);
        removeFenceButton = findViewById(R.id.remove_fence);
        dailyReportButton = findViewById(R.id.daily_report);
        monthlyReportButton = findViewById(R.id.monthly_report);
        streetViewButton = findViewById(R.id.street_view);
        directionButton = findViewById(R.id.direction);

        infoIndicator.setOnClickListener(this);
        actionIndicator.setOnClickListener(this);
        callDriverButton.setOnClickListener(this);
        showAddressButton.setOnClickListener(this);
        applyFenceButton.setOnClickListener(this);
        removeFenceButton.setOnClickListener(this);
        dailyReportButton.setOnClickListener(this);
        monthlyReportButton.setOnClickListener(this);
        streetViewButton.setOnClickListener(this);
        directionButton.setOnClickListener(this);

        mapTypeChips = findViewById(R.id.chipGroup);
        // Maps each chip id to a GoogleMap type; any other id leaves the type as it is. googleMap
        // is assigned in onMapReady.
        mapTypeChips.setOnCheckedChangeListener(new ChipGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(ChipGroup chipGroup, int i) {
                switch (i) {
                    case R.id.chip_none:
                        googleMap.setMapType(GoogleMap.MAP_TYPE_NONE);
                        break;
                    case R.id.chip_hybrid:
                        googleMap.setMapType(GoogleMap.MAP_TYPE_HYBRID);
                        break;
                    case R.id.chip_satellite:
                        googleMap.setMapType(GoogleMap.MAP_TYPE_SATELLITE);
                        break;
                    case R.id.chip_terrain:
                        googleMap.setMapType(GoogleMap.MAP_TYPE_TERRAIN);
                        break;
                    case R.id.chip_normal:
                        googleMap.setMapType(GoogleMap.MAP_TYPE_NORMAL);
                        break;
                }
            }
        });
        String deviceId = initialDevice.getId();
        int deviceIdLength = deviceId.length();
        presenter.showDevice(initialDevice);
    }


    /**
     * Fills the detail panel from the given device. Ignition, speed and last update need a geo;
     * without one, only the driver and registration text change. The update time must match the
     * UTC pattern with milliseconds and a literal Z. If parsing fails, the stack trace is printed
     * and lastUpdate keeps its earlier text.
     */
    @Override
    public void bindDevice(Device device) {
        if (device.getGeo() != null) {
            ignition.setText(device.getGeo().getAcc());
            speed.setText(device.getGeo().getSpeed() + " KMPH");
            if (device.getGeo().getUpdate_time() != null) {
                String DATE_FORMAT = "yyyy-MM-dd'T'HH:mm:ss.SSS'Z'";
                DateFormat df = new SimpleDateFormat(DATE_FORMAT);
                df.setTimeZone(TimeZone.getTimeZone("UTC"));
                Date date = null;
                try {
                    date = df.parse(device.getGeo().getUpdate_time());
                    lastUpdate.setText(MyUtil.getTimestamp(date));
                } catch (ParseException e) {
                    e.printStackTrace();
                }
            }
        }
        driverName.setText(device.getDriver_name());
        driverPhone.setText(device.getDriver_phone());
        vehicleRegNo.setText(device.getRegistration_number());
    }

    /**
     * Dispatches by identity against the views wired in initViews. The indicators toggle their
     * panel by the stored flag. The other actions pass device, which carries the latest geo, and
     * the address search starts at a 200-meter radius.
     */
    @Override
    public void onClick(View v) {
        if (v == infoIndicator) {
            if (bottomPanelHidden) {
                showBottomPanel();
            } else {
                hideBottomPanel();
            }
        } else if (v == actionIndicator) {
            if (actionPanelHidden) {
                showActionPanel();
            } else {
                hideActionPanel();
            }
        } else if (v == showAddressButton) {
            presenter.searchNearestPlace(device, 200);
        } else if (v == callDriverButton) {
            presenter.callDriverPhone(device);
        } else if (v == applyFenceButton) {
            presenter.applyFence(new Fence(device));
        } else if (v == removeFenceButton) {
            presenter.removeFence(device.getId());
        } else if (v == dailyReportButton) {
            startDailyReportActivity(device);
        } else if (v == monthlyReportButton) {
            startMonthlyReportActivity(device);
        } else if (v == streetViewButton) {
            startStreetViewActivity(device);
        } else if (v == directionButton) {
            startDirectionActivity(device);
        }
    }

    /**
     * The layout must be set before initViews looks up views, and the device must be read from the
     * intent before presenter.init runs initViews, which reads initialDevice. getMapAsync only
     * queues onMapReady, so googleMap is still null while the views are wired.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_map);
        UserPreference.getInstance(this).getUser();
        presenter = new MapPresenter(this);
        device = initialDevice = (Device) getIntent().getSerializableExtra("DEVICE");
        mapFragment = (SupportMapFragment) getSupportFragmentManager().findFragmentById(R.id.map);
        mapFragment.getMapAsync(this);
        presenter.init();
    }

    /**
     * Configures the map, then waits for it to finish loading before subscribing to the device's
     * Firebase node, so geo callbacks that add markers and lines always find googleMap set.
     */
    @Override
    public void onMapReady(GoogleMap googleMap) {
        this.googleMap = googleMap;
        this.googleMap.setMapType(GoogleMap.MAP_TYPE_NORMAL);
        this.googleMap.setTrafficEnabled(true);
        this.googleMap.setIndoorEnabled(true);
        this.googleMap.setBuildingsEnabled(true);
        this.googleMap.getUiSettings().setCompassEnabled(true);
        this.googleMap.getUiSettings().setZoomControlsEnabled(false);
        googleMap.setOnMapLoadedCallback(new GoogleMap.OnMapLoadedCallback() {
            @Override
            public void onMapLoaded() {
                presenter.listenToDevice(initialDevice.getId());
            }
        });
    }


    /**
     * Pairs with the registration in onResume, so the fence-clearing receiver listens only while
     * the screen is in the foreground.
     */
    @Override
    protected void onPause() {
        unregisterReceiver(refreshReceiver);
        super.onPause();
    }

    @Override
    protected void onResume() {
        super.onResume();
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("ACTION");
        registerReceiver(refreshReceiver, intentFilter);
    }

    /**
     * On the first start googleMap is still null and the listener is attached later, in
     * onMapLoaded; on later starts the presenter reattaches the listener that onStop removed.
     */
    @Override
    protected void onStart() {
        super.onStart();
        if (googleMap != null) {
            presenter.startListening();
        }
    }

    /**
     * Detaches the Firebase listener while the screen is not visible.
     */
    @Override
    public void onStop() {
        presenter.stopListening();
        super.onStop();
    }

    /**
     * Handles the geo child that arrives each time the listener attaches, including after every
     * restart. It seeds the route and lastLatLng, then places the marker. placeVehicleMarker
     * ignores the call once a marker exists, so a repeat only adds a route point and resets
     * lastLatLng.
     */
    @Override
    public void onInitialGeo(Geo geo) {
        routePolyline.add(new LatLng(geo.getLat(), geo.getLng()));
        device.setGeo(geo);
        lastLatLng = new LatLng(geo.getLat(), geo.getLng());
        placeVehicleMarker(lastLatLng);
    }

    @Override
    public void showToast(String msg) {
        Toast.makeText(getApplicationContext(), msg, Toast.LENGTH_SHORT).show();
    }

    /**
     * Does nothing when no fence has been drawn; it is reached from the presenter after a delete
     * and from the ACTION broadcast.
     */
    @Override
    public void clearFence() {
        if (fenceCircle != null) {
            fenceCircle.remove();
        }
    }
}

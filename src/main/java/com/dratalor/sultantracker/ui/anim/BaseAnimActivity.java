/*
 * Shows a device's recorded locations on a Google Map and lets the user replay the trip. The map
 * loads asynchronously: onMapReady configures it once and then calls the subclass's onMapLoaded,
 * and drawRoute, which needs that map, draws a grey line through all points, sweeps a red line
 * over it with a ValueAnimator, and builds a PathAnimator. The play, forward and reverse buttons
 * drive that PathAnimator, whose worker thread sleeps between points and posts each marker move
 * through a Handler to the thread that built it. The dots it leaves at visited points carry their
 * index as tag, so MarkerInfoAdapter can show the matching location.
 */
package com.dratalor.sultantracker.ui.anim;

import android.animation.ValueAnimator;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.view.animation.LinearInterpolator;
import android.widget.ImageView;
import android.widget.TextView;

import app.map.animation.LatLngInterpolator;
import app.map.animation.MarkerAnimator;

import com.dratalor.sultantracker.R;
import com.dratalor.sultantracker.models.DailyReportRequest;
import com.dratalor.sultantracker.models.Device;
import com.dratalor.sultantracker.models.Location;
import com.dratalor.sultantracker.utils.BaseActivity;
import com.dratalor.sultantracker.utils.MyUtil;
import com.google.android.gms.maps.CameraUpdate;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.JointType;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.gms.maps.model.Polyline;
import com.google.android.gms.maps.model.PolylineOptions;
import com.google.android.gms.maps.model.SquareCap;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

/**
 * Subclasses supply onMapLoaded and may override getLayoutResId; the layout must contain the map
 * fragment and the play, reverse, forward and sub_title views, because initViews calls methods on
 * each of them.
 */
public abstract class BaseAnimActivity extends BaseActivity
        implements OnMapReadyCallback, View.OnClickListener {
    private PolylineOptions progressLineOptions;
    private PolylineOptions baseLineOptions;
    /**
     * True when the activity is rebuilt from saved state; onMapReady passes it on to onMapLoaded.
     */
    private boolean restored;
    /**
     * Stays null until drawRoute has run, and onClick and onDestroy check for that.
     */
    private PathAnimator pathAnimator;
    private Polyline baseLine;
    private Polyline progressLine;
    private ImageView reverseButton;
    private ImageView forwardButton;
    private ImageView playButton;
    private TextView subtitle;
    private GoogleMap googleMap;
    /**
     * The car icon that PathAnimator's posted tasks move from point to point; drawRoute sets it.
     */
    Marker carMarker;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (savedInstanceState != null)
            restored = true;
        else
            restored = false;
        setContentView(getLayoutResId());
        initViews();
    }

    private void initViews() {
        SupportMapFragment mapFragment = (SupportMapFragment) getSupportFragmentManager()
                .findFragmentById(R.id.map);
        // onMapReady runs later, so googleMap stays null until then and drawRoute must not be
        // called before it.
        mapFragment.getMapAsync(this);

        TextView title = findViewById(R.id.title);
        subtitle = findViewById(R.id.sub_title);
        playButton = findViewById(R.id.play);
        reverseButton = findViewById(R.id.reverse);
        forwardButton = findViewById(R.id.forward);
        playButton.setOnClickListener(this);
        reverseButton.setOnClickListener(this);
        forwardButton.setOnClickListener(this);
    }

    public void showReportOnHour(String date, int hour) {
        // The hour is zero-based, so hour 0 shows as "Hour 1".
        subtitle.setText(getString(R.string.report_on).concat(" ").concat(date).concat(" Hour ").concat(String.valueOf(hour + 1)));
    }

    public void showReportOn(String date) {
        subtitle.setText(getString(R.string.report_on).concat(" ").concat(date));
    }

    @Override
    public void onMapReady(GoogleMap googleMap) {
        // Ignores any repeat callback, so the map is configured and onMapLoaded is called at most
        // once.
        if (this.googleMap != null) return;
        this.googleMap = googleMap;
        this.googleMap.setMapType(GoogleMap.MAP_TYPE_NORMAL);
        this.googleMap.setTrafficEnabled(false);
        this.googleMap.setIndoorEnabled(false);
        this.googleMap.setBuildingsEnabled(true);
        this.googleMap.getUiSettings().setZoomControlsEnabled(false);
        onMapLoaded(restored);
    }

    /**
     * Called once the map is configured, with whether the activity was restored from saved state.
     */
    protected abstract void onMapLoaded(boolean restored);

    public void showDateRange(Date start, Date end) {
        subtitle.setText(getString(R.string.report_on)
                .concat(" ").concat(MyUtil.getStringDate(start)).concat(" from ").concat(MyUtil.getTimeFormat(start))
                .concat(" to ").concat(MyUtil.getTimeFormat(end)));
    }

    /**
     * Needs the map to be ready. An empty list only shows a message, since builder.build() and
     * latLngs.get(0) both throw on it. Must run on the main thread, because PathAnimator's Handler
     * binds to the calling thread.
     */
    public void drawRoute(List<Location> locations, Device device) {
        if (locations.isEmpty()) {
            showToast(getString(R.string.no_locations_found));
            return;
        }
        LatLngBounds.Builder builder = new LatLngBounds.Builder();
        final List<LatLng> latLngs = new ArrayList<>();
        for (int i = 0; i < locations.size(); i++) {
            LatLng latLng = new LatLng(locations.get(i).getGeo().getLat(),
                    locations.get(i).getGeo().getLng());
            builder.include(latLng);
            latLngs.add(latLng);
        }
        // Fits the camera to every point, with 2 pixels of padding.
        CameraUpdate cameraUpdate = CameraUpdateFactory.newLatLngBounds(builder.build(), 2);
        googleMap.animateCamera(cameraUpdate);

        baseLineOptions = new PolylineOptions();
        baseLineOptions.color(Color.GRAY);
        baseLineOptions.width(4);
        baseLineOptions.startCap(new SquareCap());
        baseLineOptions.endCap(new SquareCap());
        baseLineOptions.jointType(JointType.ROUND);
        baseLineOptions.addAll(latLngs);
        baseLine = googleMap.addPolyline(baseLineOptions);

        progressLineOptions = new PolylineOptions();
        progressLineOptions.width(3);
        progressLineOptions.color(Color.RED);
        progressLineOptions.startCap(new SquareCap());
        progressLineOptions.endCap(new SquareCap());
        progressLineOptions.jointType(JointType.ROUND);
        progressLine = googleMap.addPolyline(progressLineOptions);
        // Plain marker at the first point; the matching end marker is added when the red sweep
        // reaches its end.
        googleMap.addMarker(new MarkerOptions().position(latLngs.get(0)));

        // Sweeps from 0 to 100 percent at 100 ms per point, so 50 points take 5000 ms.
        final ValueAnimator valueAnimator = ValueAnimator.ofInt(0, 100);
        valueAnimator.setDuration(latLngs.size() * 100);
        valueAnimator.setInterpolator(new LinearInterpolator());
        valueAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator valueAnimator) {
                List<LatLng> points = baseLine.getPoints();
                int percentageCompleted = ((int) valueAnimator.getAnimatedValue());
                // Turns the percentage into a count of points. With 50 points at 40 percent, 50 *
                // 0.4 = 20, so subList(0, 20) is drawn red; at 100 the whole line is red.
                int pointsCompleted = (int) (points.size() * (percentageCompleted / 100.0f));
                List<LatLng> progressPoints = points.subList(0, pointsCompleted);
                progressLine.setPoints(progressPoints);
                if (valueAnimator.getAnimatedFraction() == 1)
                    googleMap.addMarker(new MarkerOptions().position(latLngs.get(latLngs.size() - 1)));
            }
        });
        valueAnimator.start();

        // Flat and anchored at its centre, so the icon lies on the map and sits on the point
        // itself.
        carMarker = googleMap.addMarker(new MarkerOptions()
                .position(latLngs.get(0)).flat(true)
                .anchor(0.5f, 0.5f)
                .icon(BitmapDescriptorFactory.fromBitmap(getCarBitmap(device))));
        // Markers that carry an integer tag get an info window built from this list.
        googleMap.setInfoWindowAdapter(new MarkerInfoAdapter(locations));
        googleMap.moveCamera(CameraUpdateFactory.newCameraPosition(
                new CameraPosition.Builder()
                        .target(latLngs.get(0))
                        .zoom(15.5f)
                        .build()));
        // The animator is only built here; playback waits for the play button.
        pathAnimator = new PathAnimator(latLngs);
    }

    @Override
    public void onClick(View view) {
        // Without a drawn route there is nothing to play.
        if (pathAnimator == null) return;
        if (view == playButton) {
            // Play toggles: stop blocks until the worker thread has ended, and then the icon goes
            // back to play.
            if (pathAnimator.running) {
                pathAnimator.stop();
                playButton.setImageResource(android.R.drawable.ic_media_play);
            } else {
                playButton.setImageResource(android.R.drawable.ic_media_pause);
                pathAnimator.start();
            }
        } else if (view == forwardButton) {
            // speedUp halves the delay with integer division, so 500 ms becomes 250, then 125,
            // then 62.
            pathAnimator.speedUp();
        } else if (view == reverseButton) {
            // slowDown doubles the delay between points.
            pathAnimator.slowDown();
        }
    }

    @Override
    protected void onDestroy() {
        // A replay still running ends with the screen, and its pending map updates are dropped.
        if (pathAnimator != null) {
            pathAnimator.stop();
            pathAnimator.handler.removeCallbacksAndMessages(null);
        }
        super.onDestroy();
    }

    protected DailyReportRequest buildDailyRequest(Device device, Date date) {
        // Calendar.MONTH is zero-based, so January is passed as 0; the year and the day of the
        // month pass as they are.
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(date);
        return new DailyReportRequest(device.getId(), device.getVehicle_type(),
                calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH), calendar.get(Calendar.DATE));
    }

    /**
     * Uses the same date fields as buildDailyRequest, with the hour added to the request.
     */
    protected DailyReportRequest buildHourlyRequest(Device device, Date date, int hour) {
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(date);
        DailyReportRequest request = new DailyReportRequest(device.getId(), device.getVehicle_type(),
                calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH), calendar.get(Calendar.DATE));
        request.setHour(hour);
        return request;
    }

    protected int getLayoutResId() {
        return R.layout.activity_base_anim;
    }

    /**
     * Replays the route on a background thread: each step sleeps for delay ms, then posts a task
     * that glides the car to the current point and drops a tagged dot there. The main thread
     * changes delay through speedUp and slowDown while the worker reads it.
     */
    class PathAnimator implements Runnable {

        int delay;
        List<LatLng> points;
        int pointCount;
        /**
         * Volatile because the main thread clears it in stop while the worker thread reads it in
         * its loop.
         */
        volatile boolean running;
        int index;
        private Handler handler;
        private Thread thread;

        public PathAnimator(List<LatLng> points) {
            this.points = points;
            this.pointCount = points.size();
            index = 0;
            delay = 500;
            // Binds to the looper of the thread that runs drawRoute, so the posted tasks change
            // the map on that thread.
            handler = new Handler();
        }

        public void speedUp() {
            delay /= 2;
        }

        public void slowDown() {
            delay *= 2;
        }

        /**
         * Playback resumes from where it stopped; after the last point it starts from the first.
         */
        public void start() {
            if (index == pointCount) index = 0;
            running = true;
            // Each start makes a new worker thread; stop has already ended the previous one.
            thread = new Thread(this);
            thread.start();
        }

        public void stop() {
            // Clearing running ends the worker loop after its current sleep, and join then waits
            // for it, so a caller on the main thread can block for up to one delay.
            running = false;
            while (true) {
                try {
                    // the worker thread stops itself at the last point and must not wait for itself
                    if (thread != null && thread != Thread.currentThread())
                        thread.join();
                } catch (InterruptedException e) {
                    e.printStackTrace();
                    // Retries the join if the waiting thread is interrupted.
                    continue;
                }
                thread = null;
                break;
            }
        }

        @Override
        public void run() {
            running = true;
            while (running) {
                try {
                    // Reads delay on each step, so speedUp and slowDown take effect from the next
                    // point.
                    Thread.sleep(delay);
                    // index is advanced below before the posted task runs
                    final int current = index;
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            // Glides the car over the same delay, so the move takes as long as the
                            // sleep before the next step.
                            MarkerAnimator.animateMarkerToLinear(carMarker,
                                    points.get(current), new LatLngInterpolator.SphericalLatLngInterpolator(),
                                    delay);
                            Marker marker = googleMap.addMarker(new MarkerOptions()
                                    .position(points.get(current))
                                    .flat(true)
                                    .anchor(0.5f, 0.5f)
                                    .icon(BitmapDescriptorFactory.fromResource(R.drawable.dot)));
                            // The tag is the point's index. latLngs holds one entry per location in
                            // the same order, so MarkerInfoAdapter can use the tag to index
                            // locations.
                            marker.setTag(current);
                        }
                    });
                    // At the last point the worker stops itself, and index then becomes
                    // pointCount, which start resets to 0. With 3 points, indexes 0, 1 and 2 are
                    // posted and index ends at 3.
                    if (index == pointCount - 1) {
                        stop();
                    }
                    index++;
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * Builds the popup for the dots PathAnimator drops, finding each dot's location through its
     * tag.
     */
    class MarkerInfoAdapter implements GoogleMap.InfoWindowAdapter {

        private List<Location> locations;

        public MarkerInfoAdapter(List<Location> locations) {
            this.locations = locations;
        }

        @Override
        public View getInfoWindow(Marker marker) {
            // Returning null keeps the default window frame and asks getInfoContents for the
            // contents.
            return null;
        }

        @Override
        public View getInfoContents(Marker marker) {
            View view = null;
            // Markers without a tag, such as the start, end and car markers, get null, which
            // leaves the map's default contents.
            if (marker.getTag() != null) {
                int index = (int) marker.getTag();
                view = getLayoutInflater().inflate(R.layout.info_window, null);

                TextView address = view.findViewById(R.id.address);
                TextView speed = view.findViewById(R.id.speed);
                TextView acc = view.findViewById(R.id.acc);
                TextView updates = view.findViewById(R.id.updates);

                Location location = locations.get(index);
                if (location != null) {
                    String addressStr = getAddress(new LatLng(location.getGeo().getLat(), location.getGeo().getLng()));
                    address.setText(addressStr);
                    acc.setText(location.getGeo().getAcc());
                    speed.setText(String.valueOf(location.getGeo().getSpeed()).concat(" ").concat(getString(R.string.speed_unit)));
                    updates.setText(location.getDate().toString());
                }
            }
            return view;
        }
    }
}

/*
 * Exercises the vehicle map screens under Robolectric: the all-vehicles tab inside MainActivity,
 * the single-vehicle MapActivity with its trail and fence, street view, the nearest-place address,
 * the spherical interpolator, and the directions, call and exit actions on the list. Each test
 * signs in as the owner, obtains the GoogleMap through map(), and pushes position changes into the
 * database with moveDev1. The markers, circles and polylines it reads therefore reflect live
 * updates rather than only the initial data. Server state written by one screen, such as a fence
 * or a moved coordinate, stays visible to later screens in the same test.
 */
package com.dratalor.sultantracker;

import android.Manifest;
import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.location.Location;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.dratalor.sultantracker.models.Device;
import com.dratalor.sultantracker.models.PlaceResponse;
import com.dratalor.sultantracker.ui.main.MainActivity;
import com.dratalor.sultantracker.ui.map.LocationTracker;
import com.dratalor.sultantracker.ui.map.MapActivity;
import com.dratalor.sultantracker.ui.street_view.StreetViewActivity;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.StreetViewPanorama;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.SupportStreetViewPanoramaFragment;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.Polyline;
import com.google.firebase.database.FirebaseDatabase;
import com.google.gson.Gson;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.lang.reflect.Field;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.TimeUnit;

import app.map.animation.LatLngInterpolator;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "h2000dp")
public class MapTest {

    @Before
    public void setUp() throws Exception {
        TestHost.setUp();
        TestHost.signIn("owner@example.com", "secret1");
    }

    /**
     * Requests the map and idles so the callback can fill the one-element holder, which a lambda
     * may write where a plain local could not; returns null if the callback has not run by then.
     */
    private static GoogleMap map(Fragment mapFragment) {
        GoogleMap[] map = new GoogleMap[1];
        ((SupportMapFragment) mapFragment).getMapAsync(m -> map[0] = m);
        TestHost.idle();
        return map[0];
    }

    private static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    /** Writes one coordinate of dev1's live geo and lets marker animations finish. */
    private static void moveDev1(String field, double value) {
        FirebaseDatabase.getInstance().getReference("devices/dev1/geo/" + field).setValue(value);
        ShadowLooper.idleMainLooper(2, TimeUnit.SECONDS);
    }

    /**
     * Compares both coordinates to within 1e-9 degrees, so only the exact expected position
     * passes.
     */
    private static void assertAt(double lat, double lng, LatLng at) {
        assertEquals(lat, at.latitude, 1e-9);
        assertEquals(lng, at.longitude, 1e-9);
    }

    @Test
    public void allDevicesMap() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        TestHost.idle();
        main.findViewById(R.id.viewall).performClick();
        TestHost.idle();
        // The all-vehicles tab sits in R.id.container and holds the map as a child fragment, so
        // the map is found through the tab's child fragment manager.
        Fragment tab = main.getSupportFragmentManager().findFragmentById(R.id.container);
        GoogleMap map = map(tab.getChildFragmentManager().findFragmentById(R.id.map));
        List<Marker> markers = map.getMarkers();
        assertEquals(2, markers.size());
        // Markers are expected in device order, each tagged with its device id.
        assertEquals("dev1", markers.get(0).getTag());
        assertAt(23.7921, 90.4138, markers.get(0).getPosition());
        assertAt(23.7923, 90.4108, map.getCameraPosition().target);

        // Clicking a marker fills the tab's details panel with that vehicle's driver.
        map.clickMarker(markers.get(1));
        TestHost.idle();
        assertEquals("Jamal Hossain", text(tab.getView(), R.id.driver_name));
        map.clickMarker(markers.get(0));
        // Only the longitude changes, so dev1's marker must move east while its latitude stays as
        // before.
        moveDev1("lng", 90.4146);
        assertAt(23.7921, 90.4146, markers.get(0).getPosition());

        // only the area "Gulshan" lies within 100 m, so the search widens to 200 m
        tab.getView().findViewById(R.id.show_current_address).performClick();
        TestHost.waitFor(() -> text(tab.getView(), R.id.address).length() > 0);
        assertEquals("130 m from Gulshan Lake Park, Gulshan Avenue, Dhaka", text(tab.getView(), R.id.address));

        main.findViewById(R.id.chip_satellite).performClick();
        assertEquals(GoogleMap.MAP_TYPE_SATELLITE, map.getMapType());

        // a change to a vehicle that has no position yet moves no marker and replaces no other vehicle
        FirebaseDatabase.getInstance().getReference("devices/dev5").setValue(Collections.singletonMap("uid", "u1"));
        FirebaseDatabase.getInstance().getReference("devices/dev5/id").setValue("dev5");
        TestHost.idle();
        // dev1 still has its own driver, showing the positionless update was not applied to
        // another entry.
        assertEquals("Karim Ahmed", main.findDeviceById("dev1").getDriver_name());
        assertEquals(2, map.getMarkers().size());
    }

    @Test
    public void mapOpenedBeforeTheListAndWithoutPlayServices() {
        Intent alert = new Intent(RuntimeEnvironment.getApplication(), MainActivity.class).putExtra("alert_type", "1");
        // The map is opened from a MainActivity started with an alert extra, before the device
        // list has loaded.
        MainActivity main = Robolectric.buildActivity(MainActivity.class, alert).setup().get();
        main.findViewById(R.id.viewall).performClick();
        TestHost.idle();
        GoogleMap map = map(main.getSupportFragmentManager().findFragmentById(R.id.container)
                .getChildFragmentManager().findFragmentById(R.id.map));
        TestHost.idle();
        // The update reaches the screen, yet the test expects no marker to be drawn.
        moveDev1("lat", 23.7922);
        assertTrue(map.getMarkers().isEmpty());
        // back from installing Play services, which this host lacks
        shadowOf(main).callOnActivityResult(500, Activity.RESULT_OK, null);
    }

    @Test
    public void liveTrackingFenceAndStreetView() {
        // dev1 is read from the server data with Gson, so the intent carries the same Device
        // record the server holds.
        Device dev1 = new Gson().fromJson(TestHost.server.data().getAsJsonObject("devices").get("dev1"), Device.class);
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), MapActivity.class).putExtra("DEVICE", dev1);
        MapActivity tracking = Robolectric.buildActivity(MapActivity.class, intent).setup().get();
        GoogleMap map = map(tracking.getSupportFragmentManager().findFragmentById(R.id.map));
        TestHost.idle();
        assertEquals(1, map.getMarkers().size());
        Marker car = map.getMarkers().get(0);
        assertAt(23.7921, 90.4138, car.getPosition());
        // No fence exists for dev1 yet, so no circle is drawn.
        assertTrue(map.getCircles().isEmpty());

        tracking.findViewById(R.id.apply_fence).performClick();
        // Applying a fence is asynchronous: the test waits for the circle, centred on the car, and
        // then checks the fences entry keyed by dev1 on the server.
        TestHost.waitFor(() -> map.getCircles().size() == 1);
        assertAt(23.7921, 90.4138, map.getCircles().get(0).getCenter());
        assertTrue(TestHost.server.data().getAsJsonObject("fences").has("dev1"));

        // A latitude change of 0.00001 degrees, about 1.1 m, must add a trail point while the car
        // marker stays put. The later change of 0.0001 degrees from the start, about 11 m, must
        // both extend the trail and move the marker.
        moveDev1("lat", 23.79211);
        // The most recently added polyline is the one read as the trail that the updates extend.
        List<Polyline> lines = map.getPolylines();
        assertEquals(2, lines.get(lines.size() - 1).getPoints().size());
        assertAt(23.7921, 90.4138, car.getPosition());
        moveDev1("lat", 23.7922);
        assertEquals(3, lines.get(lines.size() - 1).getPoints().size());
        assertAt(23.7922, 90.4138, car.getPosition());

        // A second tracking screen for the same device must read the saved fence back from the
        // server and show its circle before the fence is removed.
        MapActivity again = Robolectric.buildActivity(MapActivity.class, intent).setup().get();
        GoogleMap map2 = map(again.getSupportFragmentManager().findFragmentById(R.id.map));
        TestHost.waitFor(() -> map2.getCircles().size() == 1);
        again.findViewById(R.id.remove_fence).performClick();
        TestHost.waitFor(() -> map2.getCircles().isEmpty());
        assertFalse(TestHost.server.data().getAsJsonObject("fences").has("dev1"));

        again.findViewById(R.id.show_current_address).performClick();
        TestHost.waitFor(() -> text(again.getWindow().getDecorView(), R.id.address).length() > 0);
        // The distance is measured from the car's moved position, since the earlier latitude
        // change stays on the server.
        assertEquals("53 m from Gulshan Lake Park, Gulshan Avenue, Dhaka", text(again.getWindow().getDecorView(), R.id.address));

        again.findViewById(R.id.street_view).performClick();
        // StreetViewActivity is built from the intent the street view button started, and its
        // panorama must open at the car's current position.
        StreetViewActivity street = Robolectric.buildActivity(StreetViewActivity.class, TestHost.nextStarted(again)).setup().get();
        StreetViewPanorama[] panorama = new StreetViewPanorama[1];
        ((SupportStreetViewPanoramaFragment) street.getSupportFragmentManager().findFragmentById(R.id.streetviewpanorama))
                .getStreetViewPanoramaAsync(p -> panorama[0] = p);
        TestHost.idle();
        assertAt(23.7922, 90.4138, panorama[0].getPosition());
    }

    @Test
    public void nearestPlaceAndMidpoint() {
        PlaceResponse places = new Gson().fromJson("{status:OK,results:["
                + "{name:Far,vicinity:V,types:[park],geometry:{location:{lat:0,lng:0.002}}},"
                + "{name:Near,vicinity:V,types:[cafe],geometry:{location:{lat:0,lng:0.001}}},"
                + "{name:Town,vicinity:V,types:[locality],geometry:{location:{lat:0,lng:0}}}]}", PlaceResponse.class);
        // Town lies at distance 0 yet is not the expected answer, which names the nearer of the
        // other two: Near at 0.001 degrees of longitude on the equator, about 111 m, ahead of Far
        // at about 222 m.
        assertEquals("111 m from Near, V", places.getAddress(0, 0));

        // Halfway along the great circle between two points at latitude 45 on opposite meridians
        // lies the pole, so the spherical interpolator must give latitude 90 where a linear blend
        // would give 45.
        LatLng mid = new LatLngInterpolator.SphericalLatLngInterpolator()
                .interpolate(0.5f, new LatLng(45, 0), new LatLng(45, 180));
        assertEquals(90, mid.latitude, 1e-9);
    }

    @Test
    public void directionsCallingAndExit() throws Exception {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        TestHost.idle();
        View row = ((RecyclerView) main.findViewById(R.id.recyclerview)).getChildAt(0);
        row.findViewById(R.id.fab_direction).performClick();
        // Without a location fix, the directions button must start nothing.
        assertNull(TestHost.nextStarted(main));

        // The private mapController field is reached by reflection so a fix can be fed straight to
        // its LocationTracker.
        Field tracker = MainActivity.class.getDeclaredField("mapController");
        tracker.setAccessible(true);
        Location fix = new Location("fused");
        fix.setLatitude(23.81);
        fix.setLongitude(90.41);
        ((LocationTracker) tracker.get(main)).onLocationChanged(fix);
        row.findViewById(R.id.fab_direction).performClick();
        Intent maps = TestHost.nextStarted(main);
        // The route runs from the fed fix to dev1's position, so the first row must be dev1.
        assertEquals("http://maps.google.com/maps?saddr=23.81,90.41&daddr=23.7921,90.4138", maps.getDataString());
        assertEquals("com.google.android.apps.maps", maps.getPackage());

        // With CALL_PHONE denied, the call button must ask for the permission, which Robolectric
        // records as a started intent with the permission-request action.
        shadowOf(RuntimeEnvironment.getApplication()).denyPermissions(Manifest.permission.CALL_PHONE);
        row.findViewById(R.id.ic_call).performClick();
        assertEquals("android.content.pm.action.REQUEST_PERMISSIONS", TestHost.nextStarted(main).getAction());
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CALL_PHONE);
        // Robolectric does not answer the request itself, so the grant is delivered by hand. The
        // call must then proceed to the row's number.
        main.onRequestPermissionsResult(20000, new String[]{Manifest.permission.CALL_PHONE},
                new int[]{PackageManager.PERMISSION_GRANTED});
        Intent call = TestHost.nextStarted(main);
        assertEquals(Intent.ACTION_CALL, call.getAction());
        assertEquals("tel:01712000001", call.getDataString());

        // Back first shows a confirmation dialog; the activity finishes only after its positive
        // button is clicked.
        main.onBackPressed();
        TestHost.idle();
        assertFalse(main.isFinishing());
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        TestHost.idle();
        assertTrue(main.isFinishing());
    }
}

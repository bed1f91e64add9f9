/*
 * Drives the route replay screens against the tracker API data: DailyAnimActivity for a whole day
 * or a single hour, and TripAnimActivity for a start and end time range. open builds an activity
 * with the device extra, runs the main looper until the map has drawn its route polyline, and
 * checks that the first marker sits at the route's start. Other helpers read the polyline points,
 * the sub-title text and, by reflection, fields of the activity's pathAnimator. The tests cover
 * headers, route sizes and end points, speed buttons, pausing, marker info windows, replay after
 * the end, an empty hour, and a failed token refresh.
 */
package com.dratalor.sultantracker;

import android.content.Intent;
import android.widget.TextView;

import com.dratalor.sultantracker.models.Device;
import com.dratalor.sultantracker.models.StartEndRequest;
import com.dratalor.sultantracker.ui.anim.BaseAnimActivity;
import com.dratalor.sultantracker.ui.anim.daily_anim.DailyAnimActivity;
import com.dratalor.sultantracker.ui.anim.trip_anim.TripAnimActivity;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.gson.Gson;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.time.Instant;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.TimeZone;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class ReplayTest {
    private GoogleMap map;
    private Device device;
    private ActivityController<? extends BaseAnimActivity> controller;

    @Before
    public void setUp() throws Exception {
        // With UTC as the default zone, the instants built by at() and the times the activity
        // formats agree, so the hour and header text do not shift with the machine's zone.
        TimeZone.setDefault(TimeZone.getTimeZone("UTC"));
        TestHost.setUp();
        TestHost.signIn("owner@example.com", "secret1");
        // Deserialized from the server's own dev1 entry, so the routes the activity requests match
        // what the server holds for it.
        device = new Gson().fromJson(TestHost.server.data().getAsJsonObject("devices").get("dev1"), Device.class);
    }

    private static Date at(String time) {
        // Turns "HH:mm" into an instant in UTC on the single day all these tests use.
        return Date.from(Instant.parse("2026-12-14T" + time + ":00Z"));
    }

    private BaseAnimActivity open(Class<? extends BaseAnimActivity> c, Intent intent) {
        // Cleared so that the wait below only ends once this activity's map is ready, and never on
        // the map left from a previous open.
        map = null;
        controller = Robolectric.buildActivity(c, intent.setClass(RuntimeEnvironment.getApplication(), c)
                .putExtra("DEVICE", device)).setup();
        BaseAnimActivity a = controller.get();
        ((SupportMapFragment) a.getSupportFragmentManager().findFragmentById(R.id.map)).getMapAsync(m -> map = m);
        // The route arrives from the network, so the main looper has to be run until a polyline
        // exists.
        TestHost.waitFor(() -> map != null && !map.getPolylines().isEmpty());
        // Marker 0 is the route's start point; marker 1, used below, is the moving car.
        assertEquals(route().get(0), map.getMarkers().get(0).getPosition());
        return a;
    }

    private List<LatLng> route() {
        return map.getPolylines().get(0).getPoints();
    }

    private static String header(BaseAnimActivity a) {
        return ((TextView) a.findViewById(R.id.sub_title)).getText().toString();
    }

    // A field of the activity's PathAnimator, such as its delay
    private static Object animator(BaseAnimActivity a, String name) throws Exception {
        // pathAnimator is private to BaseAnimActivity, and the second field is looked up on the
        // runtime class of the animator object.
        Field f = BaseAnimActivity.class.getDeclaredField("pathAnimator");
        f.setAccessible(true);
        Object animator = f.get(a);
        f = animator.getClass().getDeclaredField(name);
        f.setAccessible(true);
        return f.get(animator);
    }

    @Test
    public void hourAndDayReplay() throws Exception {
        BaseAnimActivity a = open(DailyAnimActivity.class, new Intent().putExtra("DATE", at("00:00")).putExtra("HOUR", 3));
        // HOUR is zero-based: the extra 3 is shown as "Hour 4".
        assertEquals("Report on 14-Dec-2026 Hour 4", header(a));
        assertEquals(6, route().size());
        assertEquals(new LatLng(23.7671, 90.3952), route().get(5));

        a = open(DailyAnimActivity.class, new Intent().putExtra("DATE", at("00:00")));
        assertEquals("Report on 14-Dec-2026", header(a));
        List<LatLng> route = route();
        assertEquals(17, route.size());
        assertEquals(new LatLng(23.7921, 90.4138), route.get(16));

        // The delay starts at 500; two forward clicks halve it to 250 and then 125, and one
        // reverse click doubles it back to 250.
        assertEquals(500, animator(a, "delay"));
        a.findViewById(R.id.forward).performClick();
        a.findViewById(R.id.forward).performClick();
        assertEquals(125, animator(a, "delay"));
        a.findViewById(R.id.reverse).performClick();
        assertEquals(250, animator(a, "delay"));

        Marker car = map.getMarkers().get(1);
        a.findViewById(R.id.play).performClick();
        TestHost.waitFor(() -> car.getPosition().equals(route.get(3)));
        // The second play click pauses playback. The marker count is taken after idling, and 600
        // ms later, which is longer than the 250 delay, it must not have grown.
        a.findViewById(R.id.play).performClick();
        TestHost.idle();
        int markers = map.getMarkers().size();
        Thread.sleep(600);
        TestHost.idle();
        assertEquals(markers, map.getMarkers().size());

        // Only trail markers carry a tag, and the info window of the third one shows "0 km/h" and
        // "ON".
        List<Marker> trail = new ArrayList<>();
        for (Marker m : map.getMarkers()) {
            if (m.getTag() != null) trail.add(m);
        }
        assertTrue(TestHost.texts(map.clickMarker(trail.get(2))).contains("\n0 km/h\nON\n"));

        // leaving the screen during playback ends it
        a.findViewById(R.id.play).performClick();
        // Playback adds markers as it runs, so more than one new marker proves it has resumed
        // before the activity is destroyed.
        TestHost.waitFor(() -> map.getMarkers().size() > markers + 1);
        controller.destroy();
        // After destroy the count is fixed, and it must stay the same across a further 600 ms.
        int left = map.getMarkers().size();
        Thread.sleep(600);
        TestHost.idle();
        assertEquals(left, map.getMarkers().size());
    }

    @Test
    public void failedTokenRefreshShowsMessage() throws Exception {
        // The account is removed, so the activity's forced token refresh fails for each of the
        // three loads below.
        TestHost.revokeSession();
        StartEndRequest request = new StartEndRequest();
        request.setStart(at("03:20"));
        request.setEnd(at("04:40"));
        for (Intent intent : new Intent[]{new Intent(), new Intent().putExtra("HOUR", 3), new Intent().putExtra("REQUEST", request)}) {
            // Only the REQUEST case goes to TripAnimActivity; the day and the hour both go to
            // DailyAnimActivity.
            Class<? extends BaseAnimActivity> c = intent.hasExtra("REQUEST") ? TripAnimActivity.class : DailyAnimActivity.class;
            BaseAnimActivity a = Robolectric.buildActivity(c, intent.setClass(RuntimeEnvironment.getApplication(), c)
                    .putExtra("DEVICE", device).putExtra("DATE", at("00:00"))).setup().get();
            // The progress dialog existing but no longer showing marks the end of the failed load,
            // and the latest dialog must then hold the invalid token message.
            TestHost.waitFor(() -> a.mProgressDialog != null && !a.mProgressDialog.isShowing());
            assertTrue(TestHost.texts(ShadowDialog.getLatestDialog().getWindow().getDecorView())
                    .contains(a.getString(R.string.invalid_token_message)));
        }
    }

    @Test
    public void replayAfterTheEndStartsAgainAndEmptyHourDrawsNothing() throws Exception {
        BaseAnimActivity a = open(DailyAnimActivity.class, new Intent().putExtra("DATE", at("00:00")).putExtra("HOUR", 3));
        List<LatLng> route = route();
        Marker car = map.getMarkers().get(1);
        // Four forward clicks shorten the delay so that playback reaches the end of the six-point
        // hour route quickly.
        for (int i = 0; i < 4; i++) a.findViewById(R.id.forward).performClick();
        a.findViewById(R.id.play).performClick();
        // The end is reached when the car sits on the last point and the animator's running flag
        // is false.
        TestHost.waitFor(() -> car.getPosition().equals(route.get(5)) && !(boolean) animator(a, "running"));
        // Pressing play after the end starts again from the first point instead of doing nothing.
        a.findViewById(R.id.play).performClick();
        TestHost.waitFor(() -> car.getPosition().equals(route.get(0)));

        BaseAnimActivity empty = Robolectric.buildActivity(DailyAnimActivity.class, new Intent(RuntimeEnvironment.getApplication(),
                DailyAnimActivity.class).putExtra("DEVICE", device).putExtra("DATE", at("00:00")).putExtra("HOUR", 10)).setup().get();
        TestHost.waitFor(() -> empty.getString(R.string.no_locations_found).equals(ShadowToast.getTextOfLatestToast()));
        // Play on an empty route must not fail, and the map must stay without polylines or
        // markers.
        empty.findViewById(R.id.play).performClick();
        map = null;
        ((SupportMapFragment) empty.getSupportFragmentManager().findFragmentById(R.id.map)).getMapAsync(m -> map = m);
        TestHost.waitFor(() -> map != null);
        assertTrue(map.getPolylines().isEmpty() && map.getMarkers().isEmpty());
    }

    @Test
    public void tripReplay() {
        StartEndRequest request = new StartEndRequest();
        request.setStart(at("03:20"));
        request.setEnd(at("04:40"));
        request.setDevice_id("dev1");
        BaseAnimActivity a = open(TripAnimActivity.class, new Intent().putExtra("REQUEST", request));
        // The trip header shows the request's start and end in 12-hour form.
        assertEquals("Report on 14-Dec-2026 from 03:20 AM to 04:40 AM", header(a));
        assertEquals(9, route().size());
        assertEquals(new LatLng(23.751, 90.39), route().get(0));
        assertEquals(new LatLng(23.7806, 90.402), route().get(8));
    }
}

/*
 * Tests the daily report screen for seeded dev1: the summary figures, the hourly and trip lists
 * with the screens they start, the bar chart, day picking west of UTC, and the error dialog for a
 * revoked or mismatched session. setUp makes UTC the default zone, signs in and decodes dev1, so
 * the fixed times from at line up with the report day. The helpers open the screen, read a
 * TextView, scroll a row into view and type a day into the Material date picker.
 */
package com.dratalor.sultantracker;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.dratalor.sultantracker.models.Device;
import com.dratalor.sultantracker.models.StartEndRequest;
import com.dratalor.sultantracker.models.TripReport;
import com.dratalor.sultantracker.ui.anim.daily_anim.DailyAnimActivity;
import com.dratalor.sultantracker.ui.anim.trip_anim.TripAnimActivity;
import com.dratalor.sultantracker.ui.daily_report.DailyReportActivity;
import com.github.mikephil.charting.charts.BarChart;
import com.github.mikephil.charting.data.BarEntry;
import com.google.android.material.textfield.TextInputLayout;
import com.google.firebase.auth.FirebaseAuth;
import com.google.gson.Gson;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Instant;
import java.util.Date;
import java.util.List;
import java.util.TimeZone;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;

@RunWith(RobolectricTestRunner.class)
public class DailyReportTest {
    /**
     * Midnight UTC of the report day; the screen must pass exactly this Date as DATE to the
     * animation screens.
     */
    private static final Date DAY = at("00:00");
    private Device device;

    @Before
    public void setUp() throws Exception {
        // Set before the app runs so its formatting and day boundaries use UTC; pickedDayWestOfUtc
        // overrides it.
        TimeZone.setDefault(TimeZone.getTimeZone("UTC"));
        TestHost.setUp();
        TestHost.signIn("owner@example.com", "secret1");
        device = new Gson().fromJson(TestHost.server.data().getAsJsonObject("devices").get("dev1"), Device.class);
    }

    private static Date at(String time) {
        // The trailing Z fixes the instant in UTC whatever the default zone, e.g. "03:20" gives
        // 03:20 UTC on 14 Dec 2026.
        return Date.from(Instant.parse("2026-12-14T" + time + ":00Z"));
    }

    private DailyReportActivity open(Intent intent) {
        // setClass targets the report screen whatever intent is passed, and DEVICE is always
        // added, so callers supply only extras such as DATE.
        return Robolectric.buildActivity(DailyReportActivity.class, intent.setClass(RuntimeEnvironment.getApplication(),
                DailyReportActivity.class).putExtra("DEVICE", device)).setup().get();
    }

    private static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    private static View row(Activity a, int position) {
        RecyclerView list = a.findViewById(R.id.recyclerview);
        // RecyclerView binds holders only for laid-out positions, so scrolling first keeps
        // findViewHolderForAdapterPosition from returning null for far rows.
        list.scrollToPosition(position);
        TestHost.idle();
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    private static void pick(DailyReportActivity a, String day) {
        a.findViewById(R.id.calendar).performClick();
        TestHost.idle();
        View picker = ((DialogFragment) a.getSupportFragmentManager().findFragmentByTag("HHHH")).getDialog()
                .getWindow().getDecorView();
        // Switches the picker from the calendar to text input so the day can be typed rather than
        // tapped.
        picker.findViewById(com.google.android.material.R.id.mtrl_picker_header_toggle).performClick();
        TestHost.idle();
        ((TextInputLayout) picker.findViewById(com.google.android.material.R.id.mtrl_picker_text_input_date))
                .getEditText().setText(day);
        // The typed day is month/day/year, as in 12/14/2026.
        picker.findViewById(com.google.android.material.R.id.confirm_button).performClick();
    }

    @Test
    public void reportOfPickedDay() {
        DailyReportActivity a = open(new Intent());
        TestHost.waitFor(() -> text(a, R.id.sub_title).length() > 0);
        // Waits for the first load to fill the subtitle before picking, so the wait below sees the
        // change made by the picked day.
        pick(a, "12/14/2026");
        TestHost.waitFor(() -> text(a, R.id.sub_title).equals("Report on Date 14-Dec-2026"));
        assertEquals("5.3 km", text(a, R.id.distance));
        assertEquals("1.53 L", text(a, R.id.fuel));
        assertEquals("1 Hour 10 Min", text(a, R.id.running));

        // Position 3 is the fourth hour, 03:00 to 04:00 AM, which the seeded data gives 2.25 km.
        View hour = row(a, 3);
        assertEquals("4th Hour\n2.25 km\n03:00 AM\n04:00 AM\n", TestHost.texts(hour));
        hour.performClick();
        Intent started = TestHost.nextStarted(a);
        assertEquals(DailyAnimActivity.class.getName(), started.getComponent().getClassName());
        // HOUR carries the zero-based row position, so the fourth hour is sent as 3.
        assertEquals(3, started.getIntExtra("HOUR", -1));
        assertEquals(DAY, started.getSerializableExtra("DATE"));
        a.findViewById(R.id.dist_card).performClick();
        started = TestHost.nextStarted(a);
        assertEquals(DailyAnimActivity.class.getName(), started.getComponent().getClassName());
        // The distance card opens the whole day, so it sends DATE without HOUR.
        assertFalse(started.hasExtra("HOUR"));
        assertEquals(DAY, started.getSerializableExtra("DATE"));

        // A trip whose start and end are "-" is put first. Tapping it must show the no-locations
        // toast and start nothing.
        a.getTripReports().add(0, new Gson().fromJson("{start:'-',end:'-'}", TripReport.class));
        a.findViewById(R.id.trip_report).performClick();
        TestHost.idle();
        row(a, 0).performClick();
        assertEquals(a.getString(R.string.no_locations_found), ShadowToast.getTextOfLatestToast());
        assertNull(TestHost.nextStarted(a));
        // With the inserted trip at position 0, position 2 is a seeded trip from 03:20 to 04:40
        // AM. That is 80 minutes, shown as 1 Hour 20 Min.
        View trip = row(a, 2);
        assertEquals("Start:\n03:20 AM\nEnd:\n04:40 AM\n1 Hour 20 Min\n3.52 km\nON\n", TestHost.texts(trip));
        trip.performClick();
        started = TestHost.nextStarted(a);
        assertEquals(TripAnimActivity.class.getName(), started.getComponent().getClassName());
        StartEndRequest request = (StartEndRequest) started.getSerializableExtra("REQUEST");
        assertEquals(at("03:20"), request.getStart());
        assertEquals(at("04:40"), request.getEnd());
        // a recreated list view shows each trip once
        Fragment trips = a.getSupportFragmentManager().findFragmentById(R.id.container);
        // Detaching and attaching rebuilds the fragment's view. The item count must still equal
        // the trip list size, so a rebuild must not append the trips again.
        a.getSupportFragmentManager().beginTransaction().detach(trips).commitNow();
        a.getSupportFragmentManager().beginTransaction().attach(trips).commitNow();
        assertEquals(a.getTripReports().size(), ((RecyclerView) a.findViewById(R.id.recyclerview)).getAdapter().getItemCount());

        // Keeps only hours 0 to 3. The chart is still expected to have 24 bars, with the missing
        // hours drawn as zero.
        a.getHourlyReports().subList(4, 24).clear();
        a.findViewById(R.id.chart).performClick();
        TestHost.idle();
        List<BarEntry> bars = ((BarChart) a.findViewById(R.id.bar_chart)).getData().getDataSets().get(0).getEntries();
        assertEquals(24, bars.size());
        // Bar X values are one-based: index 3 is hour 4 with the 2.25 km seen in the hourly row,
        // and index 4 is hour 5 with 0.
        assertEquals(4, bars.get(3).getX(), 0);
        assertEquals(2.25, bars.get(3).getY(), 1e-6);
        assertEquals(5, bars.get(4).getX(), 0);
        assertEquals(0, bars.get(4).getY(), 0);
    }

    @Test
    public void pickedDayWestOfUtc() {
        // In a zone behind UTC, the picked day must still read as 14 Dec, not the day before.
        TimeZone.setDefault(TimeZone.getTimeZone("America/New_York"));
        // Noon UTC on 10 Dec is also 10 Dec in New York, so the first subtitle is known in
        // advance.
        DailyReportActivity a = open(new Intent().putExtra("DATE", Date.from(Instant.parse("2026-12-10T12:00:00Z"))));
        TestHost.waitFor(() -> text(a, R.id.sub_title).endsWith("10-Dec-2026"));
        pick(a, "12/14/2026");
        // Waits only for the change, then asserts the exact text, so a wrong day fails the assert
        // rather than timing out.
        TestHost.waitFor(() -> !text(a, R.id.sub_title).endsWith("10-Dec-2026"));
        assertEquals("Report on Date 14-Dec-2026", text(a, R.id.sub_title));
    }

    @Test
    public void failedTokenRefreshShowsMessageAndEmptyTabs() throws Exception {
        // Revoked before the screen opens, so its first load fails on the token.
        TestHost.revokeSession();
        DailyReportActivity a = open(new Intent().putExtra("DATE", DAY));
        // A progress dialog that exists but is no longer showing marks the end of the failed load.
        TestHost.waitFor(() -> a.mProgressDialog != null && !a.mProgressDialog.isShowing());
        assertEquals(a.getString(R.string.invalid_token_message),
                ((TextView) ShadowDialog.getLatestDialog().findViewById(android.R.id.message)).getText().toString());
        // After the failure both tabs must show empty lists.
        for (int tab : new int[]{R.id.trip_report, R.id.hourly_report}) {
            a.findViewById(tab).performClick();
            TestHost.idle();
            assertEquals(0, ((RecyclerView) a.findViewById(R.id.recyclerview)).getAdapter().getItemCount());
        }
    }

    @Test
    public void unsetMileageAndInvalidToken() {
        // A mileage of 0 counts as unset; the fuel field must then show the set_mileage text
        // instead of litres.
        device.setMileage(0);
        DailyReportActivity a = open(new Intent().putExtra("DATE", DAY));
        TestHost.waitFor(() -> text(a, R.id.fuel).length() > 0);
        assertEquals(a.getString(R.string.set_mileage), text(a, R.id.fuel));

        // Switches to another account. The screen opened next is expected to reject it with the
        // invalid-token dialog.
        FirebaseAuth.getInstance().signInWithEmailAndPassword("new@example.com", "secret3");
        TestHost.idle();
        open(new Intent().putExtra("DATE", DAY));
        TestHost.waitFor(() -> ShadowDialog.getLatestDialog() instanceof AlertDialog);
        assertEquals(a.getString(R.string.invalid_token_message),
                ((TextView) ShadowDialog.getLatestDialog().findViewById(android.R.id.message)).getText().toString());
    }
}

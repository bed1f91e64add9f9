package com.dratalor.sultantracker;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.SearchView;
import androidx.recyclerview.widget.RecyclerView;

import com.dratalor.sultantracker.models.Device;
import com.dratalor.sultantracker.ui.daily_report.DailyReportActivity;
import com.dratalor.sultantracker.ui.map.MapActivity;
import com.dratalor.sultantracker.ui.monthly_report.MonthlyReportActivity;
import com.dratalor.sultantracker.ui.search_user.SearchUserActivity;
import com.dratalor.sultantracker.ui.shared_users.SharedUsersActivity;
import com.dratalor.sultantracker.ui.shared_vehicle.SharedVehicleActivity;
import com.google.gson.Gson;
import com.google.gson.JsonArray;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class ShareTest {

    private Activity activity;

    @Before
    public void setUp() throws Exception {
        TestHost.setUp();
    }

    private void open(Class<? extends Activity> screen, String device) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), screen);
        if (device != null) intent.putExtra("DEVICE", new Gson().fromJson(
                TestHost.server.data().getAsJsonObject("devices").get(device), Device.class));
        activity = Robolectric.buildActivity(screen, intent).setup().get();
    }

    private RecyclerView list() {
        return activity.findViewById(R.id.recyclerview);
    }

    private String rows() {
        TestHost.idle();
        return TestHost.texts(list());
    }

    private void search(String query) {
        ((SearchView) activity.findViewById(R.id.search_view)).setQuery(query, false);
    }

    private void click(int row, int id) {
        list().getChildAt(row).findViewById(id).performClick();
        TestHost.idle();
    }

    private static String dialog() {
        return TestHost.texts(ShadowDialog.getLatestDialog().getWindow().getDecorView());
    }

    private static void confirm() {
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
    }

    private static JsonArray shares() {
        return TestHost.server.data().getAsJsonArray("shares");
    }

    @Test
    public void sharesVehicleWithFoundUser() {
        TestHost.signIn("owner@example.com", "secret1");
        open(SearchUserActivity.class, "dev1");
        search("f");
        TestHost.waitFor(() -> rows().equals("Rahim Uddin\n01811000000\nShare\n"));
        search("fx");
        assertEquals("", rows());
        search("fri");
        assertEquals("Rahim Uddin\n01811000000\nShare\n", rows());
        click(0, R.id.share);
        TestHost.waitFor(() -> dialog().contains("Shared vehicle Successfully!!"));
        assertEquals("{\"device\":\"dev1\",\"user\":\"u2\"}", shares().get(1).toString().replaceAll("\"_id\":\"[^\"]*\",", ""));
        click(0, R.id.share);
        TestHost.waitFor(() -> dialog().contains("Already Shared this Vehicle to this User!!"));
        assertEquals(2, shares().size());
    }

    @Test
    public void listsFiltersAndDeletesSharedUsers() {
        TestHost.signIn("friend@example.com", "secret2");
        open(SharedUsersActivity.class, "dev3");
        TestHost.waitFor(() -> rows().equals("Demo Owner\n01711000000\nDelete\n"));
        search("example");
        assertEquals("", rows());
        search("OwN");
        assertEquals("Demo Owner\n01711000000\nDelete\n", rows());
        click(0, R.id.share);
        assertTrue(dialog().contains("Stop sharing this vehicle with this user?"));
        confirm();
        TestHost.waitFor(() -> list().getAdapter().getItemCount() == 0);
        assertEquals(0, shares().size());
        search("");
        assertEquals(0, list().getAdapter().getItemCount());
    }

    private void menu(int item) {
        click(0, R.id.menu);
        ListView menu = (ListView) shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
        menu.performItemClick(null, item, item);
        TestHost.idle();
    }

    @Test
    public void listsFiltersOpensAndDeletesSharedVehicles() {
        TestHost.signIn("owner@example.com", "secret1");
        open(SharedVehicleActivity.class, null);
        TestHost.waitFor(() -> rows().equals("DHAKA-METRO-TA-9012\nTruck\n"));
        search("zz");
        assertEquals("", rows());
        search("salim");
        assertEquals("DHAKA-METRO-TA-9012\nTruck\n", rows());
        Class<?>[] screens = {MapActivity.class, DailyReportActivity.class, MonthlyReportActivity.class};
        for (int i = 0; i < screens.length; i++) {
            menu(i);
            Intent started = TestHost.nextStarted(activity);
            assertEquals(screens[i].getName(), started.getComponent().getClassName());
            assertEquals("dev3", ((Device) started.getSerializableExtra("DEVICE")).getId());
        }
        menu(3);
        assertTrue(dialog().contains("Remove this shared vehicle from your list?"));
        confirm();
        TestHost.waitFor(() -> list().getAdapter().getItemCount() == 0);
        assertEquals(0, shares().size());
        search("");
        assertEquals(0, list().getAdapter().getItemCount());
    }
}

/*
 * Exercises vehicle sharing against the server data: finding a user and sharing a device with
 * them, listing and deleting the users a device is shared with, listing, opening and removing the
 * vehicles shared with the signed-in user, and how each screen reacts to a revoked session. The
 * helpers act on the screen held in activity: they read the rows of R.id.recyclerview as visible
 * text, type into the SearchView, tap views inside a row, and read or confirm the latest dialog.
 * Shares are checked in the server's shares array, so creation and deletion are verified where
 * they are stored and not only on screen.
 */
package com.dratalor.sultantracker;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.SearchView;
import androidx.recyclerview.widget.RecyclerView;

import com.dratalor.sultantracker.api.ApiClient;
import com.dratalor.sultantracker.api.ServiceGenerator;
import com.dratalor.sultantracker.models.Device;
import com.dratalor.sultantracker.models.SharedDevice;
import com.dratalor.sultantracker.ui.daily_report.DailyReportActivity;
import com.dratalor.sultantracker.ui.map.MapActivity;
import com.dratalor.sultantracker.ui.monthly_report.MonthlyReportActivity;
import com.dratalor.sultantracker.ui.search_user.SearchUserActivity;
import com.dratalor.sultantracker.ui.shared_users.SharedUsersActivity;
import com.dratalor.sultantracker.ui.shared_vehicle.SharedVehicleActivity;
import com.dratalor.sultantracker.ui.shared_vehicle.SharedVehicleAdapter;
import com.dratalor.sultantracker.utils.BaseActivity;
import com.google.gson.Gson;
import com.google.gson.JsonArray;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.util.Collections;
import java.util.HashMap;
import java.util.concurrent.TimeUnit;

import javax.imageio.ImageIO;

import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.RequestBody;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class ShareTest {

    /**
     * The screen every helper works on; tests reassign it to go back to a screen opened earlier.
     */
    private Activity activity;

    @Before
    public void setUp() throws Exception {
        TestHost.setUp();
    }

    private void open(Class<? extends Activity> screen, String device) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), screen);
        // When a key is given, the matching device from the server data is passed as the DEVICE
        // extra.
        if (device != null) intent.putExtra("DEVICE", new Gson().fromJson(
                TestHost.server.data().getAsJsonObject("devices").get(device), Device.class));
        activity = Robolectric.buildActivity(screen, intent).setup().get();
    }

    private RecyclerView list() {
        return activity.findViewById(R.id.recyclerview);
    }

    private String rows() {
        // Idling first lets the last filter or adapter change reach the layout before the rows are
        // read.
        TestHost.idle();
        return TestHost.texts(list());
    }

    private void search(String query) {
        ((SearchView) activity.findViewById(R.id.search_view)).setQuery(query, false);
    }

    private void click(int row, int id) {
        // row is an index into the laid-out children, not an adapter position.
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
        // "f" finds one user; "fx" below matches nothing, and "fri" narrows back to the same
        // single row.
        TestHost.waitFor(() -> rows().equals("Rahim Uddin\n01811000000\nShare\n"));
        search("fx");
        assertEquals("", rows());
        search("fri");
        assertEquals("Rahim Uddin\n01811000000\nShare\n", rows());
        click(0, R.id.share);
        TestHost.waitFor(() -> dialog().contains("Shared vehicle Successfully!!"));
        // The new share is appended after the one already in the data; its generated _id is
        // stripped out so only device and user are compared.
        assertEquals("{\"device\":\"dev1\",\"user\":\"u2\"}", shares().get(1).toString().replaceAll("\"_id\":\"[^\"]*\",", ""));
        click(0, R.id.share);
        // A second share of the same pair shows a message and adds no entry, so the count stays at
        // 2.
        TestHost.waitFor(() -> dialog().contains("Already Shared this Vehicle to this User!!"));
        assertEquals(2, shares().size());
    }

    @Test
    public void listsFiltersAndDeletesSharedUsers() {
        // Signed in as the second account, whose user list for dev3 shows the owner.
        TestHost.signIn("friend@example.com", "secret2");
        open(SharedUsersActivity.class, "dev3");
        TestHost.waitFor(() -> rows().equals("Demo Owner\n01711000000\nDelete\n"));
        // "example" shows no rows, while "OwN" still finds the owner, so matching ignores case.
        search("example");
        assertEquals("", rows());
        search("OwN");
        assertEquals("Demo Owner\n01711000000\nDelete\n", rows());
        click(0, R.id.share);
        assertTrue(dialog().contains("Stop sharing this vehicle with this user?"));
        // The row view is kept so it can be tapped again after the list has emptied.
        View row = list().getChildAt(0);
        confirm();
        TestHost.waitFor(() -> list().getAdapter().getItemCount() == 0);
        assertEquals(0, shares().size());
        // A tap on the stale row must not fail, and clearing the search must not bring the deleted
        // user back.
        row.findViewById(R.id.share).performClick();
        search("");
        assertEquals(0, list().getAdapter().getItemCount());
    }

    private void menu(int item) {
        click(0, R.id.menu);
        // The row menu opens as a popup window whose content is a ListView; items 0 to 2 open
        // screens and item 3 removes the vehicle.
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
        // "salim" appears nowhere in the row text yet still matches, so the search covers fields
        // that the row does not show.
        search("salim");
        assertEquals("DHAKA-METRO-TA-9012\nTruck\n", rows());
        Class<?>[] screens = {MapActivity.class, DailyReportActivity.class, MonthlyReportActivity.class};
        for (int i = 0; i < screens.length; i++) {
            menu(i);
            Intent started = TestHost.nextStarted(activity);
            assertEquals(screens[i].getName(), started.getComponent().getClassName());
            // Each screen receives the shared device dev3 as its DEVICE extra.
            assertEquals("dev3", ((Device) started.getSerializableExtra("DEVICE")).getId());
        }
        menu(3);
        assertTrue(dialog().contains("Remove this shared vehicle from your list?"));
        confirm();
        TestHost.waitFor(() -> list().getAdapter().getItemCount() == 0);
        assertEquals(0, shares().size());
        // Clearing the search must not restore the removed vehicle.
        search("");
        assertEquals(0, list().getAdapter().getItemCount());
    }

    private int photo() {
        Drawable photo = ((ImageView) list().getChildAt(0).findViewById(R.id.image)).getDrawable();
        // 0 means no drawable was set; -1 from the shadow means a drawable not made from a
        // resource, which here is a decoded photo.
        return photo == null ? 0 : shadowOf(photo).getCreatedFromResId();
    }

    @Test
    public void laterResultsJoinTheSearchAndRowsDropAnOldPhoto() throws Exception {
        TestHost.signIn("owner@example.com", "secret1");
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        // An 8 by 8 PNG is uploaded as u2's photo through the API, so that user's row has an image
        // to load.
        ImageIO.write(new BufferedImage(8, 8, BufferedImage.TYPE_INT_RGB), "png", png);
        ServiceGenerator.createService(ApiClient.class).updateProfile("Bearer id-token:u2", "u2", MultipartBody.Part.createFormData("image", "p.png",
                RequestBody.create(MediaType.parse("image/png"), png.toByteArray())), new HashMap<>()).execute();
        open(SearchUserActivity.class, "dev1");
        search("f");
        // Picasso hands decoded photos over after a delay, so the clock has to move.
        TestHost.waitFor(() -> {
            ShadowLooper.idleMainLooper(300, TimeUnit.MILLISECONDS);
            return rows().startsWith("Rahim") && photo() == -1;
        });
        // Switching to a query that lists the owner must leave the reused row showing the
        // placeholder resource, not the photo from the previous result.
        search("fx");
        search("o");
        String owner = "Demo Owner\n01711000000\nShare\n";
        TestHost.waitFor(() -> rows().equals(owner));
        assertEquals(android.R.drawable.ic_menu_myplaces, photo());
        // Results from the later "o" query stay when the query is narrowed to "ow".
        search("ow");
        assertEquals(owner, rows());
    }

    @Test
    public void vehicleSearchKeepsLateLoadsAndSurvivesHiddenAndUnnumberedVehicles() {
        TestHost.signIn("owner@example.com", "secret1");
        open(SharedVehicleActivity.class, null);
        search("zz");
        // The first load ends while "zz" is filtering it out; clearing the search afterwards must
        // still show the loaded vehicle.
        TestHost.waitFor(() -> !((BaseActivity) activity).mProgressDialog.isShowing());
        search("");
        assertEquals("DHAKA-METRO-TA-9012\nTruck\n", rows());
        ((SharedVehicleAdapter) list().getAdapter()).addDevices(Collections.singletonList(
                new Gson().fromJson("{\"device\":{\"id\":\"dev9\"}}", SharedDevice.class)));
        search("dev9");
        assertEquals(1, list().getAdapter().getItemCount());
        search("");
        // After row 0 is removed, the wait lets any reload finish; clearing the search must then
        // leave exactly one row.
        menu(3);
        confirm();
        search("dev9");
        TestHost.waitFor(() -> !((BaseActivity) activity).mProgressDialog.isShowing());
        search("");
        assertEquals(1, list().getAdapter().getItemCount());
    }

    /**
     * Waits for the message and also requires that the progress dialog has been closed.
     */
    private void expired(String message) {
        TestHost.waitFor(() -> dialog().contains(message));
        assertFalse(((BaseActivity) activity).mProgressDialog.isShowing());
    }

    @Test
    public void revokedSessionShowsMessageOnSharingScreens() throws Exception {
        TestHost.signIn("owner@example.com", "secret1");
        open(SearchUserActivity.class, "dev1");
        search("f");
        TestHost.waitFor(() -> list().getAdapter().getItemCount() == 1);
        // Each screen is kept once its list has loaded, so actions can be taken on it after the
        // session is revoked.
        Activity searchScreen = activity;
        open(SharedUsersActivity.class, "dev3");
        TestHost.waitFor(() -> list().getAdapter().getItemCount() == 1);
        Activity usersScreen = activity;
        open(SharedVehicleActivity.class, null);
        TestHost.waitFor(() -> list().getAdapter().getItemCount() == 1);
        TestHost.revokeSession();
        String session = "Your session has expired. Please sign in again.";
        // Removing a vehicle, reloading both list screens and deleting a user all show the session
        // message, while sharing and searching on the search screen show "Invalid Auth Token!!".
        menu(3);
        confirm();
        expired(session);
        open(SharedVehicleActivity.class, null);
        expired(session);
        open(SharedUsersActivity.class, "dev3");
        expired(session);
        activity = usersScreen;
        click(0, R.id.share);
        confirm();
        expired(session);
        activity = searchScreen;
        click(0, R.id.share);
        expired("Invalid Auth Token!!");
        search("o");
        expired("Invalid Auth Token!!");
    }
}

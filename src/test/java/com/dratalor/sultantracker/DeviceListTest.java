/*
 * Tests the main screen's vehicle list against the Realtime Database. It checks which devices the
 * signed-in user sees, how live changes update the rows, and how search filters while keeping
 * changes made during a query. It also checks that startup stores the messaging token on the
 * server and in preferences. setUp signs in and builds MainActivity before each test, and rows
 * flattens the list's texts into one string for contains checks.
 */
package com.dratalor.sultantracker;

import androidx.appcompat.widget.SearchView;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.dratalor.sultantracker.ui.main.MainActivity;
import com.dratalor.sultantracker.utils.UserPreference;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.iid.FirebaseInstanceId;
import com.google.gson.JsonPrimitive;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/**
 * The h2000dp qualifier gives a tall screen so every row is laid out and rows sees them all.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "h2000dp")
public class DeviceListTest {

    private MainActivity main;

    @Before
    public void setUp() throws Exception {
        TestHost.setUp();
        TestHost.signIn("owner@example.com", "secret1");
        main = Robolectric.buildActivity(MainActivity.class).setup().get();
        TestHost.idle();
    }

    private String rows() {
        return TestHost.texts(main.findViewById(R.id.recyclerview));
    }

    @Test
    public void listFollowsTheUsersDevices() {
        RecyclerView list = main.findViewById(R.id.recyclerview);
        // Two seeded devices are the user's; TA-9012 is seeded but must not be listed.
        assertEquals(2, list.getAdapter().getItemCount());
        assertTrue(rows().contains("DHAKA-METRO-GA-1234"));
        assertTrue(rows().contains("DHAKA-METRO-CHA-5678"));
        assertFalse(rows().contains("DHAKA-METRO-TA-9012"));

        DatabaseReference devices = FirebaseDatabase.getInstance().getReference("devices");
        Map<String, Object> geo = new HashMap<>();
        geo.put("lat", 23.8);
        geo.put("lng", 90.42);
        geo.put("speed", 57);
        geo.put("acc", "ON");
        // Three live changes. dev1's geo is replaced, so speed 57 must show as 57 km/h. dev2 is
        // removed, so the count drops to 1. A change to dev3 must not bring in a device the list
        // did not show.
        devices.child("dev1/geo").setValue(geo);
        devices.child("dev2").removeValue();
        devices.child("dev3/geo/speed").setValue(40);
        TestHost.idle();
        assertEquals(1, list.getAdapter().getItemCount());
        assertTrue(rows().contains("57 km/h"));
        assertFalse(rows().contains("DHAKA-METRO-CHA-5678"));
        assertFalse(rows().contains("DHAKA-METRO-TA-9012"));
    }

    @Test
    public void searchNarrowsTheList() {
        // the list's view is rebuilt while the fragment lives on
        Fragment tab = main.getSupportFragmentManager().findFragmentById(R.id.container);
        main.getSupportFragmentManager().beginTransaction().detach(tab).commitNow();
        main.getSupportFragmentManager().beginTransaction().attach(tab).commitNow();
        TestHost.idle();
        SearchView search = main.findViewById(R.id.search_view);
        // Matches part of a registration number; the "karim" query below matches dev1 by its
        // driver name instead.
        search.setQuery("CHA-", false);
        TestHost.waitFor(() -> !rows().contains("GA-1234"));
        assertTrue(rows().contains("DHAKA-METRO-CHA-5678"));
        search.setQuery("karim", false);
        TestHost.waitFor(() -> rows().contains("GA-1234") && !rows().contains("CHA-5678"));
        // A live change to a filtered-out device must not bring it back while the query is on.
        FirebaseDatabase.getInstance().getReference("devices").child("dev2/geo/speed").setValue(33);
        TestHost.idle();
        assertTrue(rows().contains("GA-1234") && !rows().contains("CHA-5678"));
        search.setQuery("", false);
        TestHost.waitFor(() -> rows().contains("GA-1234") && rows().contains("CHA-5678"));

        // changes while a search is on stay when it is cleared; a vehicle without a number is searched by id
        search.setQuery("karim", false);
        TestHost.waitFor(() -> !rows().contains("CHA-5678"));
        Map<String, Object> dev4 = new HashMap<>();
        dev4.put("id", "dev4");
        dev4.put("uid", "u1");
        dev4.put("geo", Collections.singletonMap("acc", "OFF"));
        // dev4 has no registration number, and dev2 is removed while the query hides it.
        FirebaseDatabase.getInstance().getReference("devices/dev4").setValue(dev4);
        FirebaseDatabase.getInstance().getReference("devices/dev2").removeValue();
        TestHost.idle();
        search.setQuery("", false);
        RecyclerView list = main.findViewById(R.id.recyclerview);
        // The count of 2 is dev1 plus dev4. The device added under the query shows, and the
        // removed one stays gone once the query clears.
        TestHost.waitFor(() -> list.getAdapter().getItemCount() == 2 && rows().contains("GA-1234") && !rows().contains("CHA-5678"));
        search.setQuery("dev4", false);
        TestHost.waitFor(() -> list.getAdapter().getItemCount() == 1 && !rows().contains("GA-1234"));
    }

    @Test
    public void startSendsTheMessagingToken() {
        String token = FirebaseInstanceId.getInstance().getInstanceId().getResult().getToken();
        // Waits until the server's users/u1 record holds the token, then checks that the user
        // preference stored the same value.
        TestHost.waitFor(() -> new JsonPrimitive(token).equals(
                TestHost.server.data().getAsJsonObject("users").getAsJsonObject("u1").get("token")));
        assertEquals(token, UserPreference.getInstance(main).getUser().getToken());
    }
}

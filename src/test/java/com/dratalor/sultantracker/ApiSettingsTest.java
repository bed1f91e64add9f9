/*
 * Checks that each HTTP status the share call can get shows its own message in a dialog. The test
 * opens user search for seeded dev1 and types a query so the result list fills. It then replaces
 * the test server with a local HttpServer on the same port. The loop sets that server's reply code
 * before each tap on the first row's share button.
 */
package com.dratalor.sultantracker;

import android.content.Intent;

import androidx.appcompat.widget.SearchView;
import androidx.recyclerview.widget.RecyclerView;

import com.dratalor.sultantracker.models.Device;
import com.dratalor.sultantracker.ui.search_user.SearchUserActivity;
import com.google.gson.Gson;
import com.sun.net.httpserver.HttpServer;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.net.InetSocketAddress;

@RunWith(RobolectricTestRunner.class)
public class ApiSettingsTest {

    @Before
    public void setUp() throws Exception {
        TestHost.setUp();
        TestHost.signIn("owner@example.com", "secret1");
    }

    @Test
    public void shareErrorCodesReachTheirMessages() throws Exception {
        Device device = new Gson().fromJson(TestHost.server.data().getAsJsonObject("devices").get("dev1"), Device.class);
        SearchUserActivity activity = Robolectric.buildActivity(SearchUserActivity.class,
                new Intent().putExtra("DEVICE", device)).setup().get();
        ((SearchView) activity.findViewById(R.id.search_view)).setQuery("f", false);
        RecyclerView users = activity.findViewById(R.id.recyclerview);
        // The share button exists only once the search has returned at least one row;
        // getChildAt(0) below depends on this.
        TestHost.waitFor(() -> users.getChildCount() > 0);

        // the stand-in answers 402 only to a call without a token, which the app never makes: a server
        // on its port answers the given codes instead
        int port = TestHost.server.port();
        TestHost.server.stop();
        HttpServer server = HttpServer.create(new InetSocketAddress("localhost", port), 0);
        // A one-element array lets the handler lambda, which may only capture effectively final
        // locals, see the code each loop pass sets.
        int[] code = new int[1];
        server.createContext("/", ex -> {
            // A length of -1 sends no body, so the app gets only the status code to act on.
            ex.sendResponseHeaders(code[0], -1);
            ex.close();
        });
        server.start();
        try {
            // Each pair is a status code and the text the newest dialog must show. For example,
            // 500 must produce the already-shared message.
            String[][] cases = {{"402", "Auth Token Missing!!"}, {"401", "Invalid Auth Token!!"},
                    {"500", "Already Shared this Vehicle to this User!!"}};
            for (String[] c : cases) {
                code[0] = Integer.parseInt(c[0]);
                users.getChildAt(0).findViewById(R.id.share).performClick();
                // This relies on each tap opening a new dialog; a dialog from an earlier pass
                // would not hold the new text.
                TestHost.waitFor(() -> TestHost.texts(ShadowDialog.getLatestDialog().getWindow().getDecorView()).contains(c[1]));
            }
        } finally {
            // Runs even when a wait times out, so the port is freed; a delay of 0 stops the server
            // at once.
            server.stop(0);
        }
    }
}

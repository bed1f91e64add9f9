/*
 * Exercises the command screen for one vehicle. The first two rows are expected to save power
 * commands on the test server, and a failing server or a revoked session must show error dialogs.
 * Rows 2 and 3 must hand an SMS to a compose activity. open rebuilds seeded dev1 with a chosen id,
 * and click taps a row and drains the looper, so each test calls open before click.
 */
package com.dratalor.sultantracker;

import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;

import androidx.recyclerview.widget.RecyclerView;

import com.dratalor.sultantracker.models.Device;
import com.dratalor.sultantracker.ui.command.CommandActivity;
import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import com.sun.net.httpserver.HttpServer;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPackageManager;

import java.net.InetSocketAddress;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class CommandTest {

    private CommandActivity activity;

    @Before
    public void setUp() throws Exception {
        TestHost.setUp();
        TestHost.signIn("owner@example.com", "secret1");
    }

    private void open(String id) {
        JsonObject json = TestHost.server.data().getAsJsonObject("devices").getAsJsonObject("dev1");
        // Only the id changes; dev1's other fields, including the SIM number the SMS is addressed
        // to, stay as seeded.
        json.addProperty("id", id);
        activity = Robolectric.buildActivity(CommandActivity.class,
                new Intent().putExtra("DEVICE", new Gson().fromJson(json, Device.class))).setup().get();
    }

    private void click(int row) {
        ((RecyclerView) activity.findViewById(R.id.recyclerview)).getChildAt(row).performClick();
        TestHost.idle();
    }

    @Test
    public void powerCommandsAreSaved() {
        open("dev1");
        String[] power = {"ON", "OFF"};
        // Row 0 is expected to send ON and row 1 OFF. count is the number of stored commands
        // expected after each tap: 1, then 2.
        for (int row = 0; row < 2; row++) {
            int count = row + 1;
            click(row);
            TestHost.waitFor(() -> TestHost.server.data().getAsJsonArray("commands").size() == count);
            JsonArray commands = TestHost.server.data().getAsJsonArray("commands");
            JsonObject command = commands.get(row).getAsJsonObject();
            // Four stored fields are joined into one string so a single assert shows which one
            // differs. For example, the second pass expects dev1 S20 OFF 01700000000.
            assertEquals("dev1 S20 " + power[row] + " 01700000000", command.get("device_id").getAsString() + " "
                    + command.get("command_type").getAsString() + " " + command.get("power").getAsString() + " "
                    + command.get("center_number").getAsString());
            // Each tap is expected to show two dialogs. The command_send_message dialog is the
            // first of each pair, at index 0 on the first pass and index 2 on the second.
            TestHost.waitFor(() -> ShadowDialog.getShownDialogs().size() == 2 * count);
            assertTrue(TestHost.texts(ShadowDialog.getShownDialogs().get(2 * row).getWindow().getDecorView())
                    .contains(activity.getString(R.string.command_send_message)));
        }
    }

    @Test
    public void failedSaveOrTokenShowsError() throws Exception {
        open("dev1");
        // The failing server must bind the same port the app calls, so the test server is stopped
        // first.
        int port = TestHost.server.port();
        TestHost.server.stop();
        HttpServer failing = HttpServer.create(new InetSocketAddress("localhost", port), 0);
        failing.createContext("/", ex -> {
            // Every path answers 500, so the save fails whatever request the app makes.
            ex.sendResponseHeaders(500, -1);
            ex.close();
        });
        failing.start();
        try {
            click(0);
            TestHost.waitFor(() -> ShadowDialog.getShownDialogs().size() == 1);
        } finally {
            failing.stop(0);
        }
        // By now nothing listens on the port; with the session revoked, the next tap is expected
        // to fail on the token and add the second dialog.
        TestHost.revokeSession();
        click(0);
        TestHost.waitFor(() -> ShadowDialog.getShownDialogs().size() == 2);
        // Dialog 0 must hold the service_stop text and dialog 1 the auth_failed text, in that
        // order.
        for (int i = 0; i < 2; i++) {
            assertTrue(TestHost.texts(ShadowDialog.getShownDialogs().get(i).getWindow().getDecorView())
                    .contains(activity.getString(i == 0 ? R.string.service_stop : R.string.auth_failed)));
        }
    }

    @Test
    public void relayRowsOpenSms() throws Exception {
        // Registers a compose activity that handles SENDTO with the smsto scheme, so the relay
        // rows' intent resolves to something.
        ComponentName sms = new ComponentName("sms.app", "sms.app.Compose");
        ShadowPackageManager pm = shadowOf(RuntimeEnvironment.getApplication().getPackageManager());
        pm.addActivityIfNotPresent(sms);
        IntentFilter filter = new IntentFilter(Intent.ACTION_SENDTO);
        filter.addCategory(Intent.CATEGORY_DEFAULT);
        filter.addDataScheme("smsto");
        pm.addIntentFilterForActivity(sms, filter);
        // Each case is a device id followed by the expected SMS bodies for rows 2 and 3; c[row -
        // 1] picks index 1 for row 2 and index 2 for row 3. The body depends on the id: dev1 gets
        // RELAY text, and the all-digit id gets digit codes.
        String[][] cases = {{"dev1", "RELAY,0#", "RELAY,1#"}, {"0123456789", "9410000", "9400000"}};
        for (String[] c : cases) {
            open(c[0]);
            for (int row = 2; row < 4; row++) {
                click(row);
                Intent intent = TestHost.nextStarted(activity);
                assertEquals(Intent.ACTION_SENDTO + " smsto:01912000001 " + c[row - 1],
                        intent.getAction() + " " + intent.getData() + " " + intent.getStringExtra("sms_body"));
            }
        }
    }
}

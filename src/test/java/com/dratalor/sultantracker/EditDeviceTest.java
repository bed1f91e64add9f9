/*
 * Tests the vehicle edit screen for seeded dev1: the values it shows, the validation errors for
 * name, phone and mileage, the stored result of a valid update, and the dialogs for a rejected
 * update and an expired session. setUp builds the activity from dev1's server data. update fills
 * three fields, taps update, idles, and gathers the errors from the three layouts in name, phone,
 * mileage order.
 */
package com.dratalor.sultantracker;

import android.content.Intent;
import android.widget.EditText;

import com.dratalor.sultantracker.models.Device;
import com.dratalor.sultantracker.ui.editdevice.EditDeviceActivity;
import com.google.android.material.textfield.TextInputLayout;
import com.google.gson.Gson;
import com.google.gson.JsonObject;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class EditDeviceTest {

    private EditDeviceActivity activity;

    @Before
    public void setUp() throws Exception {
        TestHost.setUp();
        TestHost.signIn("owner@example.com", "secret1");
        JsonObject dev1 = TestHost.server.data().getAsJsonObject("devices").getAsJsonObject("dev1");
        activity = Robolectric.buildActivity(EditDeviceActivity.class,
                new Intent().putExtra("DEVICE", new Gson().fromJson(dev1, Device.class))).setup().get();
    }

    private EditText field(int id) {
        return activity.findViewById(id);
    }

    /** Types the values into name, phone and mileage, taps update and returns the field errors shown. */
    private String update(String name, String phone, String mileage) {
        field(R.id.et_driver_name).setText(name);
        field(R.id.et_driver_phone).setText(phone);
        field(R.id.et_mileage).setText(mileage);
        activity.findViewById(R.id.btn_update).performClick();
        TestHost.idle();
        // Errors are joined without separators, so an empty result means no field shows an error.
        StringBuilder errors = new StringBuilder();
        for (int id : new int[]{R.id.ti_driver_name, R.id.ti_driver_phone, R.id.ti_mileage}) {
            CharSequence error = ((TextInputLayout) activity.findViewById(id)).getError();
            // A null error means the layout currently shows no error.
            if (error != null) errors.append(error);
        }
        return errors.toString();
    }

    @Test
    public void showsDeviceAndStoresValidEdits() {
        StringBuilder shown = new StringBuilder();
        for (int id : new int[]{R.id.et_id, R.id.et_driver_name, R.id.et_driver_phone, R.id.et_device_sim_number,
                R.id.et_registration_number, R.id.et_mileage, R.id.et_congestion_consumption}) {
            shown.append(field(id).getText()).append(',');
        }
        // Each value is followed by a comma; mileage and congestion show as decimals, 10.0 and
        // 1.5.
        assertEquals("dev1,Karim Ahmed,01712000001,01912000001,DHAKA-METRO-GA-1234,10.0,1.5,", shown.toString());

        // Each call breaks one field and keeps the other two valid, so exactly one message comes
        // back: empty name, then an unaccepted phone, then mileage 0.
        assertEquals("Empty Field Not Allowed", update("", "01812345678", "12.5"));
        assertEquals("Not a Valid Phone Number", update("Rahim Uddin", "0221234567", "12.5"));
        assertEquals("Mileage Should Greater than 0", update("Rahim Uddin", "01812345678", "0"));
        // A valid update returns no errors and must produce exactly one dialog, the success
        // message.
        assertEquals("", update("Rahim Uddin", "01812345678", "12.5"));
        TestHost.waitFor(() -> !ShadowDialog.getShownDialogs().isEmpty());
        assertEquals(1, ShadowDialog.getShownDialogs().size());
        assertTrue(TestHost.texts(ShadowDialog.getLatestDialog().getWindow().getDecorView())
                .contains("Vehicle Information Updated Successfully"));
        // The server must hold the new name, phone and mileage, while congestion_consumption,
        // which was not edited, keeps 1.5.
        JsonObject stored = TestHost.server.data().getAsJsonObject("devices").getAsJsonObject("dev1");
        assertEquals("Rahim Uddin 01812345678 12.5 1.5", stored.get("driver_name").getAsString() + " "
                + stored.get("driver_phone").getAsString() + " " + stored.get("mileage").getAsDouble() + " "
                + stored.get("congestion_consumption").getAsDouble());
    }

    @Test
    public void rejectedUpdateOrTokenShowsError() throws Exception {
        // An id the server has no device for, so the update is expected to be rejected with a
        // server error.
        JsonObject gone = TestHost.server.data().getAsJsonObject("devices").getAsJsonObject("dev1");
        gone.addProperty("id", "gone");
        activity = Robolectric.buildActivity(EditDeviceActivity.class,
                new Intent().putExtra("DEVICE", new Gson().fromJson(gone, Device.class))).setup().get();
        update("Rahim Uddin", "01812345678", "12.5");
        TestHost.waitFor(() -> ShadowDialog.getShownDialogs().size() == 1);
        // With the session revoked, the same valid update must now end in the session-expired
        // dialog.
        TestHost.revokeSession();
        update("Rahim Uddin", "01812345678", "12.5");
        TestHost.waitFor(() -> ShadowDialog.getShownDialogs().size() == 2);
        // Dialogs are checked in order: the server error first, the expired session last.
        assertTrue(TestHost.texts(ShadowDialog.getShownDialogs().get(0).getWindow().getDecorView())
                .contains("Server Error Please Try Again Later"));
        assertTrue(TestHost.texts(ShadowDialog.getLatestDialog().getWindow().getDecorView())
                .contains("Your session has expired."));
    }
}

/*
 * Covers the profile screen for the signed-in owner. It checks the fields shown, picking and
 * cropping a photo, and saving edits to both the server and the local cache. It also checks the
 * error dialog when the token cannot be refreshed and the per-field validation messages. setUp
 * opens the screen and idles so the profile has loaded before each test. stored() reads the
 * owner's record on the test server, so saves are checked where they land.
 */
package com.dratalor.sultantracker;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.widget.EditText;
import android.widget.ImageView;

import com.dratalor.sultantracker.models.User;
import com.dratalor.sultantracker.ui.profile.ProfileActivity;
import com.dratalor.sultantracker.utils.UserPreference;
import com.google.android.material.textfield.TextInputLayout;
import com.google.gson.JsonObject;
import com.theartofdev.edmodo.cropper.CropImageActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import java.awt.image.BufferedImage;
import java.io.File;
import java.net.URL;

import javax.imageio.ImageIO;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class ProfileTest {

    private ProfileActivity activity;

    @Before
    public void setUp() throws Exception {
        TestHost.setUp();
        TestHost.signIn("owner@example.com", "secret1");
        activity = Robolectric.buildActivity(ProfileActivity.class).setup().get();
        TestHost.idle();
    }

    private void type(int id, String text) {
        ((EditText) activity.findViewById(id)).setText(text);
    }

    private CharSequence error(int id) {
        return ((TextInputLayout) activity.findViewById(id)).getError();
    }

    private JsonObject stored() {
        // Reads the owner's record, which the test data keys as u1.
        return TestHost.server.data().getAsJsonObject("users").getAsJsonObject("u1");
    }

    @Test
    public void updatesProfileWithCroppedPhoto() throws Exception {
        String shown = TestHost.texts(activity.findViewById(android.R.id.content));
        // Name, email, name again, contact and organization must lead the screen's texts in this
        // order.
        assertTrue(shown.startsWith("Demo Owner\nowner@example.com\nDemo Owner\n01711000000\nDemo Transport Ltd\n"));

        activity.findViewById(R.id.camera).performClick();
        // The camera button starts the cropper for a result; building CropImageActivity from that
        // same intent lets the test play the cropper's part.
        ShadowActivity.IntentForResult crop = shadowOf(activity).getNextStartedActivityForResult();
        CropImageActivity cropper = Robolectric.buildActivity(CropImageActivity.class, crop.intent).setup().get();
        Intent pick = TestHost.nextStarted(cropper);
        assertEquals(Intent.ACTION_GET_CONTENT, pick.getAction());
        File photo = new File(activity.getCacheDir(), "photo.png");
        // ImageIO writes a real 300 by 200 PNG on the test JVM for the picker to return.
        ImageIO.write(new BufferedImage(300, 200, BufferedImage.TYPE_INT_RGB), "png", photo);
        shadowOf(cropper).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(photo)));
        assertTrue(cropper.isFinishing());
        Intent cropped = shadowOf(cropper).getResultIntent();
        Bitmap square = BitmapFactory.decodeFile(cropped.getData().getPath());
        // The cropper must return a square whose side is the shorter edge, 200.
        assertEquals(200, square.getWidth());
        assertEquals(200, square.getHeight());
        // The cropper's own result code and intent are handed back to the profile under its
        // original request.
        shadowOf(activity).receiveResult(crop.intent, shadowOf(cropper).getResultCode(), cropped);
        Bitmap image = ((BitmapDrawable) ((ImageView) activity.findViewById(R.id.image)).getDrawable()).getBitmap();
        // Robolectric's bitmap shadow records where the bitmap was decoded from, which ties the
        // displayed image to the cropped file.
        assertTrue(shadowOf(image).getDescription().contains(cropped.getData().toString()));

        // The surrounding spaces must be trimmed before saving, and a contact with the +880 prefix
        // must pass validation.
        type(R.id.et_name, " New Name ");
        type(R.id.et_contact, "+8801911222333");
        activity.findViewById(R.id.btn_update).performClick();
        TestHost.waitFor(() -> TestHost.texts(ShadowDialog.getLatestDialog().getWindow().getDecorView())
                .contains("Your profile was updated."));
        assertEquals("New Name", stored().get("name").getAsString());
        assertEquals("+8801911222333", stored().get("contact").getAsString());
        String url = stored().get("image").getAsString();
        // Downloading the saved URL and finding 200 by 200 shows that the cropped photo, not the
        // original, was uploaded.
        BufferedImage sent = ImageIO.read(new URL(url));
        assertEquals(200, sent.getWidth());
        assertEquals(200, sent.getHeight());
        // The locally cached user must match the server after the update.
        User user = UserPreference.getInstance(activity).getUser();
        assertEquals("New Name", user.getName());
        assertEquals(url, user.getImage());
    }

    @Test
    public void failedTokenRefreshShowsError() throws Exception {
        TestHost.revokeSession();
        activity.findViewById(R.id.btn_update).performClick();
        TestHost.waitFor(() -> TestHost.texts(ShadowDialog.getLatestDialog().getWindow().getDecorView())
                .contains(activity.getString(R.string.invalid_token_message)));
        // The progress dialog must be hidden once the refresh fails.
        assertFalse(activity.mProgressDialog.isShowing());
    }

    @Test
    public void invalidFieldsShowErrors() {
        // A name of only a space counts as empty, so input is trimmed before the check.
        type(R.id.et_name, " ");
        activity.findViewById(R.id.btn_update).performClick();
        assertEquals("Empty Field Not Allowed", error(R.id.ti_name));
        type(R.id.et_name, "Owner");
        type(R.id.et_contact, "02711000000");
        activity.findViewById(R.id.btn_update).performClick();
        // Fixing a field clears its error, and each click reports only the first invalid field.
        assertNull(error(R.id.ti_name));
        assertEquals("Not a Valid Phone Number", error(R.id.ti_contact));
        type(R.id.et_contact, "01711000000");
        type(R.id.et_organization_name, "");
        activity.findViewById(R.id.btn_update).performClick();
        assertEquals("Empty Field Not Allowed", error(R.id.ti_organization_name));
        type(R.id.et_organization_name, "Org");
        type(R.id.et_address, "");
        activity.findViewById(R.id.btn_update).performClick();
        assertEquals("Empty Field Not Allowed", error(R.id.ti_address));
        // No dialog ever appears, since every click in this test fails validation.
        assertNull(ShadowDialog.getLatestDialog());
    }
}

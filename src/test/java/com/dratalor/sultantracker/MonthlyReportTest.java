/*
 * Checks the monthly report screen for dev1. It covers stepping between months, the per-day rows
 * and totals, opening a day's report and saving the month as a PDF in Downloads. It also covers
 * the dialogs shown when the session token is unknown or cannot be refreshed. Months are tracked
 * in the shown field as year * 12 + month. stepTo clicks prev or next one month at a time and
 * waits for the title to change before the next click, so loads never overlap.
 */
package com.dratalor.sultantracker;

import android.content.Intent;
import android.os.Environment;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.dratalor.sultantracker.models.Device;
import com.dratalor.sultantracker.ui.daily_report.DailyReportActivity;
import com.dratalor.sultantracker.ui.monthly_report.MonthlyReportActivity;
import com.dratalor.sultantracker.utils.MyUtil;
import com.google.firebase.auth.FirebaseAuth;
import com.google.gson.Gson;

import org.apache.pdfbox.pdmodel.PDDocument;
import org.apache.pdfbox.text.PDFTextStripper;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.util.Calendar;
import java.util.Date;
import java.util.TimeZone;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class MonthlyReportTest {

    /**
     * 2026 * 12 + 11 = 24323; dividing by 12 gives back the year, and the remainder gives the
     * zero-based Calendar month.
     */
    private static final int DEC_2026 = 2026 * 12 + Calendar.DECEMBER;
    private MonthlyReportActivity activity;
    /**
     * Month the screen is taken to display, in the same year * 12 + month form; set from the
     * current date once the screen has loaded.
     */
    private int shown;

    @Before
    public void setUp() throws Exception {
        // Forces UTC so the current month and the formatted day do not depend on the machine's
        // time zone.
        TimeZone.setDefault(TimeZone.getTimeZone("UTC"));
        TestHost.setUp();
    }

    private void open() {
        Device device = new Gson().fromJson(TestHost.server.data().getAsJsonObject("devices").get("dev1"), Device.class);
        activity = Robolectric.buildActivity(MonthlyReportActivity.class, new Intent().putExtra("DEVICE", device)).setup().get();
    }

    private String text(int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    private String dialogText() {
        return TestHost.texts(ShadowDialog.getLatestDialog().getWindow().getDecorView());
    }

    /** Steps with prev/next to a month counted as year * 12 + month, waiting for each answer. */
    private void stepTo(int month) {
        while (shown != month) {
            int id = shown < month ? R.id.next : R.id.prev;
            // shown is advanced before the click so the expected title is known beforehand;
            // stepping from 24323 to 24324 yields year 2027 and month 0.
            shown += shown < month ? 1 : -1;
            String title = MyUtil.getMonthYear(shown / 12, shown % 12);
            activity.findViewById(id).performClick();
            TestHost.waitFor(() -> text(R.id.month).equals(title));
        }
    }

    @Test
    public void monthRowsTotalsDayAndPdf() throws Exception {
        TestHost.signIn("owner@example.com", "secret1");
        open();
        // Waiting for a first title ensures the screen has shown its starting month before shown
        // is set to the current month.
        TestHost.waitFor(() -> text(R.id.month).length() > 0);
        Calendar now = Calendar.getInstance();
        shown = now.get(Calendar.YEAR) * 12 + now.get(Calendar.MONTH);
        // into December 2026 forward across a year boundary, later back across the next one
        stepTo(DEC_2026 - 12);
        stepTo(DEC_2026);
        RecyclerView rows = activity.findViewById(R.id.recyclerview);
        assertEquals("Report on Dec-2026", text(R.id.sub_title));
        assertEquals("14-Dec-2026\n5.30 km\n1.53 L\n", TestHost.texts(rows));
        assertEquals("5.30km", text(R.id.distance));
        assertEquals("1.53L", text(R.id.fuel));
        stepTo(DEC_2026 + 1);
        stepTo(DEC_2026);
        // After leaving and returning, the rows match the first load exactly, so returning reloads
        // them rather than adding to them.
        assertEquals("14-Dec-2026\n5.30 km\n1.53 L\n", TestHost.texts(rows));

        rows.getChildAt(0).performClick();
        // Clicking the row must open the daily report with that row's day as a Date extra.
        Intent day = TestHost.nextStarted(activity);
        assertEquals(DailyReportActivity.class.getName(), day.getComponent().getClassName());
        assertEquals("14-Dec-2026", MyUtil.getStringDate((Date) day.getSerializableExtra("DATE")));

        File downloads = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS);
        // as on a device, public Downloads lies in external storage (the FileProvider's external-path)
        ShadowEnvironment.setExternalStorageDirectory(downloads.getParentFile().toPath());
        activity.findViewById(R.id.download).performClick();
        // Saving is asynchronous, so the test waits for a toast before checking its text and the
        // file.
        TestHost.waitFor(() -> ShadowToast.getTextOfLatestToast() != null);
        assertEquals("File Saved Successfully", ShadowToast.getTextOfLatestToast());
        try (PDDocument pdf = PDDocument.load(new File(downloads, "Vehicle Tracker/Dec-2026.pdf"))) {
            String content = new PDFTextStripper().getText(pdf);
            // The extracted text serves as the failure message, so a mismatch shows what the PDF
            // actually holds.
            assertTrue(content, content.contains("GA-1234  12/2026") && content.contains("2026-12-14"));
        }
    }

    @Test
    public void unknownTokenShowsDialogs() {
        // this account has no profile on the server, so its token names no account: 401
        FirebaseAuth.getInstance().signInWithEmailAndPassword("new@example.com", "secret3");
        // Idling lets the sign-in finish before the screen asks for a token.
        TestHost.idle();
        open();
        // The invalid-token dialog must show on load, and a download must then report an
        // authentication failure.
        TestHost.waitFor(() -> dialogText().contains(activity.getString(R.string.invalid_token_message)));
        activity.findViewById(R.id.download).performClick();
        TestHost.waitFor(() -> dialogText().contains(activity.getString(R.string.auth_failed)));
    }

    @Test
    public void failedTokenRefreshShowsDialogs() throws Exception {
        TestHost.signIn("owner@example.com", "secret1");
        TestHost.revokeSession();
        open();
        // mProgressDialog stays null until the screen creates it; once it exists and is hidden,
        // loading has ended.
        TestHost.waitFor(() -> activity.mProgressDialog != null && !activity.mProgressDialog.isShowing());
        assertTrue(dialogText().contains(activity.getString(R.string.invalid_token_message)));
        // Dismissing the first dialog lets the next wait tell the download's dialog apart by
        // isShowing.
        ShadowDialog.getLatestDialog().dismiss();
        activity.findViewById(R.id.download).performClick();
        TestHost.waitFor(() -> ShadowDialog.getLatestDialog().isShowing() && dialogText().contains(activity.getString(R.string.auth_failed)));
    }
}

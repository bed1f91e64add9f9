/*
 * Covers the settings side of the app: the settings tab list opens each sub-screen in order and
 * its last row signs out, the alert switches persist across new activity instances, a language
 * change restarts the app through LauncherActivity, and the payment, company and customer service
 * screens are checked. Every test starts signed in. The tall h2000dp qualifier keeps every list
 * row laid out, so getChildAt can reach each one. Started activities are only recorded by the
 * shadow and are not launched, so the restart flow builds each next activity by hand from the
 * intent that was recorded.
 */
package com.dratalor.sultantracker;

import android.app.Activity;
import android.content.Intent;
import android.widget.Checkable;
import android.widget.ListView;

import androidx.recyclerview.widget.RecyclerView;

import com.dratalor.sultantracker.ui.launcher.LauncherActivity;
import com.dratalor.sultantracker.ui.main.MainActivity;
import com.dratalor.sultantracker.ui.profile.ProfileActivity;
import com.dratalor.sultantracker.ui.settings.alertsetting.AlertSettingActivity;
import com.dratalor.sultantracker.ui.settings.company.CompanyInfoActivity;
import com.dratalor.sultantracker.ui.settings.customerservice.CustomerServiceActivity;
import com.dratalor.sultantracker.ui.settings.expense.ExpenseActivity;
import com.dratalor.sultantracker.ui.settings.language.LanguageSettingActivity;
import com.dratalor.sultantracker.ui.settings.payment.PaymentActivity;
import com.dratalor.sultantracker.ui.shared_vehicle.SharedVehicleActivity;
import com.dratalor.sultantracker.utils.AppPreference;
import com.dratalor.sultantracker.utils.UserPreference;
import com.google.firebase.auth.FirebaseAuth;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "h2000dp")
public class SettingsTest {

    @Before
    public void setUp() throws Exception {
        TestHost.setUp();
        TestHost.signIn("owner@example.com", "secret1");
    }

    private static <T extends Activity> T open(Class<T> screen) {
        // Idling after setup lets work posted during creation run before the test reads any views.
        T activity = Robolectric.buildActivity(screen).setup().get();
        TestHost.idle();
        return activity;
    }

    private static String started(Activity activity) {
        // Each call pops the next recorded intent; if nothing was started, the shadow returns null
        // and getComponent fails.
        return TestHost.nextStarted(activity).getComponent().getClassName();
    }

    @Test
    public void settingsTabOpensScreensAndSignsOut() {
        MainActivity main = open(MainActivity.class);
        main.findViewById(R.id.settings).performClick();
        TestHost.idle();
        ListView list = main.findViewById(R.id.list);
        // The order must match the rows of the settings list; the row one past the end of this
        // array is sign out.
        Class<?>[] screens = {ProfileActivity.class, SharedVehicleActivity.class, AlertSettingActivity.class,
                LanguageSettingActivity.class, PaymentActivity.class, ExpenseActivity.class,
                CompanyInfoActivity.class, CustomerServiceActivity.class};
        // The loop runs to screens.length inclusive, so the extra last row, sign out, is also
        // clicked; no screen is asserted for it.
        for (int i = 0; i <= screens.length; i++) {
            list.performItemClick(list.getChildAt(i), i, i);
            if (i < screens.length) assertEquals(screens[i].getName(), started(main));
        }
        TestHost.idle();
        // Sign out clears both the Firebase user and the stored user id, finishes MainActivity and
        // starts LauncherActivity.
        assertNull(FirebaseAuth.getInstance().getCurrentUser());
        assertNull(UserPreference.getInstance(main).getUser().get_id());
        assertTrue(main.isFinishing());
        assertEquals(LauncherActivity.class.getName(), started(main));
    }

    private static boolean checked(Activity activity, int id) {
        return ((Checkable) activity.findViewById(id)).isChecked();
    }

    @Test
    public void alertSwitchesPersist() {
        AlertSettingActivity screen = open(AlertSettingActivity.class);
        // Both alerts start switched on.
        assertTrue(checked(screen, R.id.ignition));
        assertTrue(checked(screen, R.id.fuel_cut));
        screen.findViewById(R.id.ignition).performClick();
        // A new instance reads the stored state, so a toggle made on the previous screen must
        // still be in effect.
        screen = open(AlertSettingActivity.class);
        assertFalse(checked(screen, R.id.ignition));
        assertTrue(checked(screen, R.id.fuel_cut));
        screen.findViewById(R.id.fuel_cut).performClick();
        screen = open(AlertSettingActivity.class);
        assertFalse(checked(screen, R.id.fuel_cut));
    }

    /**
     * Picks a language, follows the restart by building LauncherActivity and then MainActivity
     * from the intents each started in turn, and returns the bottom navigation texts so the labels
     * of the new language can be checked.
     */
    private String switchLanguage(int id) {
        LanguageSettingActivity screen = open(LanguageSettingActivity.class);
        screen.findViewById(id).performClick();
        Intent launch = TestHost.nextStarted(screen);
        Activity launcher = Robolectric.buildActivity(LauncherActivity.class, launch).setup().get();
        TestHost.idle();
        Activity main = Robolectric.buildActivity(MainActivity.class, TestHost.nextStarted(launcher)).setup().get();
        TestHost.idle();
        return TestHost.texts(main.findViewById(R.id.bottom_navigation));
    }

    @Test
    public void languageSwitchRestartsInBangla() {
        String bangla = switchLanguage(R.id.bangla);
        // The preference stores the code "BN" for Bangla and "EN" for English.
        assertEquals("BN", AppPreference.getInstance(RuntimeEnvironment.getApplication()).getLanguage());
        assertTrue(bangla.contains("গাড়ি"));
        String english = switchLanguage(R.id.english);
        assertEquals("EN", AppPreference.getInstance(RuntimeEnvironment.getApplication()).getLanguage());
        assertTrue(english.contains("Vehicles"));
    }

    @Test
    public void infoScreens() {
        PaymentActivity payment = open(PaymentActivity.class);
        String[] titles = payment.getResources().getStringArray(R.array.title_list);
        RecyclerView steps = payment.findViewById(R.id.recyclerview);
        // The payment screen lists one step for each title in title_list, and every title must
        // appear on screen.
        assertEquals(titles.length, steps.getAdapter().getItemCount());
        for (String title : titles) assertTrue(TestHost.texts(steps).contains(title));

        CompanyInfoActivity company = open(CompanyInfoActivity.class);
        // More services starts a VIEW intent for the app store host.
        company.findViewById(R.id.more_services).performClick();
        Intent store = TestHost.nextStarted(company);
        assertEquals(Intent.ACTION_VIEW, store.getAction());
        assertEquals("play.google.com", store.getData().getHost());

        CustomerServiceActivity service = open(CustomerServiceActivity.class);
        // The icons and the number strings are paired by index; each click must start a CALL
        // intent to "tel:" followed by its number, which relies on the CALL_PHONE permission that
        // TestHost grants.
        int[] icons = {R.id.customer_support_icon, R.id.sales_department_icon, R.id.sales_department_icon_2};
        int[] numbers = {R.string.customer_service_number, R.string.sales_service_number_1, R.string.sales_service_number_2};
        for (int i = 0; i < icons.length; i++) {
            service.findViewById(icons[i]).performClick();
            Intent call = TestHost.nextStarted(service);
            assertEquals(Intent.ACTION_CALL, call.getAction());
            assertEquals("tel:" + service.getString(numbers[i]), call.getDataString());
        }
    }
}

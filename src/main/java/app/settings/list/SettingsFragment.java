/*
 * Shows the settings rows from a string array and opens one screen per tapped row. The row
 * position indexes screens directly, so the first entries of the string array must line up
 * one-for-one with that array. Any position past its end is treated as sign-out. The host activity
 * is captured in onCreate and used only for sign-out.
 */
package app.settings.list;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.dratalor.sultantracker.R;
import com.dratalor.sultantracker.ui.main.MainView;
import com.dratalor.sultantracker.ui.profile.ProfileActivity;
import com.dratalor.sultantracker.ui.settings.alertsetting.AlertSettingActivity;
import com.dratalor.sultantracker.ui.settings.company.CompanyInfoActivity;
import com.dratalor.sultantracker.ui.settings.customerservice.CustomerServiceActivity;
import com.dratalor.sultantracker.ui.settings.expense.ExpenseActivity;
import com.dratalor.sultantracker.ui.settings.language.LanguageSettingActivity;
import com.dratalor.sultantracker.ui.settings.payment.PaymentActivity;
import com.dratalor.sultantracker.ui.shared_vehicle.SharedVehicleActivity;

/**
 * The settings tab: one row per settings screen, in the order of R.array.settings_items, and a
 * last row that signs out. The host activity must be a MainView.
 */
public class SettingsFragment extends Fragment implements AdapterView.OnItemClickListener {
    private MainView host;

    /**
     * Position 0 opens ProfileActivity and position 7 opens CustomerServiceActivity. Reordering
     * this array or R.array.settings_items without the other sends taps to the wrong screen.
     */
    private Class<?>[] screens = {ProfileActivity.class, SharedVehicleActivity.class, AlertSettingActivity.class,
            LanguageSettingActivity.class, PaymentActivity.class, ExpenseActivity.class,
            CompanyInfoActivity.class, CustomerServiceActivity.class};

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Throws ClassCastException at creation if the host activity is not a MainView, and
        // onItemClick relies on this field being set.
        host = ((MainView) getActivity());
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_settings, container, false);
        ListView listView = view.findViewById(R.id.list);
        listView.setAdapter(new ArrayAdapter<>(getContext(), android.R.layout.simple_list_item_1,
                getResources().getStringArray(R.array.settings_items)));
        listView.setOnItemClickListener(this);
        return view;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // With eight screens, positions 0 to 7 launch activities, and position 8 or any later row
        // signs out.
        if (position < screens.length) {
            startActivity(new Intent(getContext(), screens[position]));
        } else {
            host.signOut();
            host.restart();
        }
    }
}

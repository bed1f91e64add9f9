/*
 * Builds the alert tab's list from messages kept by AppPreference. The list-building is exposed as
 * a static helper, which NotificationFragment reuses with alerts set to false.
 */
package app.tracker.core.ui.alert;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.SimpleAdapter;

import androidx.fragment.app.Fragment;

import com.dratalor.sultantracker.R;
import com.dratalor.sultantracker.utils.AppPreference;

/**
 * The alert tab, shown for an alert notification's alert_type "1". It lists the kept push
 * messages of that type.
 */
public class AlertFragment extends Fragment {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Passes true so getMessages picks the alert messages. The inflated layout must contain
        // R.id.list and R.id.empty for listMessages to work.
        return listMessages(inflater.inflate(R.layout.fragment_alert, container, false), true);
    }

    /**
     * Fills the view's list with the kept messages that AppPreference.getMessages(alerts) picks,
     * title over message, or shows its empty text when there are none.
     */
    public static View listMessages(View view, boolean alerts) {
        ListView list = view.findViewById(R.id.list);
        // The ListView shows this view in place of the rows whenever the adapter reports no items.
        list.setEmptyView(view.findViewById(R.id.empty));
        // Each message map's "title" and "message" entries fill text1 and text2 of the two-line
        // row.
        list.setAdapter(new SimpleAdapter(view.getContext(),
                AppPreference.getInstance(view.getContext()).getMessages(alerts),
                android.R.layout.simple_list_item_2, new String[]{"title", "message"},
                new int[]{android.R.id.text1, android.R.id.text2}));
        return view;
    }
}

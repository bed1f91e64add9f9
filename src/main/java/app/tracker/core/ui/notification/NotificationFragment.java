/*
 * Shows the notification tab by inflating its own layout and handing it to
 * AlertFragment.listMessages with alerts false. This way the list and empty-view wiring is shared
 * with the alert tab.
 */
package app.tracker.core.ui.notification;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;

import com.dratalor.sultantracker.R;

import app.tracker.core.ui.alert.AlertFragment;

/**
 * The notification tab. It lists the kept push messages of every type but the alerts' "1".
 */
public class NotificationFragment extends Fragment {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return AlertFragment.listMessages(inflater.inflate(R.layout.fragment_notification, container, false), false);
    }
}

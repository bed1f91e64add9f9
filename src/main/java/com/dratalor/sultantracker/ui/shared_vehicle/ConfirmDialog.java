/*
 * Builds a Yes/No alert whose title and message come from the fragment's arguments. Callers create
 * it with newInstance, then setListener, then show it. Only the positive button reaches the
 * listener.
 */
package com.dratalor.sultantracker.ui.shared_vehicle;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;

import com.dratalor.sultantracker.R;

/**
 * Yes/no dialog. Yes calls the listener; No only closes the dialog.
 */
public class ConfirmDialog extends DialogFragment {
    /**
     * Kept only in this instance and not in the arguments bundle, so a fragment rebuilt by the
     * system starts with it null until setListener is called again.
     */
    private ConfirmListener listener;

    public interface ConfirmListener {
        void onConfirm();
    }

    public static ConfirmDialog newInstance(String title, String message) {
        ConfirmDialog dialog = new ConfirmDialog();
        // Title and message go into the arguments rather than fields, so they are restored with
        // the fragment; onCreateDialog reads them back under the same two keys.
        Bundle args = new Bundle();
        args.putString("title", title);
        args.putString("message", message);
        dialog.setArguments(args);
        return dialog;
    }

    public void setListener(ConfirmListener listener) {
        this.listener = listener;
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // requireArguments throws if the fragment was created without newInstance, and
        // requireContext throws if it is not attached.
        return new AlertDialog.Builder(requireContext())
                .setTitle(requireArguments().getString("title"))
                .setMessage(requireArguments().getString("message"))
                .setPositiveButton(R.string.yes, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // no listener after the activity was recreated
                        if (listener != null) listener.onConfirm();
                    }
                })
                .setNegativeButton(R.string.no, null)
                .create();
    }
}

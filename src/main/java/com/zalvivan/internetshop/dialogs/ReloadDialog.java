/*
 * Shows an error dialog built from an inflated layout with a continue button. Tapping the button
 * closes the dialog, then asks the host activity to reload if it implements Reloadable.
 */
package com.zalvivan.internetshop.dialogs;

import android.app.Dialog;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.DialogFragment;
import android.support.v7.app.AlertDialog;
import android.view.View;

import com.zalvivan.internetshop.R;
import com.zalvivan.internetshop.loaders.Reloadable;

public class ReloadDialog extends DialogFragment {
    public static final String TAG = "com.zalvivan.internetshop.dialogs.ReloadDialog";

    /**
     * Returns a new fragment on each call and sets no argument bundle.
     */
    public static ReloadDialog getInstance() {
        ReloadDialog reloadDialog = new ReloadDialog();
        return reloadDialog;
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        View v = View.inflate(getActivity(), R.layout.reload_dialog, null);
        builder.setView(v).setTitle(R.string.internet_error);
        v.findViewById(R.id.continue_button).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Dismisses before reloading so the dialog is closed when the reload starts. A
                // host that is not Reloadable just sees the dialog close.
                dismiss();
                if (getActivity() instanceof Reloadable) {
                    ((Reloadable) getActivity()).reload();
                }
            }
        });
        return builder.create();
    }
}

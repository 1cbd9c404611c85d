/*
 * Builds a framework AlertDialog with the error_connecting message and one OK button, whose null
 * listener leaves the default of simply dismissing the dialog.
 */
package com.quametro.dbt.ui;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.os.Bundle;

import com.quametro.dbt.R;

/**
 * Tells the user that the server could not be reached.
 */
public class AlertDialogFragment extends DialogFragment {

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        return new AlertDialog.Builder(getActivity())
                .setMessage(R.string.error_connecting)
                .setPositiveButton(android.R.string.ok, null)
                .create();
    }
}

/*
 * Builds a framework AlertDialog with the invalid_response message and one OK button, whose null
 * listener leaves the default of simply dismissing the dialog.
 */
package com.quametro.dbt.ui;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.os.Bundle;

import com.quametro.dbt.R;

/**
 * Tells the user that the server answered with an error.
 */
public class InvalidResponse extends DialogFragment {

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        return new AlertDialog.Builder(getActivity())
                .setMessage(R.string.invalid_response)
                .setPositiveButton(android.R.string.ok, null)
                .create();
    }
}

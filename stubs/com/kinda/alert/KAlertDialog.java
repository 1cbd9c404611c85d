// Stand-in for the KAlertDialog library, which no registry here serves: a platform AlertDialog
// with its title, text, confirm and cancel buttons, and an icon by type. See README.
package com.kinda.alert;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;

public class KAlertDialog extends AlertDialog {
    public static final int NORMAL_TYPE = 0;
    public static final int ERROR_TYPE = 1;
    public static final int SUCCESS_TYPE = 2;
    public static final int WARNING_TYPE = 3;

    private final ProgressHelper mProgressHelper = new ProgressHelper();
    private OnSweetClickListener mConfirmClickListener;

    public KAlertDialog(Context context) {
        this(context, NORMAL_TYPE);
    }

    public KAlertDialog(Context context, int alertType) {
        super(context);
        changeAlertType(alertType);
    }

    public void changeAlertType(int alertType) {
        setIcon(alertType == SUCCESS_TYPE ? android.R.drawable.ic_dialog_info
                : alertType == NORMAL_TYPE ? 0 : android.R.drawable.ic_dialog_alert);
    }

    public KAlertDialog setTitleText(String text) {
        setTitle(text);
        return this;
    }

    public KAlertDialog setContentText(String text) {
        setMessage(text);
        return this;
    }

    // Without a confirm listener, confirm only closes the dialog
    public KAlertDialog setConfirmText(String text) {
        setButton(BUTTON_POSITIVE, text, new OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                if (mConfirmClickListener != null) {
                    mConfirmClickListener.onClick(KAlertDialog.this);
                }
            }
        });
        return this;
    }

    public KAlertDialog setCancelText(String text) {
        setButton(BUTTON_NEGATIVE, text, new OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                cancel();
            }
        });
        return this;
    }

    public KAlertDialog setConfirmClickListener(OnSweetClickListener listener) {
        mConfirmClickListener = listener;
        return this;
    }

    public ProgressHelper getProgressHelper() {
        return mProgressHelper;
    }

    public interface OnSweetClickListener {
        void onClick(KAlertDialog kAlertDialog);
    }

    // The dialog shows no progress bar; the colour is kept for one
    public static class ProgressHelper {
        private int mBarColor;

        public void setBarColor(int barColor) {
            mBarColor = barColor;
        }
    }
}

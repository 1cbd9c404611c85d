// Stand-in for the Flutterwave Rave payment SDK (a billing service, not rebuilt): gathers the
// payment's details and starts RavePayActivity, which never takes a payment. See README.
package com.flutterwave.raveandroid;

import android.app.Activity;
import android.content.Intent;

public class RaveUiManager {
    public static final int RAVE_REQUEST_CODE = 4199;

    private final Activity activity;
    private final Intent intent;

    public RaveUiManager(Activity activity) {
        this.activity = activity;
        this.intent = new Intent(activity, RavePayActivity.class);
    }

    public RaveUiManager setAmount(double amount) {
        intent.putExtra("amount", amount);
        return this;
    }

    public RaveUiManager setCurrency(String currency) {
        intent.putExtra("currency", currency);
        return this;
    }

    public RaveUiManager setEmail(String email) {
        intent.putExtra("email", email);
        return this;
    }

    public RaveUiManager setfName(String fName) {
        intent.putExtra("fName", fName);
        return this;
    }

    public RaveUiManager setNarration(String narration) {
        intent.putExtra("narration", narration);
        return this;
    }

    public RaveUiManager setPublicKey(String publicKey) {
        intent.putExtra("publicKey", publicKey);
        return this;
    }

    public RaveUiManager setEncryptionKey(String encryptionKey) {
        intent.putExtra("encryptionKey", encryptionKey);
        return this;
    }

    public RaveUiManager setTxRef(String txRef) {
        intent.putExtra("txRef", txRef);
        return this;
    }

    /**
     * isEditable is ignored here, while the Rave SDK uses it to decide whether the payer may
     * change the number.
     */
    public RaveUiManager setPhoneNumber(String phoneNumber, boolean isEditable) {
        intent.putExtra("phoneNumber", phoneNumber);
        return this;
    }

    public RaveUiManager acceptCardPayments(boolean accept) {
        return accept("card", accept);
    }

    public RaveUiManager acceptBankTransferPayments(boolean accept) {
        return accept("bankTransfer", accept);
    }

    public RaveUiManager acceptMpesaPayments(boolean accept) {
        return accept("mpesa", accept);
    }

    public RaveUiManager acceptGHMobileMoneyPayments(boolean accept) {
        return accept("ghMobileMoney", accept);
    }

    public RaveUiManager acceptUgMobileMoneyPayments(boolean accept) {
        return accept("ugMobileMoney", accept);
    }

    public RaveUiManager acceptZmMobileMoneyPayments(boolean accept) {
        return accept("zmMobileMoney", accept);
    }

    public RaveUiManager acceptRwfMobileMoneyPayments(boolean accept) {
        return accept("rwfMobileMoney", accept);
    }

    public RaveUiManager onStagingEnv(boolean isStaging) {
        intent.putExtra("staging", isStaging);
        return this;
    }

    private RaveUiManager accept(String method, boolean accept) {
        intent.putExtra(method, accept);
        return this;
    }

    public void initialize() {
        activity.startActivityForResult(intent, RAVE_REQUEST_CODE);
    }
}

/*
 * Sells time-limited access plans through the Flutterwave Rave checkout and records each purchase
 * in Firebase Realtime Database. onCreate picks a currency from the network country, loads that
 * currency's price list (falling back to a base list) and preselects the one-month plan. Checkbox
 * clicks then switch the amount, narration and period, all held in fields. The pay button
 * validates email, name and amount, asks for confirmation and starts the checkout, whose result
 * comes back in onActivityResult, where a success adds the bought days to the user's stored
 * record. Choosing an account loads the stored subscription, which can also supply the name, and
 * several values are shared through static fields of MainActivity.
 */
package com.quametro.dbt.ui;

import android.accounts.AccountManager;
import android.annotation.SuppressLint;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.telephony.TelephonyManager;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;

import com.flutterwave.raveandroid.RavePayActivity;
import com.flutterwave.raveandroid.RaveUiManager;
import com.google.android.gms.common.AccountPicker;
import com.google.android.material.snackbar.Snackbar;
import com.google.android.material.textfield.TextInputEditText;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ValueEventListener;
import com.kinda.alert.KAlertDialog;
import com.quametro.dbt.R;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.UUID;

/**
 * Acts as its own click handler for the three plan checkboxes, the pay button and the email link,
 * all registered in onCreate.
 */
public class FlutterWavePayment extends AppCompatActivity implements View.OnClickListener{
    private Button makePayment;
    private CheckBox oneMonth, threeMonths, oneYear;
    private TextView changeEmail, emailAddress, fee, subscriptionStatusMsg, warningMsg;
    private TextInputEditText name;
    /**
     * email and firstName come from the account picker, MainActivity or the stored user record,
     * and paymentNarration describes the selected plan and is sent to the checkout.
     */
    private String email, currency, firstName, paymentNarration, country;
    /**
     * amount is the selected plan's price and stays 0 until a plan is set, which validateFields
     * rejects; the four prices are filled only by a successful database read.
     */
    private double amount = 0, oneMonthPrice, threeMonthsPrice, sixMonthsPrice, oneYearPrice;
    private DatabaseReference mDatabaseReference;
    private LinearLayout paymentLayout;
    private TextView oneMonthValue, threeMonthsValue, oneYearValue;
    private KAlertDialog progressBar;
    /**
     * subscriptionPeriod is the selected plan length in days: 30, 90 or 366.
     */
    private int subscriptionPeriod, dateSubscribed;

    /**
     * Checks email, then name, then amount, toasting only the first problem found and returning
     * false; a negative amount fails the same way as 0.
     */
    public boolean validateFields() {
        if (email == null || email.isEmpty()) {
            Toast.makeText(this, "Provide an email to continue", Toast.LENGTH_SHORT).show();
            return false;
        }
        if (firstName == null || firstName.isEmpty()) {
            Toast.makeText(this, "Provide a name to continue", Toast.LENGTH_SHORT).show();
            return false;
        }
        if (amount <= 0) {
            Toast.makeText(this, "Please elect a payment plan", Toast.LENGTH_SHORT).show();
            return false;
        }
        return true;
    }

    /**
     * Maps an upper-case ISO country code to a currency label and also sets the country field; for
     * example "GH" gives "GHS", and any code not listed gives "USD" with country "US".
     */
    private String getCurrencyLabel(String code) {
        String currencyLabel = "USD";
        switch (code) {
            case "KE": {
                currencyLabel = "KES";
                country = "KE";
                break;
            }
            case "NG": {
                currencyLabel = "NGN";
                country = "NG";
                break;
            }
            case "GH": {
                currencyLabel = "GHS";
                country = "GH";
                break;
            }

            case "UG": {
                currencyLabel = "UGX";
                country = "UG";
                break;
            }
            case "ZM": {
                currencyLabel = "ZMW";
                country = "NG";
                break;
            }
            case "RW": {
                currencyLabel = "RWF";
                country = "NG";
                break;
            }
            default:
                country = "US";

        }
        return currencyLabel;
    }

    /**
     * Reads the base price list at price/<third package segment>; for a package name like
     * com.quametro.dbt that segment is "dbt", so a name with fewer than three dot-separated parts
     * makes split(...)[2] throw. Offline, only the toast from isNetworkAvailable happens.
     */
    private void getDefaultPrice() {
        if (isNetworkAvailable()) {
            mDatabaseReference.child("price").child(MainActivity.packageName.split("[.]")[2]).addListenerForSingleValueEvent(
                    new ValueEventListener() {
                        @SuppressLint("DefaultLocale")
                        @Override
                        public void onDataChange(DataSnapshot snapshot) {
                            if (snapshot.exists()) {
                                PriceList priceList = snapshot.getValue(PriceList.class);
                                currency = priceList.getCurrency();
                                oneMonthPrice = priceList.getOneMonth();
                                threeMonthsPrice = priceList.getThreeMonths();
                                sixMonthsPrice = priceList.getSixMonths();
                                oneYearPrice = priceList.getOneYear();

                                oneMonthValue.setText(currency + " " + oneMonthPrice);
                                threeMonthsValue.setText(currency + " " + threeMonthsPrice);
                                oneYearValue.setText(currency + " " + oneYearPrice);
                                // Checking one month and calling setDefaultPrice makes it the
                                // starting plan; with the base list written below, this would give
                                // amount 12.99 and the fee "USD 12.99".
                                oneMonth.setChecked(true);
                                setDefaultPrice();

                            } else {
                                // When no base list exists, one is written with fixed USD prices;
                                // this branch does not fill the screen, so amount stays 0 and
                                // payment stays blocked until the list is read again.
                                PriceList defaultPriceList = new PriceList();
                                defaultPriceList.setCurrency("USD");
                                defaultPriceList.setOneMonth(12.99);
                                defaultPriceList.setThreeMonths(32.99);
                                defaultPriceList.setSixMonths(54.99);
                                defaultPriceList.setOneYear(109.99);

                                mDatabaseReference.child("price").child(MainActivity.packageName.split("[.]")[2])
                                        .setValue(defaultPriceList);
                            }
                        }

                        // A failed or denied read is ignored, leaving prices and amount unchanged.
                        @Override
                        public void onCancelled(DatabaseError databaseError) {

                        }
                    }
            );
        }
    }

    /**
     * Needs an active network that reports itself connected; otherwise it toasts and returns
     * false, and every caller then skips its database work.
     */
    private boolean isNetworkAvailable() {
        boolean networkAvailable = false;
        ConnectivityManager conMgr =
                (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo netInfo = conMgr.getActiveNetworkInfo();
        if (netInfo == null || !netInfo.isConnected()) {
            Toast.makeText(this, R.string.network_is_unavailable, Toast.LENGTH_LONG).show();
        } else {
            networkAvailable = true;
        }
        return networkAvailable;
    }

    /**
     * The parameter shadows the amount field, and it is this value that the confirmation title and
     * the checkout use.
     */
    private void processPaymentRequest(double amount) {
        if (amount == 0) {
            Snackbar.make(paymentLayout, "Please select an access package", Snackbar.LENGTH_SHORT).show();
        }
        else {
            // The checkout starts only after the user taps Proceed; Cancel just closes the dialog.
            new KAlertDialog(this, KAlertDialog.WARNING_TYPE)
                    .setTitleText(currency + " " + amount + " Payment Confirmation")
                    .setContentText(paymentNarration)
                    .setConfirmText("Proceed").setCancelText("Cancel")
                    .setConfirmClickListener(new KAlertDialog.OnSweetClickListener() {
                        @Override
                        public void onClick(KAlertDialog kAlertDialog) {
                            // The public and encryption keys come from static fields on
                            // MainActivity, and the checkout's outcome is delivered to
                            // onActivityResult.
                            new RaveUiManager(FlutterWavePayment.this)
                                    .setAmount(amount)
                                    .setCurrency(currency)
                                    .setEmail(email)
                                    .setfName(firstName)
                                    .setNarration(paymentNarration)
                                    .setPublicKey(MainActivity.ravPublicKey)
                                    .setEncryptionKey(MainActivity.ravEncryptionKey)
                                    .setTxRef(MainActivity.packageName.split("[.]")[2] + "-rave-checkout-" + UUID.randomUUID().toString())
                                    .setPhoneNumber("", true)
                                    .acceptCardPayments(true)
                                    .acceptBankTransferPayments(true)
                                    .acceptMpesaPayments(true)
                                    .acceptGHMobileMoneyPayments(true)
                                    .acceptUgMobileMoneyPayments(true)
                                    .acceptZmMobileMoneyPayments(true)
                                    .acceptRwfMobileMoneyPayments(true)
                                    .onStagingEnv(false)
                                    .initialize();

                            kAlertDialog.cancel();
                        }
                    })
                    .show();
        }

    }
    /**
     * Selects the one-month plan: it clears the other two boxes, sets 30 days, the one-month price
     * and its narration, and refreshes the fee label. It is used both after prices load and when
     * the one-month box is checked.
     */
    private void setDefaultPrice() {
        subscriptionPeriod = 30;
        threeMonths.setChecked(false);
        oneYear.setChecked(false);
        amount = oneMonthPrice;
        paymentNarration = "30 days VIP access";
        warningMsg.setText("You've Selected One Month Package");
        fee.setText(currency + " " + amount);
    }

        @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // 7712 is the request code used to start the account picker in onClick. The chosen account
        // name becomes the email, is shared through MainActivity, and triggers a lookup of the
        // stored subscription.
        if (requestCode == 7712 && resultCode == RESULT_OK) {
            email = data.getStringExtra(AccountManager.KEY_ACCOUNT_NAME);
            MainActivity.userPrimaryEmail = email;
            emailAddress.setText(email);
            emailAddress.setVisibility(View.VISIBLE);
            changeEmail.setText((email == null) ? "+ Add Email Address" : "Change");
            updateLastSubscriptionStatus();
        }

        // Results under this code carry a "response" extra; when data is null, nothing in this
        // branch runs.
        if (requestCode == 4199) {
            if (data != null) {

                String message = data.getStringExtra("response");
                if (resultCode == RavePayActivity.RESULT_SUCCESS) {
                    // updateDatabase adds the paid period to the stored record; its reads and
                    // writes finish asynchronously, possibly after the dialog below is shown.
                    updateDatabase();
                    UserEmailFetcher userEmailFetcher = new UserEmailFetcher(this);
                    userEmailFetcher.hasActiveSubscription(email);
                    // The dialog created in onCreate is reused here and turned into a success
                    // alert; its Okay button returns RESULT_OK to the caller and closes this
                    // screen.
                    progressBar.changeAlertType(KAlertDialog.SUCCESS_TYPE);
                    progressBar.getProgressHelper().setBarColor(getResources().getColor(R.color.colorPrimary));
                    progressBar.setContentText("Payment Successful")
                            .setConfirmText("Okay")
                            .setConfirmClickListener(new KAlertDialog.OnSweetClickListener() {
                                @Override
                                public void onClick(KAlertDialog k) {
                                    progressBar.cancel();
                                    setResult(RESULT_OK);
                                    finish();
                                }
                            }).show();

                } else if (resultCode == RavePayActivity.RESULT_ERROR) {
                    // On error the dialog stays open and no database write is made.
                    progressBar.changeAlertType(KAlertDialog.ERROR_TYPE);
                    progressBar.setTitleText("Unsuccessful")
                            .setContentText("Payment was unsuccessful and you were not charged for the transaction")
                            .show();
                } else if (resultCode == RavePayActivity.RESULT_CANCELLED) {
                    Toast.makeText(this, "CANCELLED " + message, Toast.LENGTH_LONG).show();
                }
            }
        }
        // The superclass call runs last, for every request code.
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onClick(View view) {
        // Each plan case acts only when its box becomes checked, and it clears the other two so
        // that one plan is selected at a time. Unchecking a box leaves the previous amount and
        // period in place.
        switch (view.getId()) {
            case R.id.one_month_access: {
                if (oneMonth.isChecked())
                    setDefaultPrice();
                break;
            }
            case R.id.three_months_access: {
                if (threeMonths.isChecked()) {
                    subscriptionPeriod = 90;
                    oneMonth.setChecked(false);
                    oneYear.setChecked(false);
                    amount = threeMonthsPrice;
                    paymentNarration = "Three months VIP access";
                    warningMsg.setText("You've Selected One Three Months Package");
                }
                break;
            }
            case R.id.one_year_access: {
                if (oneYear.isChecked()) {
                    // 366 days is recorded for the year plan, so a user with 30 days already
                    // stored ends up with 396 after paying.
                    subscriptionPeriod = 366;
                    oneMonth.setChecked(false);
                    threeMonths.setChecked(false);
                    amount = oneYearPrice;
                    paymentNarration = "One year VIP access";
                    warningMsg.setText("You've Selected One Year Package");
                }
                break;
            }
            case R.id.make_payment: {
                // A name already loaded from the stored record wins; the typed field is read only
                // while firstName is still null or empty.
                firstName = (firstName == null || firstName.isEmpty()) ? name.getText().toString() : firstName;
                if (validateFields()) {
                    processPaymentRequest(amount);
                }
                break;
            }
            case R.id.set_email: {
                try {
                    // Limits the picker to Google accounts; the chosen account comes back in
                    // onActivityResult under request code 7712.
                    Intent intent = AccountPicker.newChooseAccountIntent(null, null, new String[]{"com.google"}, false, null, null, null, null);
                    startActivityForResult(intent, 7712);
                } catch (ActivityNotFoundException e) {
                    Toast.makeText(this, "No account picker found on this device", Toast.LENGTH_SHORT).show();
                }
                break;
            }
        }
        // Runs after every click, including the email link, so the fee label follows the latest
        // amount and currency.
        fee.setText(currency + " " + amount);
    }

@Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_flutter_wave_payment);
        makePayment = findViewById(R.id.make_payment);
        oneMonth = findViewById(R.id.one_month_access);
        threeMonths = findViewById(R.id.three_months_access);
        oneYear = findViewById(R.id.one_year_access);
        changeEmail = findViewById(R.id.set_email);
        emailAddress = findViewById(R.id.email);
        fee = findViewById(R.id.package_fee);
        subscriptionStatusMsg = findViewById(R.id.subscriptionStatus);
        warningMsg = findViewById(R.id.warning_text);
        name = findViewById(R.id.nameField);
        oneMonthValue = findViewById(R.id.one_month_access_paid);
        threeMonthsValue = findViewById(R.id.three_months_access_paid);
        oneYearValue = findViewById(R.id.one_year_access_paid);
        paymentLayout = findViewById(R.id.payment_layout);

        // Root reference; every read and write in this class goes through it.
        mDatabaseReference = FirebaseDatabase.getInstance().getReference();
        // Prices are chosen by the network country
        TelephonyManager telephonyManager = (TelephonyManager)getSystemService(Context.TELEPHONY_SERVICE);
        String networkCountry = telephonyManager
                .getNetworkCountryIso().toUpperCase(Locale.US);
        String currencyLabel = getCurrencyLabel(networkCountry);
        // For example "KE" gives "KES", so prices are read from price/<segment>/KES, while "USD"
        // goes to the base list.
        updatePriceList(currencyLabel);
        // An email already known app-wide skips the picker and loads the stored subscription right
        // away.
        if(MainActivity.userPrimaryEmail != null && !MainActivity.userPrimaryEmail.isEmpty()) {
            email = MainActivity.userPrimaryEmail;
            emailAddress.setText(MainActivity.userPrimaryEmail);
            emailAddress.setVisibility(View.VISIBLE);
            changeEmail.setText("Change");
            updateLastSubscriptionStatus();
        }
        // Created here but shown only once a checkout result arrives.
        progressBar = new KAlertDialog(this);
        oneMonth.setOnClickListener(this);
        threeMonths.setOnClickListener(this);
        oneYear.setOnClickListener(this);
        makePayment.setOnClickListener(this);
        changeEmail.setOnClickListener(this);
    }

    /**
     * Looks up users/<segment>/<email key>, where each dot in the email becomes "998" because
     * Firebase keys cannot contain "."; email must be non-null when this runs.
     */
    private void updateLastSubscriptionStatus() {
        String emailRef = email.replace(".","998");
        UserEmailFetcher userEmailFetcher = new UserEmailFetcher(this);
        if (isNetworkAvailable()) {
            mDatabaseReference.child("users").child(MainActivity.packageName.split("[.]")[2])
                    .child(emailRef).addListenerForSingleValueEvent(
                    new ValueEventListener() {
                        @Override
                        public void onDataChange(DataSnapshot snapshot) {
                            if (snapshot.exists()) {
                                Subscribers subscriber = snapshot.getValue(Subscribers.class);
                                // The stored name replaces any name typed earlier, so it is the
                                // one sent to the checkout.
                                firstName = subscriber.getUser();
                                // remainingDays is worked out by UserEmailFetcher from the stored
                                // start date and period, and is shared through MainActivity.
                                MainActivity.remainingDays = userEmailFetcher.remainingDays(subscriber.getDateSubscribed(), subscriber.getSubscriptionPeriod());
                                // At exactly 0 days the text still reads "remaining 0 days", while
                                // ravePaymentStatus below becomes false because it needs more than
                                // 0.
                                subscriptionStatusMsg.setText((MainActivity.remainingDays >= 0 ) ?
                                        "Your subscription is \nremaining " + MainActivity.remainingDays + " days" :
                                        "Your subscription has expired");
                                if (firstName != null && !firstName.isEmpty()) {
                                    // The name field is hidden once a stored name exists, since
                                    // that name is used at payment.
                                    name.setVisibility(View.GONE);
                                }
                                MainActivity.ravePaymentStatus = MainActivity.remainingDays > 0;

                            } else {
                                subscriptionStatusMsg.setText("You have no active subscription");
                                MainActivity.ravePaymentStatus = false;
                            }
                        }

                        @Override
                        public void onCancelled(DatabaseError databaseError) {

                        }
                    }
            );
        }
    }

    /**
     * USD goes straight to the base list; any other currency reads price/<segment>/<label> and
     * falls back to the base list when that child is absent.
     */
    private void updatePriceList(String currencyLabel) {
        if(currencyLabel.equalsIgnoreCase("USD")) {
            getDefaultPrice();
        }
        else {
            if (isNetworkAvailable()) {
                mDatabaseReference.child("price")
                        .child(MainActivity.packageName.split("[.]")[2])
                        .child(currencyLabel)
                        .addListenerForSingleValueEvent(
                                new ValueEventListener() {
                                    @SuppressLint("DefaultLocale")
                                    @Override
                                    public void onDataChange(DataSnapshot snapshot) {
                                        if (snapshot.exists()) {
                                            PriceList priceList = snapshot.getValue(PriceList.class);
                                            currency = priceList.getCurrency();
                                            oneMonthPrice = priceList.getOneMonth();
                                            threeMonthsPrice = priceList.getThreeMonths();
                                            sixMonthsPrice = priceList.getSixMonths();
                                            oneYearPrice = priceList.getOneYear();

                                            oneMonthValue.setText(currency + " " + oneMonthPrice);
                                            threeMonthsValue.setText(currency + " " + threeMonthsPrice);
                                            oneYearValue.setText(currency + " " + oneYearPrice);
                                            oneMonth.setChecked(true);
                                            setDefaultPrice();

                                        } else {
                                            getDefaultPrice();
                                        }
                                    }

                                    @Override
                                    public void onCancelled(DatabaseError databaseError) {

                                    }
                                }
                        );
            }
        }
    }

    /**
     * Called after a successful payment; it reads the user's record first so the new days can be
     * added to what is already stored.
     */
    public void updateDatabase() {
        String emailRef = email.replace(".","998");
        // The date is stored as yyyyMMdd with the English locale, so the digits are the same on
        // every device.
        final String date = new SimpleDateFormat("yyyyMMdd", Locale.ENGLISH).format(new Date());
        mDatabaseReference.child("users").child(MainActivity.packageName.split("[.]")[2]).child(emailRef).addListenerForSingleValueEvent(
        new ValueEventListener() {
            @Override
            public void onDataChange(@NonNull DataSnapshot dataSnapshot) {
                if (dataSnapshot.exists()) {
                    Subscribers subscriber = dataSnapshot.getValue(Subscribers.class);
                    // The stored period is added to the one just bought, and a negative stored
                    // value counts as 0: 30 stored plus a 90-day purchase writes 120, and -5
                    // stored plus 90 writes 90. The start date is reset to today.
                    subscriptionPeriod += Math.max(subscriber.getSubscriptionPeriod(), 0);
                    subscriber.setSubscriptionPeriod(subscriptionPeriod);
                    subscriber.setDateSubscribed(date);
                    // Only these two children are written, so the stored name and email keep their
                    // values.
                    mDatabaseReference.child("users").child(MainActivity.packageName.split("[.]")[2])
                            .child(emailRef).child("subscriptionPeriod").setValue(subscriptionPeriod);
                    mDatabaseReference.child("users").child(MainActivity.packageName.split("[.]")[2])
                            .child(emailRef).child("dateSubscribed").setValue(date);
                } else {
                    // A first purchase creates the whole record with email, name, period and date.
                    Subscribers subscriber = new Subscribers();
                    subscriber.setEmail(email);
                    subscriber.setUser(firstName);
                    subscriber.setSubscriptionPeriod(subscriptionPeriod);
                    subscriber.setDateSubscribed(date);
                    mDatabaseReference.child("users").child(MainActivity.packageName.split("[.]")[2]).child(emailRef).setValue(subscriber);
                }
            }

            @Override
            public void onCancelled(@NonNull DatabaseError databaseError) {

            }
        }
        );
    }
}

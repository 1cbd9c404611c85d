/*
 * Drives the subscription flow from the tips screen's subscribe box into FlutterWavePayment and on
 * to the Rave result. Prices come from Firebase under price/dbt, chosen by the phone's network
 * country; the tests then check the order in which missing fields are refused, the confirm dialog,
 * and how success, cancel and error results change the stored user record and MainActivity state.
 */
package com.quametro.dbt.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.accounts.AccountManager;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.telephony.TelephonyManager;
import android.widget.TextView;

import com.flutterwave.raveandroid.RavePayActivity;
import com.google.firebase.database.FirebaseDatabase;
import com.quametro.dbt.R;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

public class PaymentTest extends AppTestBase {

    FlutterWavePayment open(String networkCountry) throws Exception {
        // The payment screen picks its currency from this country code; only ke gets a seeded
        // price record here.
        shadowOf((TelephonyManager) RuntimeEnvironment.getApplication().getSystemService(Context.TELEPHONY_SERVICE))
                .setNetworkCountryIso(networkCountry);
        if (networkCountry.equals("ke")) {
            PriceList kes = new PriceList();
            kes.setCurrency("KES");
            kes.setOneMonth(500);
            kes.setThreeMonths(1200);
            kes.setOneYear(4000);
            FirebaseDatabase.getInstance().getReference().child("price").child("dbt").child("KES").setValue(kes);
        }
        serve("/" + today + ".json", TipsScreenTest.FREE_UNDECIDED_LAST);
        MainActivity main = launch();
        // row(main, 0) is the first tips row, which must hold the subscribe box; the started
        // intent is then used to build the payment screen itself.
        TipsScreenTest.row(main, 0).findViewById(R.id.subscribe).performClick();
        Intent started = shadowOf(main).getNextStartedActivity();
        assertEquals(FlutterWavePayment.class.getName(), started.getComponent().getClassName());
        FlutterWavePayment payment = Robolectric.buildActivity(FlutterWavePayment.class, started).setup().get();
        idle();
        return payment;
    }

    static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    void pay(FlutterWavePayment payment, String expectedToast) {
        payment.findViewById(R.id.make_payment).performClick();
        // Reads the newest toast, so each call checks the message produced by this click.
        assertEquals(expectedToast, ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void subscribeBoxOpensPaymentPricedForTheNetworkCountryAndPlansSetTheFee() throws Exception {
        FlutterWavePayment payment = open("ke");

        // Prices show as KES followed by the double's text, so 500 reads 500.0; the one-month plan
        // is the starting fee.
        assertEquals("KES 500.0", text(payment, R.id.one_month_access_paid));
        assertEquals("KES 500.0", text(payment, R.id.package_fee));
        payment.findViewById(R.id.three_months_access).performClick();
        assertEquals("KES 1200.0", text(payment, R.id.package_fee));
        assertEquals("You've Selected One Three Months Package", text(payment, R.id.warning_text));
        payment.findViewById(R.id.one_year_access).performClick();
        assertEquals("KES 4000.0", text(payment, R.id.package_fee));
    }

    @Test
    public void unknownCountrySeedsDefaultPricesAndEmptyFieldsAreRefused() throws Exception {
        FlutterWavePayment payment = open("fr");
        // Stored after the screen opened; it is read once an email is chosen below, and period 0
        // makes it count as expired.
        storeUser("ann@mail.com", "", "19800101", 0);

        final PriceList[] seeded = new PriceList[1];
        FirebaseDatabase.getInstance().getReference().child("price").child("dbt").addListenerForSingleValueEvent(
                new com.google.firebase.database.ValueEventListener() {
                    public void onDataChange(com.google.firebase.database.DataSnapshot snapshot) {
                        seeded[0] = snapshot.getValue(PriceList.class);
                    }

                    public void onCancelled(com.google.firebase.database.DatabaseError error) {
                    }
                });
        idle();
        // For a country with no prices the screen seeds defaults under price/dbt, read here as one
        // PriceList: USD, with 12.99 for a month.
        assertEquals("USD", seeded[0].getCurrency());
        assertEquals(12.99, seeded[0].getOneMonth(), 0);

        // Fields are refused in order: email, then name, then plan, each with its own toast.
        pay(payment, "Provide an email to continue");
        payment.findViewById(R.id.set_email).performClick();
        ShadowActivity.IntentForResult chooser = shadowOf(payment).getNextStartedActivityForResult();
        // 7712 is the account chooser's request code; answering it with an account name fills the
        // email field, and the status line then reflects the stored record.
        assertEquals(7712, chooser.requestCode);
        shadowOf(payment).receiveResult(chooser.intent, Activity.RESULT_OK,
                new Intent().putExtra(AccountManager.KEY_ACCOUNT_NAME, "ann@mail.com"));
        idle();
        assertEquals("ann@mail.com", text(payment, R.id.email));
        assertEquals("Your subscription has expired", text(payment, R.id.subscriptionStatus));
        pay(payment, "Provide a name to continue");
        ((TextView) payment.findViewById(R.id.nameField)).setText("Ann");
        pay(payment, "Please elect a payment plan");
    }

    FlutterWavePayment confirmPayment() throws Exception {
        // Set after the reset in startServer and before launch; onCreate's preference read falls
        // back to this value when no email is saved.
        MainActivity.userPrimaryEmail = "ann@mail.com";
        FlutterWavePayment payment = open("ke");
        ((TextView) payment.findViewById(R.id.nameField)).setText("Ann");
        payment.findViewById(R.id.make_payment).performClick();
        AlertDialog confirm = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals("Proceed", confirm.getButton(AlertDialog.BUTTON_POSITIVE).getText().toString());
        // Proceed confirms and starts the Rave activity for a result.
        confirm.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle();
        return payment;
    }

    @Test
    public void confirmedPaymentGoesToRaveWhoseStandInAnswersCancelled() throws Exception {
        FlutterWavePayment payment = confirmPayment();
        ShadowActivity.IntentForResult rave = shadowOf(payment).getNextStartedActivityForResult();
        // 4199 is the Rave request code; the amount is the one-month KES price.
        assertEquals(4199, rave.requestCode);
        assertEquals(500.0, rave.intent.getDoubleExtra("amount", 0), 0);

        RavePayActivity stand = Robolectric.buildActivity(RavePayActivity.class, rave.intent).setup().get();
        // The result the Rave activity sets when launched this way is passed back unchanged, and
        // the app reports it in a toast starting with CANCELLED.
        shadowOf(payment).receiveResult(rave.intent, shadowOf(stand).getResultCode(), shadowOf(stand).getResultIntent());
        assertTrue(ShadowToast.getTextOfLatestToast().startsWith("CANCELLED"));
        assertEquals(0, storedUser("ann@mail.com").getSubscriptionPeriod());
    }

    @Test
    public void successWritesThenExtendsTheRecordAndFinishesOk() throws Exception {
        FlutterWavePayment payment = confirmPayment();
        // Clears users, so the first success has to create the record.
        FirebaseDatabase.getInstance().getReference().child("users").setValue(null);
        Intent answer = new Intent().putExtra("response", "{}");
        shadowOf(payment).receiveResult(new Intent(payment, RavePayActivity.class), RavePayActivity.RESULT_SUCCESS, answer);
        idle();
        // A one-month plan writes 30 days with the entered name and marks ravePaymentStatus.
        assertEquals(30, storedUser("ann@mail.com").getSubscriptionPeriod());
        assertEquals("Ann", storedUser("ann@mail.com").getUser());
        assertTrue(MainActivity.ravePaymentStatus);

        shadowOf(payment).receiveResult(new Intent(payment, RavePayActivity.class), RavePayActivity.RESULT_SUCCESS, answer);
        idle();
        // A second success adds another 30 days to the stored record, and the date becomes today's
        // yyyyMMdd.
        assertEquals(60, storedUser("ann@mail.com").getSubscriptionPeriod());
        assertEquals(today, storedUser("ann@mail.com").getDateSubscribed());

        AlertDialog success = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(success.isShowing());
        // Confirming the success dialog finishes the screen with RESULT_OK.
        success.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle();
        assertTrue(payment.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(payment).getResultCode());
    }

    @Test
    public void failedPaymentShowsTheErrorDialog() throws Exception {
        FlutterWavePayment payment = confirmPayment();
        shadowOf(payment).receiveResult(new Intent(payment, RavePayActivity.class), RavePayActivity.RESULT_ERROR, new Intent());

        AlertDialog error = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(error.isShowing());
        assertEquals("Unsuccessful", shadowOf(error).getTitle().toString());
        // An error leaves the stored period at 0.
        assertEquals(0, storedUser("ann@mail.com").getSubscriptionPeriod());
    }
}

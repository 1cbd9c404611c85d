/*
 * Starts the app: restores saved user state from SharedPreferences into static fields, builds
 * today's tips file name, starts the email and subscription check and shows activity_main, whose
 * navigation host the menu drives to the game. The statics are the shared state that other screens
 * and the tests read and reset, so their values outlive any one activity.
 */
package com.quametro.dbt.ui;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;

import androidx.appcompat.app.AppCompatActivity;
import androidx.navigation.Navigation;

import com.quametro.dbt.R;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

/**
 * Launcher. Holds the app-wide state as statics; PredictionsFragment also keeps a plain instance
 * of it for its navigation state, so instance fields need no Context.
 */
public class MainActivity extends AppCompatActivity {

    public static final String TAG = "MainActivity";
    public static String packageName = "com.quametro.dbt";
    public static String baseUrl = "https://tips.example/json/";
    public static String todayTips;
    public static String noticeUrl = "https://tips.example/notice/free.html";
    public static String noticeUrlVIP = "https://tips.example/notice/vip.html";
    public static String ravPublicKey = "rave-public-key-placeholder";
    public static String ravEncryptionKey = "rave-encryption-key-placeholder";
    public static String userPrimaryEmail;
    public static String subscriberName;
    public static int subscribPeriod;
    public static int remainingDays;
    public static int rewardPurse;
    public static int historyBrowseCount;
    public static boolean ravePaymentStatus;
    public static boolean hasActiveSubscription;
    public static boolean isFreeTipAvailable;
    public static boolean isVipTipAvailable;
    public static boolean interstitialDisplayed;
    public static boolean viewingToday;
    public static boolean lastItemViewed;
    /**
     * Editor taken in onCreate and kept for later saves by other classes; null until the first
     * onCreate.
     */
    public static SharedPreferences.Editor mEditor;

    String lastViewedUrl;
    String rewardTime;
    int previousValueCounter;
    int retryCount;
    boolean previousResultAvailable;
    boolean navigatePrevious;

    /**
     * Returns the date daysAgo days before today as yyyyMMdd. Zero gives today.
     */
    public String getPreviousDate(int daysAgo) {
        Calendar calendar = Calendar.getInstance();
        // Adding a negative day count rolls across month and year ends, so daysAgo 1 on the first
        // of a month gives the last day of the month before; the default time zone decides what
        // today is, and the tests pin it.
        calendar.add(Calendar.DAY_OF_YEAR, (-daysAgo));
        return new SimpleDateFormat("yyyyMMdd", Locale.ENGLISH).format(new Date(calendar.getTimeInMillis()));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Restores what PredictionsFragment.onPause saves, under the same keys, before the
        // fragment loads today's tips.
        SharedPreferences preferences = getSharedPreferences(packageName, MODE_PRIVATE);
        mEditor = preferences.edit();
        // Each read falls back to the static's current value, so a missing key keeps whatever the
        // field already holds, for example an email set before launch.
        userPrimaryEmail = preferences.getString("KEY_USER_PRIMARY_EMAIL", userPrimaryEmail);
        rewardTime = preferences.getString("KEY_REWARD_TIME", rewardTime);
        rewardPurse = preferences.getInt("KEY_USER_REWARD", rewardPurse);
        ravePaymentStatus = preferences.getBoolean("KEY_RAVE_PAYMENT", ravePaymentStatus);
        remainingDays = preferences.getInt("KEY_REMAINNG_DAYS", remainingDays);
        // The date comes from getPreviousDate(0), so the name is baseUrl plus today's yyyyMMdd
        // plus .json; baseUrl must be set before this runs.
        todayTips = baseUrl + getPreviousDate(0) + ".json";

        UserEmailFetcher userEmailFetcher = new UserEmailFetcher(this);
        userEmailFetcher.requestEmailDetails();
        // Uses the email restored above, which is null until one has been saved or set.
        userEmailFetcher.hasActiveSubscription(userPrimaryEmail);

        setContentView(R.layout.activity_main);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.main_menu, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == R.id.game) {
            // Opens the gameFragment destination in the nav_host_fragment graph; true marks the
            // item as handled, and other items go to the default handling.
            Navigation.findNavController(this, R.id.nav_host_fragment).navigate(R.id.gameFragment);
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    // The subscribe box of the tips list
    public void subscribe(View view) {
        // Opens the payment screen with no extras.
        startActivity(new Intent(this, FlutterWavePayment.class));
    }
}

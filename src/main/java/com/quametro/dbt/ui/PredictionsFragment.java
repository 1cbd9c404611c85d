/*
 * Loads a JSON array of tips from a URL, turns it into ListViewData rows and shows them in a
 * RecyclerView, with month-by-month browsing of older results. requestData is the single fetch
 * path: it records the URL, runs an OkHttp call, and on success getAppDataDetails parses the rows
 * on the worker thread before updateDisplay binds them on the UI thread. Navigation state lives in
 * the mActivity fields (previousValueCounter, previousResultAvailable, navigatePrevious,
 * retryCount, lastViewedUrl) and in static MainActivity flags. The previous button, the scroll
 * listener, the back callback and the retry snackbar all share that state. onCreateView must run
 * first, because it assigns the views every later callback touches.
 */
package com.quametro.dbt.ui;

import android.app.ProgressDialog;
import android.content.Context;
import android.graphics.Color;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.activity.OnBackPressedCallback;
import androidx.annotation.NonNull;
import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.interstitial.InterstitialAd;
import com.google.android.gms.ads.interstitial.InterstitialAdLoadCallback;
import com.google.android.material.snackbar.Snackbar;
import com.quametro.dbt.R;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PredictionsFragment extends Fragment {

    public static final String TAG = "PredictionsFragment";
    UserEmailFetcher mUserEmailFetcher;
    public Button previousButton;
    private AdView mAdView;
    private InterstitialAd mInterstitialAd;
    private Toast backToast;

    /**
     * Rows from the last successful parse, written on the OkHttp worker thread just before
     * updateDisplay reads them on the UI thread.
     */
    private ListViewData[] mListViewData;

    private RecyclerView mRecyclerView;

    /**
     * A MainActivity object created here and used only as a holder for instance fields; the
     * hosting activity is always reached through getActivity().
     */
    private MainActivity mActivity = new MainActivity();
    private TextView mEmptyText;

    private SwipeRefreshLayout mSwipeRefreshLayout;

    /**
     * Builds one ListViewData per array element, in order, and clears and then re-sets the static
     * free and VIP flags from each element's type. Odds are multiplied into a running product that
     * is stored as a row's total only when that row's last flag is true, and then reset to 1, so
     * each ticket's total covers only its own rows. Example: odds 1.5 and 2.0 (last) give 3.0 on
     * the second row, and a following 1.2 (last) gives 1.2. A missing key or non-array input
     * throws JSONException.
     */
    private ListViewData[] getAppDataDetails(String jsonData) throws JSONException {
        MainActivity.isFreeTipAvailable = false;
        MainActivity.isVipTipAvailable = false;

        JSONArray ticketData = new JSONArray(jsonData);
        double AccumulatorValue = 1D;
        // Seed for grouping: a row becomes a date header (setFirstItem true) when its raw date
        // string differs, ignoring case, from the previous row's date.
        String previousDate = "Wednesday 27.11.2019";

        int len = ticketData.length();

        ListViewData tips[] = new ListViewData[len];

        for (int i = 0; i < len; i++) {
            JSONObject jsonTip = ticketData.getJSONObject(i);
            ListViewData tip = new ListViewData();

            AccumulatorValue = AccumulatorValue * jsonTip.getDouble("odd");

            if (jsonTip.getBoolean("last")) {

                tip.setTotal(AccumulatorValue);
                AccumulatorValue = 1;
            }

            // formatDate reads the raw value as yyyyMMdd; the raw string, not this formatted one,
            // is what the header check below compares.
            tip.setDate(formatDate(jsonTip.getString("date")));
            // Subtitle reads "country, league - time", with the time converted by normalizedTime.
            tip.setCountryLeague(jsonTip.getString("country") + ", " + jsonTip.getString("league") + " - " + normalizedTime(jsonTip.getString("time")));
            tip.setHomeTeam(jsonTip.getString("home"));
            tip.setAwayTeam(jsonTip.getString("away"));

            tip.setScores(jsonTip.getString("score"), getActivity());
            tip.setLastItem(jsonTip.getBoolean("last"));
            tip.setType(jsonTip.getString("type"));
            tip.setPick(jsonTip.getString("pick"), getActivity());
            tip.setOdds(jsonTip.getDouble("odd"));
            tip.setOutcome(jsonTip.getString("score"), jsonTip.getString("pick"));

            if (previousDate.equalsIgnoreCase(jsonTip.getString("date"))) {
                tip.setFirstItem(false);

            } else {
                tip.setFirstItem(true);
                previousDate = jsonTip.getString("date");
            }

            if (jsonTip.getString("type").equalsIgnoreCase("free")) {
                MainActivity.isFreeTipAvailable = true;
            }

            if (jsonTip.getString("type").equalsIgnoreCase("vip")) {
                MainActivity.isVipTipAvailable = true;
            }

            tips[i] = tip;
        }
        return tips;
    }

    public static PredictionsFragment newInstance() {
        return new PredictionsFragment();
    }

    /**
     * Does nothing except show a toast when no network is connected. Otherwise it starts the check
     * that sets previousResultAvailable for the month one step further back than
     * previousValueCounter. It then enqueues the call and hands the result or the error to the UI
     * thread.
     */
    private void requestData(String url) {

        // Stored before the call, so Retry, pull-to-refresh and updateDisplay act on this URL even
        // when the call fails.
        mActivity.lastViewedUrl = url;
        final ProgressDialog progressDialog = new ProgressDialog(getActivity(), R.style.dialog);
        progressDialog.setProgressStyle(android.R.style.Animation);
        progressDialog.setCancelable(false);

        if (isNetworkAvailable()) {
            // Example: with previousValueCounter 0, getPreviousMonth(1) gives the current month,
            // so the checked URL is baseUrl followed by that yyyyMM and ".json".
            validateURLInBackground(MainActivity.baseUrl + getPreviousMonth(mActivity.previousValueCounter + 1) + ".json");
            progressDialog.show();

            // A swipe refresh already shows its own spinner, so the dialog is closed straight
            // after being shown.
            if (mSwipeRefreshLayout.isRefreshing()) {
                progressDialog.dismiss();
            }

            OkHttpClient client = new OkHttpClient();
            Request request = new Request.Builder().url(url).build();

            Call call = client.newCall(request);
            call.enqueue(new Callback() {
                @Override
                public void onFailure(Call call, final IOException e) {
                    // The user may have left the screen while the call ran.
                    if (getActivity() == null) {
                        return;
                    }
                    getActivity().runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            progressDialog.dismiss();
                            if (mSwipeRefreshLayout.isRefreshing()) {
                                mSwipeRefreshLayout.setRefreshing(false);
                            }

                            // While retryCount is below 2, the retry snackbar is shown and
                            // errorConnecting raises the count. From the third consecutive failure
                            // on, the alert dialog is shown instead. Only updateDisplay resets the
                            // count to 0.
                            if (!(mActivity.retryCount < 2)) {
                                alertUserAboutError(false);
                            } else {
                                errorConnecting();
                            }
                        }
                    });
                }

                @Override
                public void onResponse(Call call, Response response) throws IOException {
                    try {
                        // Runs on OkHttp's worker thread; the whole body is read into memory
                        // before the detached-fragment check.
                        final String jsonDataString = response.body().string();
                        Log.v(TAG, jsonDataString);
                        if (getActivity() == null) {
                            return;
                        }

                        // A non-2xx status goes to the invalid-response dialog through
                        // alertUserAboutError(true).
                        if (response.isSuccessful()) {
                            // A JSONException here skips the UI update. It is logged below and
                            // only the progress indicators are closed.
                            mListViewData = getAppDataDetails(jsonDataString);
                            getActivity().runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    updateDisplay();
                                    progressDialog.dismiss();
                                    onItemsLoadComplete();
                                }
                            });
                        } else {
                            progressDialog.dismiss();
                            getActivity().runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    if (mSwipeRefreshLayout.isRefreshing()) {
                                        mSwipeRefreshLayout.setRefreshing(false);
                                    }
                                    alertUserAboutError(true);
                                }
                            });
                        }
                    } catch (IOException e) {
                        // Thrown by reading the body; the list is left as it was and only the
                        // progress indicators are closed.
                        Log.e(TAG, "Exception caught: ", e);
                        stopProgress(progressDialog);
                    } catch (JSONException e) {
                        Log.e(TAG, "JSON exception caught: ", e);
                        stopProgress(progressDialog);
                    }
                }
            });
        }
    }

    // Closes the progress dialog and the refresh spinner from a worker thread after a failed read.
    private void stopProgress(final ProgressDialog progressDialog) {
        if (getActivity() == null) {
            return;
        }
        getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                progressDialog.dismiss();
                onItemsLoadComplete();
            }
        });
    }

    /**
     * Binds mListViewData through a new adapter and layout manager. A user counts as subscribed
     * when hasActiveSubscription or ravePaymentStatus is true. The empty text appears when the
     * list holds no tip of the user's tier (no free tip for a free user, no VIP tip for a
     * subscriber), while the list itself still stays visible. Afterwards it sets up the previous
     * button, records whether today's URL is shown, and counts the load toward the interstitial.
     */
    private void updateDisplay() {
        // A successful load ends the failure streak that requestData's onFailure counts.
        mActivity.retryCount = 0;

        mEmptyText.setVisibility(View.GONE);
        boolean subscribed = MainActivity.hasActiveSubscription || MainActivity.ravePaymentStatus;
        mEmptyText.setText(subscribed ? getString(R.string.sorry_vip_user) : getString(R.string.sorry_free_user));

        if (!MainActivity.isFreeTipAvailable && !subscribed) {
            mEmptyText.setVisibility(View.VISIBLE);
        }

        if (!MainActivity.isVipTipAvailable && subscribed) {
            mEmptyText.setVisibility(View.VISIBLE);
        }

        mRecyclerView.setVisibility(View.VISIBLE);
        ListViewAdapter adapter = new ListViewAdapter(getActivity(), mListViewData);
        mRecyclerView.setAdapter(adapter);
        RecyclerView.LayoutManager layoutManager = new LinearLayoutManager(getActivity());
        mRecyclerView.setLayoutManager(layoutManager);

        // The button is made visible here only on today's view; on an older month only its label
        // and navigatePrevious are updated.
        if (mActivity.previousResultAvailable) {
            if (mActivity.lastViewedUrl.equalsIgnoreCase(MainActivity.todayTips)) {
                previousButton.setVisibility(View.VISIBLE);
            }
            previousButton.setText(mActivity.lastViewedUrl.equalsIgnoreCase(MainActivity.todayTips) ? getString(R.string.view_previous_tips) : getString(R.string.view_previous_month));
            mActivity.navigatePrevious = true;
        }
        MainActivity.viewingToday = (mActivity.lastViewedUrl.equalsIgnoreCase(MainActivity.todayTips));
        // Read by displayInterstitial on the next line to decide whether an ad is due.
        MainActivity.historyBrowseCount++;
        displayInterstitial();
    }

    // AsyncTask to validate the URL
    private class URLValidationTask extends AsyncTask<String, Void, Boolean> {

        /**
         * Only constructs a URL object without touching the network, so true means the string is
         * well-formed, not that the file exists.
         */
        @Override
        protected Boolean doInBackground(String... params) {
            String urlString = params[0];
            try {
                new URL(urlString);
                return true; // URL is valid
            } catch (MalformedURLException e) {
                return false; // URL is invalid
            }
        }

        /**
         * Runs on the UI thread and sets the flag that updateDisplay, the previous button and the
         * scroll listener read.
         */
        @Override
        protected void onPostExecute(Boolean isValid) {
            mActivity.previousResultAvailable = isValid;
        }
    }

    private void validateURLInBackground(String url) {
        new URLValidationTask().execute(url);
    }

    /**
     * true shows the invalid-response dialog used for an unsuccessful HTTP status; false shows the
     * alert dialog used after repeated connection failures. Both use the framework fragment
     * manager under the same tag.
     */
    public void alertUserAboutError(boolean value) {

        AlertDialogFragment dialog = new AlertDialogFragment();
        InvalidResponse invalidResponseDialog = new InvalidResponse();

        if (value) {
            invalidResponseDialog.show(getActivity().getFragmentManager(), "error_dialog");
        } else {
            dialog.show(getActivity().getFragmentManager(), "error_dialog");
        }

    }

    /**
     * Steps one offset back toward today and reloads that month, as the previous button counts
     * the offset in months.
     */
    void backPressed() {

        mEmptyText.setVisibility(View.GONE);
        mActivity.previousValueCounter--;
        // Example: counter 3 becomes 2, and getPreviousMonth(2) gives the month before the current
        // one.
        String prevView = MainActivity.baseUrl + getPreviousMonth(mActivity.previousValueCounter) + ".json";
        requestData(prevView);
    }

    /**
     * Only for non-subscribers, and only once an interstitial has loaded. The count must pass 3
     * before the first ad and pass 7 after that. Showing an ad resets the count to 1, and each
     * load adds one, so the next ad comes seven loads later (count 8).
     */
    public void displayInterstitial() {
        if ((mInterstitialAd != null) && (!MainActivity.hasActiveSubscription && !MainActivity.ravePaymentStatus)) {
            if (MainActivity.historyBrowseCount > 3) {
                if (!MainActivity.interstitialDisplayed || MainActivity.historyBrowseCount > 7) {
                    mInterstitialAd.show(getActivity());
                    MainActivity.interstitialDisplayed = true;
                    MainActivity.historyBrowseCount = 1;
                }
            }
        }
    }

    /**
     * Counts one more failed attempt, then shows a centred, content-width snackbar whose action
     * retries.
     */
    public void errorConnecting() {
        mActivity.retryCount++;
        // Indefinite, so it stays until Retry is tapped. Retry reloads the URL that failed.
        final Snackbar snack = Snackbar.make(getActivity().findViewById(R.id.coordinatorLayout), R.string.error_connecting, Snackbar.LENGTH_INDEFINITE);

        snack.setAction(getString(R.string.retry_button), new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                requestData(mActivity.lastViewedUrl);
                snack.dismiss();
            }
        });
        View snackbarView = snack.getView();
        // The cast holds only while the snackbar's parent is a CoordinatorLayout; any other parent
        // makes it throw ClassCastException.
        CoordinatorLayout.LayoutParams params = (CoordinatorLayout.LayoutParams) snackbarView.getLayoutParams();
        params.gravity = Gravity.CENTER;
        snackbarView.setLayoutParams(params);

        TextView textView = snackbarView.findViewById(R.id.snackbar_text);
        // setTextAlignment is used from API 23 (M); older versions centre the text by gravity.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            textView.setTextAlignment(View.TEXT_ALIGNMENT_CENTER);
        } else {
            textView.setGravity(Gravity.CENTER);
        }

        snackbarView.getLayoutParams().width = FrameLayout.LayoutParams.WRAP_CONTENT;
        snackbarView.setBackgroundColor(ContextCompat.getColor(getActivity(), R.color.grey));
        snack.setActionTextColor(getResources().getColor(R.color.green));
        snack.show();
    }

    /**
     * Reads only the first eight characters as yyyyMMdd and returns the full weekday name plus
     * dd.MM.yyyy in the device locale. A shorter or non-numeric string throws. The month is
     * reduced by 1 because Calendar months start at 0.
     */
    public String formatDate(String date) {
        Calendar calendar = Calendar.getInstance();
        SimpleDateFormat df = new SimpleDateFormat("EEEE dd.MM.yyyy", Locale.getDefault());
        calendar.set(Integer.parseInt(date.substring(0, 4)), Integer.parseInt(date.substring(4, 6)) - 1, Integer.parseInt(date.substring(6, 8)));
        return df.format(new Date(calendar.getTimeInMillis()));

    }

    /**
     * Returns the date daysAgo days before today as yyyyMMdd. Zero gives today.
     */
    public String getPreviousDate(int daysAgo) {
        Calendar calendar = Calendar.getInstance();
        SimpleDateFormat yearMonthDay = new SimpleDateFormat("yyyyMMdd", Locale.ENGLISH);
        calendar.add(Calendar.DAY_OF_YEAR, (-daysAgo));

        return yearMonthDay.format(new Date(calendar.getTimeInMillis()));
    }

    /**
     * monthOffset 1 gives the current month and 2 the month before, as yyyyMM. A monthOffset of 0
     * gives next month.
     */
    public String getPreviousMonth(int monthOffset) {
        Calendar calendar = Calendar.getInstance();
        SimpleDateFormat yearMonth = new SimpleDateFormat("yyyyMM", Locale.ENGLISH);
        // Subtracts monthOffset - 1 months, and Calendar.add rolls the year, so offset 2 in
        // January gives December of the previous year.
        calendar.add(Calendar.MONTH, (-(monthOffset - 1)));

        return yearMonth.format(new Date(calendar.getTimeInMillis()));
    }

    /**
     * Today as yyyyMMdd; adding zero days leaves the calendar unchanged, so this equals
     * getPreviousDate(0).
     */
    public String todayUrl() {
        Calendar calendar = Calendar.getInstance();
        SimpleDateFormat yearMonthDay = new SimpleDateFormat("yyyyMMdd", Locale.ENGLISH);
        calendar.add(Calendar.DAY_OF_YEAR, 0);

        return yearMonthDay.format(new Date(calendar.getTimeInMillis()));

    }


    /**
     * Returns false and shows a long toast when there is no active network or it isn't connected;
     * requestData then skips the fetch.
     */
    public boolean isNetworkAvailable() {
        ConnectivityManager manager = (ConnectivityManager) getActivity().getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo networkInfo = manager.getActiveNetworkInfo();

        boolean isAvailable = true;
        if (networkInfo == null || !networkInfo.isConnected()) {
            Toast.makeText(getActivity(), R.string.network_is_unavailable, Toast.LENGTH_LONG).show();
            isAvailable = false;
        }

        return isAvailable;
    }

    /**
     * For a range "start-end", converts only the end time from GMT+01 to the device's default zone
     * and keeps the start as given. Example: "20:00-21:45" on a device at GMT+03 gives "20:00 -
     * 23:45". A time without a hyphen is returned unchanged, and the split uses only the first
     * hyphen.
     */
    public String normalizedTime(String time) {
        if (time.indexOf("-") != -1) {
            String start = time.substring(0, time.indexOf("-"));
            String end = time.substring(time.indexOf("-") + 1);
            // Spaces are stripped from the end part so "HH:mm" can parse it; the start keeps any
            // spaces it had.
            end = end.replace(" ", "");

            DateFormat format = new SimpleDateFormat("HH:mm", Locale.ENGLISH);
            format.setTimeZone(TimeZone.getTimeZone("GMT+01"));

            // Falls back to the unconverted time if the end part can't be parsed
            String convertedTime = time;
            try {
                Date endDate = format.parse(end);
                DateFormat newFormat = new SimpleDateFormat("HH:mm", Locale.getDefault());

                convertedTime = start + " - " + newFormat.format(endDate);
            } catch (ParseException e) {
                e.printStackTrace();
            }

            time = convertedTime;
        }
        return time;
    }

    /**
     * On a new thread, sends a HEAD request to the notice URL for the user's tier. Notice_Dialog
     * is shown on the UI thread only for a 200 reply, and any exception counts as no notice.
     * setFollowRedirects is a static setting, so turning it off applies to every HttpURLConnection
     * in the process, and a redirect reply also counts as no notice.
     */
    public void notice() {
        Thread thread = new Thread() {
            boolean isValid = false;

            @Override
            public void run() {
                try {

                    HttpURLConnection.setFollowRedirects(false);
                    HttpURLConnection con;
                    String urlString;

                    if (!MainActivity.hasActiveSubscription && !MainActivity.ravePaymentStatus) {
                        urlString = MainActivity.noticeUrl;
                    } else {
                        urlString = MainActivity.noticeUrlVIP;
                    }
                    URL url = new URL(urlString);
                    con = (HttpURLConnection) url.openConnection();
                    con.setRequestMethod("HEAD");
                    con.connect();
                    isValid = (con.getResponseCode() == HttpURLConnection.HTTP_OK);
                    con.disconnect();

                } catch (Exception e) {
                    e.printStackTrace();
                    isValid = false;
                }

                if (getActivity() == null) {
                    return;
                }
                getActivity().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (isValid) {
                            Notice_Dialog notice_dialog = new Notice_Dialog(getActivity());
                            notice_dialog.show();
                        }
                    }
                });

            }
        };
        thread.start();

    }

    // Get refreshed flist elements
    void refreshItems() {
        // Pull-to-refresh reloads whichever URL was requested last, which can be an older month.
        requestData(mActivity.lastViewedUrl);
    }

    // Fetch is completed
    void onItemsLoadComplete() {
        // Stop the refreshing indicator
        mSwipeRefreshLayout.setRefreshing(false);
    }

    /**
     * Registers a back handler tied to this fragment's lifecycle. On today's view (counter 0), the
     * first press shows a toast, and a second press while that toast is still tracked hands back
     * to the activity. With a counter below 2 it returns to today's tips, and from 2 upward it
     * steps one month toward today through backPressed.
     */
    @Override
    public void onAttach(@NonNull Context context) {
        super.onAttach(context);

        OnBackPressedCallback callback = new OnBackPressedCallback(true) {
            @Override
            public void handleOnBackPressed() {

                if (mActivity.previousValueCounter == 0) {
                    if (backToast == null) {
                        backToast = Toast.makeText(getContext(), R.string.press_back_to_exit, Toast.LENGTH_SHORT);
                        backToast.show();

                        // Clears the toast reference after 2.5 seconds, so a later press starts
                        // the two-press sequence again.
                        Handler handler = new Handler();
                        handler.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                backToast = null;
                            }
                        }, 2500L);
                    } else {
                        // Disabled first so the activity's back dispatch skips this callback
                        // instead of calling it again.
                        setEnabled(false);
                        requireActivity().onBackPressed();
                    }
                } else {
                    if (mActivity.previousValueCounter < 2) {
                        mActivity.previousValueCounter = 0;
                        requestData(MainActivity.todayTips);
                    } else {
                        backPressed();
                    }
                }
            }
        };

        requireActivity().getOnBackPressedDispatcher().
                addCallback(this, callback);
    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    /**
     * Assigns the views, starts the first load of today's tips, loads the banner and interstitial
     * ads, attaches the refresh, button and scroll listeners, and finally starts the notice check.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View rootView = inflater.inflate(R.layout.fragment_predictions, container, false);
        mUserEmailFetcher = new UserEmailFetcher(getActivity());

        mRecyclerView = rootView.findViewById(R.id.recycleView);
        mEmptyText = rootView.findViewById(R.id.empty_view);

        mSwipeRefreshLayout = rootView.findViewById(R.id.swipeRefresh);
        previousButton = rootView.findViewById(R.id.previousButton);

        RecyclerView.LayoutManager layoutManager = new LinearLayoutManager(getActivity());
        mRecyclerView.setLayoutManager(layoutManager);
        mRecyclerView.setHasFixedSize(true);
        // Must follow the findViewById calls, since requestData reads mSwipeRefreshLayout right
        // away.
        requestData(MainActivity.todayTips);
        validateURLInBackground(MainActivity.baseUrl + getPreviousMonth(mActivity.previousValueCounter + 1) + ".json");
        // Initialize the AdView
        mAdView = rootView.findViewById(R.id.adView);

        // Create an AdRequest
        AdRequest adRequest = new AdRequest.Builder().build();

        // Load the ad into the AdView
        mAdView.loadAd(adRequest);

        // The banner is still requested but hidden for subscribers.
        mAdView.setVisibility(MainActivity.hasActiveSubscription || MainActivity.ravePaymentStatus ? View.GONE : View.VISIBLE);

        InterstitialAd.load(getActivity(), getString(R.string.interstitial_ad_unit_id),
                adRequest, new InterstitialAdLoadCallback() {
                    @Override
                    public void onAdFailedToLoad(@NonNull LoadAdError loadAdError) {
                        super.onAdFailedToLoad(loadAdError);
                        // Left null, so displayInterstitial shows nothing.
                        mInterstitialAd = null;
                    }

                    @Override
                    public void onAdLoaded(@NonNull InterstitialAd interstitialAd) {
                        super.onAdLoaded(interstitialAd);
                        mInterstitialAd = interstitialAd;
                    }
                });

        mSwipeRefreshLayout.setColorSchemeColors(Color.RED, Color.GREEN, Color.BLUE, Color.CYAN);
        mSwipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                refreshItems();
            }
        });

        // When navigatePrevious is set and an older result is available, each tap goes one month
        // further back, with a negative counter first clamped to 0. Example: counter 0 becomes 1,
        // and getPreviousMonth(1) loads the current month's file. When the scroll listener has
        // switched the button to today mode (navigatePrevious false), a tap resets the counter and
        // reloads today's tips. Otherwise a tap does nothing.
        previousButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (mActivity.previousResultAvailable && mActivity.navigatePrevious) {

                    if (mActivity.previousValueCounter < 0) {
                        mActivity.previousValueCounter = 0;
                    }
                    mActivity.previousValueCounter++;
                    String prevView = MainActivity.baseUrl + getPreviousMonth(mActivity.previousValueCounter) + ".json";
                    requestData(prevView);
                } else if (!mActivity.navigatePrevious) {
                    mActivity.previousValueCounter = 0;
                    requestData(MainActivity.todayTips);
                }
            }
        });

        // Shows the previous button on today's view or at the end of the list, hides it while a
        // fling settles and shows it again when scrolling stops. Scrolling toward the top on an
        // older month relabels it as today's tips and clears navigatePrevious, which turns a tap
        // into a reload of today. Scrolling toward the end restores the previous label.
        mRecyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(@NonNull RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
                if (mActivity.lastViewedUrl == MainActivity.todayTips || !recyclerView.canScrollVertically(1)) {
                    if (mActivity.previousResultAvailable) {
                        previousButton.setVisibility(View.VISIBLE);
                        previousButton.setText(mActivity.lastViewedUrl == MainActivity.todayTips ? getString(R.string.view_previous_tips) : getString(R.string.view_previous_month));
                        mActivity.navigatePrevious = true;
                    }
                }

                if (newState == RecyclerView.SCROLL_STATE_SETTLING) {
                    previousButton.setVisibility(View.GONE);
                } else if (newState == RecyclerView.SCROLL_STATE_IDLE) {
                    previousButton.setVisibility(View.VISIBLE);
                }
            }

            @Override
            public void onScrolled(@NonNull RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                if (dy > 0) {
                    if (mActivity.previousResultAvailable) {
                        previousButton.setText(mActivity.lastViewedUrl == MainActivity.todayTips ? getString(R.string.view_previous_tips) : getString(R.string.view_previous_month));
                        mActivity.navigatePrevious = true;
                    }
                } else {
                    if (mActivity.lastViewedUrl != MainActivity.todayTips) {
                        previousButton.setText(R.string.view_today_tips);
                        mActivity.navigatePrevious = false;
                    }
                }
            }
        });
        notice();
        return rootView;
    }

    /**
     * Each time the fragment pauses, writes the email, reward time, reward balance, payment flag
     * and remaining days through MainActivity's shared editor; apply saves them asynchronously.
     */
    @Override
    public void onPause() {
        super.onPause();
        MainActivity.mEditor.putString("KEY_USER_PRIMARY_EMAIL", MainActivity.userPrimaryEmail);
        MainActivity.mEditor.putString("KEY_REWARD_TIME", mActivity.rewardTime);
        MainActivity.mEditor.putInt("KEY_USER_REWARD", MainActivity.rewardPurse);
        MainActivity.mEditor.putBoolean("KEY_RAVE_PAYMENT", MainActivity.ravePaymentStatus);
        MainActivity.mEditor.putInt("KEY_REMAINNG_DAYS", MainActivity.remainingDays);
        MainActivity.mEditor.apply();
    }
}

/*
 * Drives MainActivity under Robolectric against a mock server to test the tips screen. It covers
 * which rows a free or paid user sees and how each row looks, the empty text and swipe refresh. It
 * also steps back through monthly tip files with the previous button and back press, and checks
 * the retry and error dialogs, the offline toast, the notice dialog and the interstitial. Many
 * steps treat a change in MainActivity.historyBrowseCount as the sign that a load has finished,
 * and check the paths the server recorded through requested().
 */
package com.quametro.dbt.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.ConnectivityManager;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.quametro.dbt.R;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;

import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.SocketPolicy;

public class TipsScreenTest extends AppTestBase {
    /**
     * Shared tips: a free one that won, a free undecided one (score ?-?) with an over 2.5 pick,
     * and a VIP one that lost.
     */
    static final String FREE_WON = tip(1.5, false, "free", "Arsenal", "Chelsea", "2-1", "1");
    static final String FREE_UNDECIDED_LAST = tip(2.0, true, "free", "Leeds", "Everton", "?-?", "o2.5");
    static final String VIP_LOST = tip(3.0, true, "vip", "Spurs", "Fulham", "0-1", "x");

    /**
     * Lays the list out at a fixed 480 by 4000 pixels so RecyclerView binds its rows; without a
     * layout pass findViewHolderForAdapterPosition returns null and reading itemView throws.
     */
    static View row(MainActivity activity, int position) {
        RecyclerView list = activity.findViewById(R.id.recycleView);
        list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 480, 4000);
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    static String text(View view, int id) {
        return ((TextView) view.findViewById(id)).getText().toString();
    }

    /**
     * Gives the drawable resource id the background was inflated from, as recorded by
     * Robolectric's shadow, so a test can tell the won, lost and plain looks apart.
     */
    static int background(View view, int id) {
        return shadowOf(view.findViewById(id).getBackground()).getCreatedFromResId();
    }

    @Test
    public void startShowsTodaysTipsForAFreeUser() throws Exception {
        // Rows 0 and 1 are the two free tips; the VIP tip still takes row 2, but its games block
        // is hidden for a free user.
        serve("/" + today + ".json", FREE_WON, FREE_UNDECIDED_LAST, VIP_LOST);
        MainActivity activity = launch();

        assertTrue(requested().contains("GET /" + today + ".json"));
        View first = row(activity, 0), last = row(activity, 1);
        assertEquals(View.VISIBLE, first.findViewById(R.id.dateView).getVisibility());
        assertEquals(View.GONE, last.findViewById(R.id.dateView).getVisibility());
        assertEquals("England, Premier League - x - 19:00", text(first, R.id.countyLeagueLabel));
        // Pick 1 with score 2-1 reads as a home win and takes the won background.
        assertEquals("Arsenal wins", text(first, R.id.pickValue));
        assertEquals("1.50", text(first, R.id.oddsValue));
        assertEquals(R.drawable.won, background(first, R.id.pickHolder));
        assertEquals(View.VISIBLE, first.findViewById(R.id.good).getVisibility());
        assertEquals("Over 2.5 goals", text(last, R.id.pickValue));
        // The total multiplies the free tips' odds: 1.50 x 2.00 = 3.00.
        assertEquals("Total odds: 3.00", text(last, R.id.total));
        assertEquals(View.VISIBLE, last.findViewById(R.id.subscribe).getVisibility());
        assertEquals(View.GONE, row(activity, 2).findViewById(R.id.games).getVisibility());
        assertEquals(View.GONE, activity.findViewById(R.id.empty_view).getVisibility());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.adView).getVisibility());
    }

    @Test
    public void undecidedTipKeepsItsTypeLook() throws Exception {
        serve("/" + today + ".json", FREE_UNDECIDED_LAST);
        View undecided = row(launch(), 0);

        // With score ?-? neither the pick nor the odds take a won or lost look.
        assertEquals(R.drawable.bg_pick, background(undecided, R.id.pickHolder));
        assertEquals(R.drawable.bg_pick, background(undecided, R.id.oddsValue));
        assertEquals(View.GONE, undecided.findViewById(R.id.good).getVisibility());
    }

    @Test
    public void subscriberRestoredAtStartSeesVipTipsWithoutAds() throws Exception {
        // A 30-day record starting today, plus the saved email and payment flag, must let
        // MainActivity restore a paid user at start with all 30 days left.
        storeUser("ann@mail.com", "Ann", today, 30);
        activityPreferences().edit().putString("KEY_USER_PRIMARY_EMAIL", "ann@mail.com")
                .putBoolean("KEY_RAVE_PAYMENT", true).commit();
        serve("/" + today + ".json", VIP_LOST);
        MainActivity activity = launch();

        assertEquals("ann@mail.com", MainActivity.userPrimaryEmail);
        assertTrue(MainActivity.ravePaymentStatus);
        assertEquals(30, MainActivity.remainingDays);
        assertEquals(View.GONE, activity.findViewById(R.id.empty_view).getVisibility());
        View vip = row(activity, 0);
        assertEquals(View.VISIBLE, vip.findViewById(R.id.games).getVisibility());
        assertEquals(R.drawable.lost, background(vip, R.id.pickHolder));
        assertEquals(R.drawable.bg_teams_vip, background(vip, R.id.hometeamValue));
        assertEquals(View.GONE, activity.findViewById(R.id.adView).getVisibility());
        // A paid user's notice is looked up with a HEAD request at /notice/vip.html.
        assertTrue(requested().contains("HEAD /notice/vip.html"));
    }

    /**
     * Same preferences file MainActivity reads, named by MainActivity.packageName.
     */
    static android.content.SharedPreferences activityPreferences() {
        return RuntimeEnvironment.getApplication().getSharedPreferences(MainActivity.packageName, Context.MODE_PRIVATE);
    }

    @Test
    public void emptyTextWhenNoTipOfTheUsersTier() throws Exception {
        // Only a VIP tip exists, so a free user has no row of their tier and gets the
        // sorry_free_user text.
        serve("/" + today + ".json", VIP_LOST);
        MainActivity activity = launch();

        TextView empty = activity.findViewById(R.id.empty_view);
        assertEquals(View.VISIBLE, empty.getVisibility());
        assertEquals(activity.getString(R.string.sorry_free_user), empty.getText().toString());
    }

    /**
     * Robolectric performs no swipe gesture, so the private listener is read by reflection and
     * called directly. setRefreshing(true) first mimics the gesture, so a test can then check that
     * the spinner is turned off after the load. The wait ends once historyBrowseCount changes.
     */
    static void refresh(MainActivity activity) throws Exception {
        SwipeRefreshLayout swipe = activity.findViewById(R.id.swipeRefresh);
        Field listener = SwipeRefreshLayout.class.getDeclaredField("mListener");
        listener.setAccessible(true);
        swipe.setRefreshing(true);
        int loads = MainActivity.historyBrowseCount;
        ((SwipeRefreshLayout.OnRefreshListener) listener.get(swipe)).onRefresh();
        waitUntil(() -> MainActivity.historyBrowseCount != loads);
    }

    @Test
    public void swipeRefreshReloadsTheLastUrl() throws Exception {
        serve("/" + today + ".json", FREE_WON);
        MainActivity activity = launch();
        refresh(activity);

        // One GET comes at launch and one from the refresh.
        assertEquals(2, requested().stream().filter(p -> p.equals("GET /" + today + ".json")).count());
        assertFalse(((SwipeRefreshLayout) activity.findViewById(R.id.swipeRefresh)).isRefreshing());
    }

    /**
     * Path of a monthly tips file: offset 1 adds 0 months and gives the current month, 2 the month
     * before, 3 two months back.
     */
    static String month(int offset) {
        Calendar calendar = Calendar.getInstance();
        calendar.add(Calendar.MONTH, 1 - offset);
        return "/" + new SimpleDateFormat("yyyyMM", Locale.ENGLISH).format(calendar.getTime()) + ".json";
    }

    @SuppressWarnings("unchecked")
    static void scroll(MainActivity activity, int dy) throws Exception {
        RecyclerView list = activity.findViewById(R.id.recycleView);
        Field listeners = RecyclerView.class.getDeclaredField("mScrollListeners");
        listeners.setAccessible(true);
        for (RecyclerView.OnScrollListener listener : (List<RecyclerView.OnScrollListener>) listeners.get(list)) {
            listener.onScrolled(list, 0, dy);
        }
    }

    String lastRequest() {
        List<String> all = requested();
        return all.get(all.size() - 1);
    }

    /**
     * A viewId of 0 means a back press; otherwise the view is clicked. Either way the step waits
     * for a load to finish and checks that the last request was a GET of the expected path.
     */
    void press(MainActivity activity, int viewId, String expectedRequest) throws Exception {
        int loads = MainActivity.historyBrowseCount;
        if (viewId == 0) {
            activity.getOnBackPressedDispatcher().onBackPressed();
        } else {
            activity.findViewById(viewId).performClick();
        }
        waitUntil(() -> MainActivity.historyBrowseCount != loads);
        assertEquals("GET " + expectedRequest, lastRequest());
    }

    @Test
    public void previousStepsBackThroughMonthsAndBackReturnsToToday() throws Exception {
        // Today's file and three monthly files are served so every step below finds an answer.
        for (String path : new String[]{"/" + today + ".json", month(1), month(2), month(3)}) {
            serve(path, FREE_WON);
        }
        MainActivity activity = launch();
        Button previous = activity.findViewById(R.id.previousButton);
        assertEquals(activity.getString(R.string.view_previous_tips), previous.getText().toString());

        press(activity, R.id.previousButton, month(1));
        // After scrolling up, the button offers today's tips and pressing it returns to today;
        // after scrolling down, it offers the previous month and steps one month further back.
        scroll(activity, -5);
        assertEquals(activity.getString(R.string.view_today_tips), previous.getText().toString());
        press(activity, R.id.previousButton, "/" + today + ".json");
        press(activity, R.id.previousButton, month(1));
        scroll(activity, 5);
        assertEquals(activity.getString(R.string.view_previous_month), previous.getText().toString());
        press(activity, R.id.previousButton, month(2));
        scroll(activity, 5);
        press(activity, R.id.previousButton, month(3));

        // Back presses retrace the months visited, newest first, down to today.
        press(activity, 0, month(2));
        press(activity, 0, month(1));
        press(activity, 0, "/" + today + ".json");
        // At today the first back press only shows the press_back_to_exit toast; the second
        // finishes the activity.
        activity.getOnBackPressedDispatcher().onBackPressed();
        assertEquals(activity.getString(R.string.press_back_to_exit), ShadowToast.getTextOfLatestToast());
        assertFalse(activity.isFinishing());
        activity.getOnBackPressedDispatcher().onBackPressed();
        assertTrue(activity.isFinishing());
    }

    static TextView snackbarText(MainActivity activity) {
        return activity.findViewById(R.id.snackbar_text);
    }

    @Test
    public void failedCallsOfferRetryTwiceThenTheConnectionErrorDialog() throws Exception {
        serve("/" + today + ".json", FREE_WON);
        MainActivity activity = launch();
        // Registered after launch, so only the month(1) request fails, by the server dropping the
        // connection.
        answers.put(month(1), new MockResponse().setSocketPolicy(SocketPolicy.DISCONNECT_AFTER_REQUEST));

        activity.findViewById(R.id.previousButton).performClick();
        // Each failure shows an error_connecting snackbar whose action repeats the same request.
        // When the second retry also fails, the error_dialog AlertDialogFragment appears instead,
        // for three month(1) requests in total.
        for (int attempt = 1; attempt <= 2; attempt++) {
            waitUntil(() -> snackbarText(activity) != null);
            assertEquals(activity.getString(R.string.error_connecting), snackbarText(activity).getText().toString());
            int requests = requested().size();
            activity.findViewById(R.id.snackbar_action).performClick();
            waitUntil(() -> requested().size() > requests);
            assertEquals("GET " + month(1), lastRequest());
        }
        waitUntil(() -> activity.getFragmentManager().findFragmentByTag("error_dialog") != null);

        assertTrue(activity.getFragmentManager().findFragmentByTag("error_dialog") instanceof AlertDialogFragment);
        assertEquals(3, requested().stream().filter(p -> p.equals("GET " + month(1))).count());
    }

    @Test
    public void anErrorAnswerShowsTheInvalidResponseDialog() throws Exception {
        // Nothing is served for today's path here, and the answer must lead to the InvalidResponse
        // dialog under the same error_dialog tag.
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        waitUntil(() -> activity.getFragmentManager().findFragmentByTag("error_dialog") != null);

        assertTrue(activity.getFragmentManager().findFragmentByTag("error_dialog") instanceof InvalidResponse);
    }

    @Test
    public void aMalformedAnswerClosesTheProgressDialog() throws Exception {
        answers.put("/" + today + ".json", new MockResponse().setBody("not json"));
        Robolectric.buildActivity(MainActivity.class).setup();
        // Taken right after setup, while the request is still pending, so the wait checks the
        // dialog that this load opened.
        android.app.Dialog progress = ShadowDialog.getLatestDialog();
        waitUntil(() -> !progress.isShowing());

        assertFalse(progress.isShowing());
    }

    @Test
    public void leavingBeforeTheAnswerDoesNotCrash() throws Exception {
        List<Throwable> crashes = new java.util.concurrent.CopyOnWriteArrayList<>();
        Thread.UncaughtExceptionHandler previous = Thread.getDefaultUncaughtExceptionHandler();
        // Records errors thrown on any thread, so an error from a callback that runs after destroy
        // is caught rather than lost. The previous handler is restored in finally so later tests
        // are unaffected.
        Thread.setDefaultUncaughtExceptionHandler((thread, error) -> crashes.add(error));
        try {
            // Both answers are held back 1 second, so they arrive after the activity is destroyed;
            // the 2-second sleep lets them land, and idle() runs what they post.
            answers.put("/" + today + ".json", new MockResponse().setBody("[" + FREE_WON + "]").setHeadersDelay(1000, java.util.concurrent.TimeUnit.MILLISECONDS));
            answers.put("/notice/free.html", new MockResponse().setHeadersDelay(1000, java.util.concurrent.TimeUnit.MILLISECONDS));
            Robolectric.buildActivity(MainActivity.class).setup().pause().stop().destroy();
            Thread.sleep(2000);
            idle();
        } finally {
            Thread.setDefaultUncaughtExceptionHandler(previous);
        }
        assertEquals(List.of(), crashes);
    }

    @Test
    public void offlineShowsAToastAndLoadsNothing() throws Exception {
        ConnectivityManager connectivity = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
        // With no active network, the activity must see itself as offline.
        shadowOf(connectivity).setActiveNetworkInfo(null);
        Robolectric.buildActivity(MainActivity.class).setup();
        // Gives any background work time to start before checking; only GET requests are counted,
        // not HEAD.
        Thread.sleep(300);
        idle();

        assertEquals(RuntimeEnvironment.getApplication().getString(R.string.network_is_unavailable), ShadowToast.getTextOfLatestToast());
        assertFalse(requested().stream().anyMatch(p -> p.startsWith("GET")));
    }

    @Test
    public void aFoundNoticeIsShownInTheNoticeDialog() throws Exception {
        // An empty 200 answer for the free notice marks it as found.
        answers.put("/notice/free.html", new MockResponse());
        serve("/" + today + ".json", FREE_WON);
        launch();
        waitUntil(() -> ShadowDialog.getLatestDialog() instanceof Notice_Dialog);

        Notice_Dialog notice = (Notice_Dialog) ShadowDialog.getLatestDialog();
        assertTrue(notice.isShowing());
        // The dialog's content view holds the WebView as its first child, and Robolectric's shadow
        // records the URL it loaded.
        WebView page = (WebView) ((ViewGroup) notice.findViewById(android.R.id.content)).getChildAt(0);
        assertEquals(MainActivity.noticeUrl, shadowOf(page).getLastLoadedUrl());
    }

    @Test
    public void interstitialShowsOnTheFourthLoad() throws Exception {
        serve("/" + today + ".json", FREE_WON);
        MainActivity activity = launch();
        // Launch plus three refreshes makes four loads. After the third refresh the interstitial
        // has shown and historyBrowseCount reads 1, not 4.
        refresh(activity);
        refresh(activity);
        assertFalse(MainActivity.interstitialDisplayed);
        refresh(activity);

        assertTrue(MainActivity.interstitialDisplayed);
        assertEquals(1, MainActivity.historyBrowseCount);
    }
}

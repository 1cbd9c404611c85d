/*
 * Gives each app test a fresh MockWebServer, answers looked up by exact request path, and reset
 * static app state, plus helpers to build tip JSON, pump the main looper and read or write user
 * records in Firebase. A test sets its answers with serve, then calls launch, which returns once
 * the first load has counted itself.
 */
package com.quametro.dbt.ui;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ValueEventListener;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.TimeZone;
import java.util.concurrent.ConcurrentHashMap;
import java.util.function.BooleanSupplier;

import okhttp3.mockwebserver.Dispatcher;
import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.RecordedRequest;

/** Starts the app against a local server whose answers each test sets by path. */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestBase {
    final MockWebServer server = new MockWebServer();
    /**
     * The dispatcher runs on the server's thread while tests write answers, hence a concurrent
     * map; paths is guarded by its own lock for the same reason.
     */
    final Map<String, MockResponse> answers = new ConcurrentHashMap<>();
    final List<String> paths = new ArrayList<>();
    String today;

    @Before
    public void startServer() throws Exception {
        // Fixes the zone before today is computed, so the test and the app derive the same
        // yyyyMMdd.
        TimeZone.setDefault(TimeZone.getTimeZone("UTC"));
        today = new MainActivity().getPreviousDate(0);
        java.util.logging.Logger.getLogger(MockWebServer.class.getName()).setLevel(java.util.logging.Level.WARNING);
        server.setDispatcher(new Dispatcher() {
            @Override
            public MockResponse dispatch(RecordedRequest request) {
                synchronized (paths) {
                    paths.add(request.getMethod() + " " + request.getPath());
                }
                MockResponse answer = answers.get(request.getPath());
                return answer != null ? answer : new MockResponse().setResponseCode(404);
            }
        });
        server.start();
        MainActivity.baseUrl = server.url("/").toString();
        MainActivity.noticeUrl = server.url("/notice/free.html").toString();
        MainActivity.noticeUrlVIP = server.url("/notice/vip.html").toString();
        // Statics outlive each test in one JVM, so the fields these tests depend on are reset
        // here.
        MainActivity.userPrimaryEmail = null;
        MainActivity.subscriberName = null;
        MainActivity.remainingDays = 0;
        MainActivity.historyBrowseCount = 0;
        MainActivity.ravePaymentStatus = false;
        MainActivity.hasActiveSubscription = false;
        MainActivity.interstitialDisplayed = false;
        // Clears the whole database root, so records and prices from an earlier test are gone.
        FirebaseDatabase.getInstance().getReference().setValue(null);
    }

    @After
    public void stopServer() throws Exception {
        server.shutdown();
    }

    static String tip(double odd, boolean last, String type, String home, String away, String score, String pick) {
        // %s prints the odd through Double.toString, so 1.5 reads 1.5, and ENGLISH keeps the
        // formatting fixed; date, country, league and time are the same in every tip.
        return String.format(java.util.Locale.ENGLISH, "{\"odd\":%s,\"last\":%s,\"date\":\"20261217\",\"country\":\"England\","
                + "\"league\":\"Premier League\",\"time\":\"x-20:00\",\"home\":\"%s\",\"away\":\"%s\",\"score\":\"%s\","
                + "\"type\":\"%s\",\"pick\":\"%s\"}", odd, last, home, away, score, type, pick);
    }

    void serve(String path, String... tips) {
        // With no tips the body is an empty array [].
        answers.put(path, new MockResponse().setBody("[" + String.join(",", tips) + "]"));
    }

    List<String> requested() {
        synchronized (paths) {
            // A copy, so callers can iterate while the server keeps recording.
            return new ArrayList<>(paths);
        }
    }

    static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    static void waitUntil(BooleanSupplier condition) throws InterruptedException {
        // Waits at most about five seconds and never fails by itself; the final idle runs work
        // queued by the last check, and the caller's assertions catch a timeout.
        for (int i = 0; i < 500 && !condition.getAsBoolean(); i++) {
            Thread.sleep(10);
            idle();
        }
        idle();
    }

    /** What the database stand-in holds at users/dbt/<email>, read as the app reads it. */
    static Subscribers storedUser(String email) throws InterruptedException {
        final Subscribers[] stored = new Subscribers[1];
        // Reads under the email with every dot replaced by 998; the idle call lets the listener
        // run, and null comes back when nothing is stored or no answer has arrived.
        FirebaseDatabase.getInstance().getReference().child("users").child("dbt").child(email.replace(".", "998"))
                .addListenerForSingleValueEvent(new ValueEventListener() {
                    @Override
                    public void onDataChange(DataSnapshot snapshot) {
                        stored[0] = snapshot.getValue(Subscribers.class);
                    }

                    @Override
                    public void onCancelled(DatabaseError error) {
                    }
                });
        idle();
        return stored[0];
    }

    static void storeUser(String email, String user, String date, int period) {
        Subscribers record = new Subscribers();
        record.setUser(user);
        record.setEmail(email);
        record.setDateSubscribed(date);
        record.setSubscriptionPeriod(period);
        FirebaseDatabase.getInstance().getReference().child("users").child("dbt").child(email.replace(".", "998")).setValue(record);
    }

    /** Starts the app from its launcher and waits for the first load to be shown. */
    MainActivity launch() throws InterruptedException {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        // historyBrowseCount is reset to 0 before each test, so this waits for this launch's first
        // load, up to waitUntil's limit.
        waitUntil(() -> MainActivity.historyBrowseCount > 0);
        return activity;
    }
}

/*
 * Runs the app once against a MockWebServer and prints the tips list as lines of text. The
 * dispatcher picks today's or this month's sample file by path, the activity is built through
 * create, start and resume, and the main looper is pumped until the list has an adapter; each item
 * is then bound into a fresh view holder and its visible fields are joined.
 */
package com.quametro.dbt;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.quametro.dbt.ui.MainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.nio.file.Files;
import java.nio.file.Paths;

import okhttp3.mockwebserver.Dispatcher;
import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.RecordedRequest;

/**
 * The app's start as its host does it (README): a local server serves the sample tips in
 * stubs/tips/ as today's file and this month's; the app starts from its manifest and this prints
 * what the tips screen then shows. Not a test; run it with mvn -B test -Dtest=Start.
 */
@RunWith(RobolectricTestRunner.class)
public class Start {

    @Test
    public void start() throws Exception {
        MockWebServer server = new MockWebServer();
        // Same formatter and default time zone as MainActivity.onCreate, so the path the app
        // requests and this name agree when both run on one day.
        String today = new MainActivity().getPreviousDate(0);
        server.setDispatcher(new Dispatcher() {
            @Override
            public MockResponse dispatch(RecordedRequest request) throws InterruptedException {
                String path = request.getPath();
                // substring(0, 6) keeps yyyyMM, the month file; any other path gets 404, and an
                // unreadable sample file gets 500.
                String file = path.equals("/" + today + ".json") ? "today"
                        : path.equals("/" + today.substring(0, 6) + ".json") ? "month" : null;
                try {
                    return file == null ? new MockResponse().setResponseCode(404)
                            : new MockResponse().setBody(new String(Files.readAllBytes(Paths.get("stubs/tips/" + file + ".json"))));
                } catch (java.io.IOException e) {
                    return new MockResponse().setResponseCode(500);
                }
            }
        });
        server.start();
        // Set before the activity is built, since onCreate reads baseUrl into todayTips.
        MainActivity.baseUrl = server.url("/").toString();
        MainActivity.noticeUrl = server.url("/notice/free.html").toString();
        MainActivity.noticeUrlVIP = server.url("/notice/vip.html").toString();

        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        RecyclerView list = activity.findViewById(R.id.recycleView);
        // Polls at most 500 times at 10 ms, about five seconds, running queued main-thread work
        // each time; a list still without an adapter prints no rows.
        for (int i = 0; i < 500 && list.getAdapter() == null; i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
        System.out.println("== " + MainActivity.todayTips);
        RecyclerView.Adapter adapter = list.getAdapter();
        for (int i = 0; adapter != null && i < adapter.getItemCount(); i++) {
            RecyclerView.ViewHolder holder = adapter.createViewHolder(list, 0);
            adapter.bindViewHolder(holder, i);
            View row = holder.itemView;
            StringBuilder line = new StringBuilder();
            // Rows whose games view is hidden are reported by a fixed line instead of their
            // fields.
            if (row.findViewById(R.id.games).getVisibility() != View.VISIBLE) {
                System.out.println("(VIP row, shown to subscribers)");
                continue;
            }
            for (int id : new int[]{R.id.dateView, R.id.countyLeagueLabel, R.id.hometeamValue, R.id.scoreValue,
                    R.id.awayteamValue, R.id.pickValue, R.id.oddsValue, R.id.total, R.id.show_vip_button}) {
                TextView text = row.findViewById(id);
                // A field counts only if it and its parent are visible; the date goes first with
                // no separator, so a row reads date | league | home and so on.
                if (text.getVisibility() == View.VISIBLE && ((View) text.getParent()).getVisibility() == View.VISIBLE) {
                    line.append(id == R.id.dateView ? "" : " | ").append(text.getText());
                }
            }
            System.out.println(line);
        }
        TextView empty = activity.findViewById(R.id.empty_view);
        if (empty.getVisibility() == View.VISIBLE) {
            System.out.println(empty.getText());
        }
        server.shutdown();
    }
}

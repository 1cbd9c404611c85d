/*
 * Checks ListViewData's logic without launching the app: settling a tip from its score and pick
 * code, turning codes and scores into display text, deriving the country icon and resource ids,
 * and which fields survive a Parcel round trip.
 */
package com.quametro.dbt.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.content.Context;
import android.os.Parcel;

import com.quametro.dbt.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class ListViewDataTest {
    final Context context = RuntimeEnvironment.getApplication();

    static ListViewData game() {
        ListViewData data = new ListViewData();
        data.setHomeTeam("Home");
        data.setAwayTeam("Away");
        return data;
    }

    @Test
    public void outcomePerPickCode() {
        // Each row is score, pick and expected outcome. Codes are case-insensitive; oN.N and uN.N
        // compare total goals, so 5-1 totals 6 and loses u5.5 while 0-0 loses o0.5; an unknown
        // code such as corners loses, and a score that is not two numbers is undecided.
        String[][] cases = {
                {"2-1", "1", "won"}, {"2-1", "2", "lost"}, {"1-1", "X", "won"}, {"1-2", "x2", "won"},
                {"0-1", "1x", "lost"}, {"1-0", "X1", "won"}, {"0-0", "2x", "won"}, {"2-0", "12", "won"}, {"1-1", "12", "lost"},
                {"2-1", "o2.5", "won"}, {"1-1", "O2.5", "lost"}, {"0-0", "o0.5", "lost"}, {"1-1", "u2.5", "won"},
                {"3-0", "u2.5", "lost"}, {"5-1", "u5.5", "lost"}, {"1-1", "bts", "won"}, {"1-0", "bts", "lost"},
                {"1-0", "nbts", "won"}, {"2-1", "corners", "lost"}, {"?-?", "1", "undecided"},
                {"Postponed", "1", "undecided"}, {"1-?", "1", "undecided"}};
        for (String[] c : cases) {
            ListViewData data = game();
            data.setOutcome(c[0], c[1]);
            // The message names the failing case.
            assertEquals(c[0] + " " + c[1], c[2], data.getOutcome());
        }
    }

    @Test
    public void pickAndScoreTexts() {
        // Pairs of code and text; a code with no rule, such as HT 1, is shown as given.
        String[][] picks = {{"O2.5", "Over 2.5 goals"}, {"u0.5", "Under 0.5 goals"}, {"bts", "Both teams to score"},
                {"nbts", "Not both teams to score"}, {"12", "Home/Away"}, {"x1", "Home win or draw"},
                {"2x", "Away win or draw"}, {"1", "Home wins"}, {"2", "Away wins"}, {"x", "Draw"}, {"HT 1", "HT 1"}};
        for (String[] p : picks) {
            ListViewData data = game();
            data.setPick(p[0], context);
            assertEquals(p[1], data.getPick());
        }
        ListViewData data = game();
        // Only Postponed is replaced by a string resource; other words stay as written.
        data.setScores("Postponed", context);
        assertEquals(context.getString(R.string.postponed), data.getScores());
        data.setScores("canceled", context);
        assertEquals("canceled", data.getScores());
    }

    @Test
    public void countryIconAndResourceLookups() {
        ListViewData data = game();
        // The icon is the part before the comma, lower-cased with spaces turned into underscores;
        // a value with no comma leaves the previous icon in place.
        data.setCountryLeague("South Africa, Premier Soccer League - 20:00");
        assertEquals("south_africa", data.getCountryIcon());
        data.setCountryLeague("World Cup");
        assertEquals("south_africa", data.getCountryIcon());

        assertEquals(R.drawable.won_icon, ListViewData.getResId("won_icon", R.drawable.class));
        // Reflective lookup by field name gives -1 when the class has no such field, and outcome
        // names match regardless of case.
        assertEquals(-1, ListViewData.getResId("no_such_icon", R.drawable.class));
        assertEquals(R.drawable.won_icon, data.getOutcomeId("WON"));
        assertEquals(R.drawable.lost_icon, data.getOutcomeId("lost"));
        assertEquals(R.drawable.undecided, data.getOutcomeId("undecided"));
    }

    @Test
    public void parcelCarriesOnlyItsParcelledFields() {
        ListViewData data = game();
        data.setCountryLeague("Spain, La Liga - 21:00");
        data.setScores("2-1", context);
        data.setPick("1", context);
        data.setOdds(1.85);
        data.setOutcome("2-1", "1");
        data.setProb(0.6);
        data.setDate("Thursday 17.12.2026");
        data.setType("vip");
        Parcel parcel = Parcel.obtain();
        data.writeToParcel(parcel, 0);
        // Rewinds to the start so the copy reads what was just written.
        parcel.setDataPosition(0);
        ListViewData copy = ListViewData.CREATOR.createFromParcel(parcel);

        assertEquals("Spain, La Liga - 21:00", copy.getCountryLeague());
        assertEquals("Home", copy.getHomeTeam());
        assertEquals("Away", copy.getAwayTeam());
        assertEquals("2-1", copy.getScores());
        assertEquals("Home wins", copy.getPick());
        assertEquals(1.85, copy.getOdds(), 0);
        assertEquals("won", copy.getOutcome());
        assertEquals(0.6, copy.getProb(), 0);
        // Date, type and country icon are not written, so the copy has them null.
        assertNull(copy.getDate());
        assertNull(copy.getType());
        assertNull(copy.getCountryIcon());
    }
}

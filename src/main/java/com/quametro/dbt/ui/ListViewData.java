/*
 * Holds one prediction row (match, league, pick, odds, score, outcome and list-position flags),
 * which the list adapter reads when binding. Several setters translate raw feed values: setPick
 * turns pick codes into display text, setScores localizes status words, setCountryLeague derives
 * an icon name, and setOutcome grades a raw pick code against a score. The team-based pick codes
 * read the home and away names, so those setters must run before setPick. The class is Parcelable,
 * writing and reading a subset of its fields in one fixed order.
 */
package com.quametro.dbt.ui;

import android.content.Context;
import android.os.Parcel;
import android.os.Parcelable;

import com.quametro.dbt.R;

import java.lang.reflect.Field;

public class ListViewData implements Parcelable {

    private String mDate;
    private String mCountryLeague;
    private String mHomeTeam;
    private String mAwayTeam;
    private String mScores;
    private String mPick;
    private String mPrediction;
    private String mOutcome;
    /**
     * Derived from the league text by setCountryIcon rather than set from outside.
     */
    private String mCountryIcon;
    private String mType;
    private String mValue;
    private double mOdds, mTotal;
    private boolean mIsLastItem;
    private boolean mIsFirstItem;
    /**
     * Boxed, unlike the odds and total, so it can hold null while unset.
     */
    private Double mProb;

    public ListViewData() {
    }

    /**
     * Reads in exactly the order writeToParcel writes; date, type, value, prediction, icon, total
     * and the position flags are not in the parcel and stay null, 0.0 or false.
     */
    private ListViewData(Parcel parcel) {

        mCountryLeague = parcel.readString();
        mHomeTeam = parcel.readString();
        mAwayTeam = parcel.readString();
        mScores = parcel.readString();
        mPick = parcel.readString();
        mOdds = parcel.readDouble();
        mOutcome = parcel.readString();
        mProb = parcel.readDouble();

    }

    // get outcome of any given game
    private boolean didWeWin(String scores, String pick) {

        // Only the first and last characters are read, each as one digit; "2-1" gives home 2, away
        // 1, total 3.
        int homeGoals = Character.getNumericValue(scores.charAt(0));
        int awayGoals = Character.getNumericValue(scores.charAt((scores.length() - 1)));
        int totalGoals = (Character.getNumericValue(scores.charAt(0)) +
                Character.getNumericValue(scores.charAt((scores.length() - 1))));
        boolean homeWon = homeGoals - awayGoals > 0;
        boolean awayWon = homeGoals - awayGoals < 0;
        boolean draw = homeGoals - awayGoals == 0;
        boolean bts = homeGoals > 0 && awayGoals > 0;

        // Codes are lowercased first, so "O2.5" matches. Example with score "2-1": "o2.5" wins (3
        // > 2), "bts" wins (both sides scored), "x2" loses (neither away win nor draw).
        switch (pick.toLowerCase()) {
            case "o0.5":
                return totalGoals > 0;
            case "o1.5":
                return totalGoals > 1;
            case "o2.5":
                return totalGoals > 2;
            case "o3.5":
                return totalGoals > 3;
            case "o4.5":
                return totalGoals > 4;
            case "o5.5":
                return totalGoals > 5;
            case "u0.5":
                return totalGoals < 1;
            case "u1.5":
                return totalGoals < 2;
            case "u2.5":
                return totalGoals < 3;
            case "u3.5":
                return totalGoals < 4;
            case "u4.5":
                return totalGoals < 5;
            case "u5.5":
                return totalGoals < 6;
            case "bts":
                return bts;
            case "nbts":
                return !bts;
            // "12" wins on any result except a draw.
            case "12":
                return homeWon || awayWon;
            case "1x":
                return homeWon || draw;
            case "x1":
                return homeWon || draw;
            case "2x":
                return awayWon || draw;
            case "x2":
                return awayWon || draw;
            case "1":
                return homeWon;
            case "2":
                return awayWon;
            case "x":
                return draw;
            // An unknown code grades as lost in setOutcome.
            default:
                return false;

        }

    }

    /**
     * looks up a resource id by its field name in the given class
     */
    public static int getResId(String resName, Class<?> c) {

        // Reads a static int field of c by name through reflection, such as a field of a generated
        // R class; the argument to getInt is ignored for a static field. Any failure, such as no
        // field with that name, prints the stack trace and returns -1.
        try {
            Field idField = c.getDeclaredField(resName);
            return idField.getInt(idField);
        } catch (Exception e) {
            e.printStackTrace();
            return -1;
        }
    }

    public String getAwayTeam() {
        return mAwayTeam;
    }

    public String getCountryIcon() {
        return mCountryIcon;
    }

    public String getCountryLeague() {
        return mCountryLeague;
    }

    public String getDate() {
        return mDate;
    }

    public String getHomeTeam() {
        return mHomeTeam;
    }

    public double getOdds() {
        return mOdds;
    }

    public String getOutcome() {
        return mOutcome;
    }

    // returns drawable for outcome of a pick
    public int getOutcomeId(String outcome) {

        // Case is ignored, e.g. "WON" gives won_icon; any other text, "undecided" included, gives
        // the undecided drawable.
        return outcome.equalsIgnoreCase("won") ? R.drawable.won_icon :
                outcome.equalsIgnoreCase("lost") ? R.drawable.lost_icon : R.drawable.undecided;

    }

    public String getPick() {
        return mPick;
    }

    public String getPrediction() {
        return mPrediction;
    }

    public Double getProb() {
        return mProb;
    }

    public String getScores() {
        return mScores;
    }

    public double getTotal() {
        return mTotal;
    }

    public String getType() {
        return mType;
    }

    public String getValue() {
        return mValue;
    }

    public boolean isFirstItem() {
        return mIsFirstItem;
    }

    public boolean isLastItem() {
        return mIsLastItem;
    }

    public void setAwayTeam(String awayTeam) {
        mAwayTeam = awayTeam;
    }

    public void setCountryIcon(String countryIcon) {

        // Keeps the text before the first comma, lowercased with spaces turned to underscores,
        // e.g. "South Africa, Premiership" becomes "south_africa". Without a comma the icon keeps
        // its previous value, null on a new object.
        if (countryIcon.indexOf(",") != -1) {
            mCountryIcon =
                    countryIcon.substring(0, countryIcon.indexOf(",")).toLowerCase().replace(" ", "_");

        }

    }

    public void setCountryLeague(String countryLeague) {
        mCountryLeague = countryLeague;
        // The icon name is derived again from the same text each time the league is set.
        setCountryIcon(countryLeague);
    }

    public void setDate(String date) {
        mDate = date;
    }

    public void setFirstItem(boolean firstItem) {
        mIsFirstItem = firstItem;
    }

    public void setHomeTeam(String homeTeam) {
        mHomeTeam = homeTeam;
    }

    public void setLastItem(boolean lastItem) {
        mIsLastItem = lastItem;
    }

    public void setOdds(double odds) {
        mOdds = odds;
    }

    public void setOutcome(String scores, String pick) {

        // A score is graded only if it has no "?" and starts and ends with a digit: "2-1" is
        // graded, while "?-?" or a status word such as "Postponed" gives "undecided". The score
        // here is the argument, not the stored mScores text.
        if (!scores.contains("?") && Character.isDigit(scores.charAt(0)) &&
                Character.isDigit(scores.charAt((scores.length() - 1)))) {

            if (didWeWin(scores, pick)) {
                mOutcome = "won";
            } else {
                mOutcome = "lost";
            }

        }

        else {
            mOutcome = "undecided";
        }

    }

    public void setPick(String pick, Context context) {

        // Codes are matched lowercased. The team-based cases join the stored names, e.g. home team
        // "Home FC" with code "1" gives "Home FC" plus the wins string; if the names are unset the
        // text starts with "null".
        switch (pick.toLowerCase()) {
            case "o0.5":
                mPick = context.getResources().getString(R.string.ov05);
                break;
            case "o1.5":
                mPick = context.getResources().getString(R.string.ov15);
                break;
            case "o2.5":
                mPick = context.getResources().getString(R.string.ov25);
                break;
            case "o3.5":
                mPick = context.getResources().getString(R.string.ov35);
                break;
            case "o4.5":
                mPick = context.getResources().getString(R.string.ov45);
                break;
            case "o5.5":
                mPick = context.getResources().getString(R.string.ov55);
                break;
            case "u0.5":
                mPick = context.getResources().getString(R.string.un05);
                break;
            case "u1.5":
                mPick = context.getResources().getString(R.string.un15);
                break;
            case "u2.5":
                mPick = context.getResources().getString(R.string.un25);
                break;
            case "u3.5":
                mPick = context.getResources().getString(R.string.un35);
                break;
            case "u4.5":
                mPick = context.getResources().getString(R.string.un45);
                break;
            case "u5.5":
                mPick = context.getResources().getString(R.string.un55);
                break;
            case "bts":
                mPick = context.getResources().getString(R.string.bts);
                break;
            case "nbts":
                mPick = context.getResources().getString(R.string.ots);
                break;
            case "12":
                // "12" shows both names, since either side winning counts.
                mPick = mHomeTeam + "/" + mAwayTeam;
                break;
            case "1x":
                mPick = mHomeTeam + context.getResources().getString(R.string.windraw);
                break;
            case "x1":
                mPick = mHomeTeam + context.getResources().getString(R.string.windraw);
                break;
            case "2x":
                mPick = mAwayTeam + context.getResources().getString(R.string.windraw);
                break;
            case "x2":
                mPick = mAwayTeam + context.getResources().getString(R.string.windraw);
                break;
            case "1":
                mPick = mHomeTeam + context.getResources().getString(R.string.wins);
                break;
            case "2":
                mPick = mAwayTeam + context.getResources().getString(R.string.wins);
                break;
            case "x":
                mPick = context.getResources().getString(R.string.draws);
                break;
            default:
                // Unknown codes are shown exactly as received.
                mPick = pick;

        }

    }

    public void setPrediction(String prediction) {
        mPrediction = prediction;
    }

    public void setProb(Double prob) {
        mProb = prob;
    }

    public void setScores(String scores, Context context) {

        // Matching is exact and case-sensitive, so only these three spellings are localized; any
        // other text, including a score such as "2-1", is stored unchanged.
        switch (scores) {
            case "Postponed":
                mScores = context.getResources().getString(R.string.postponed);
                break;
            case "Canceled":
                mScores = context.getResources().getString(R.string.canceled);
                break;
            case "Abandoned":
                mScores = context.getResources().getString(R.string.abandoned);
                break;
            default:
                mScores = scores;
        }

    }

    public void setTotal(double total) {
        mTotal = total;
    }

    public void setType(String type) {
        mType = type;
    }

    public void setValue(String value) {
        mValue = value;
    }

    @Override
    public int describeContents() {
        // No file descriptors are written, so no special content flags.
        return 0;
    }

    // marshall object data into the parcel
    @Override
    public void writeToParcel(Parcel parcel, int flags) {

        // Write order must match the private Parcel constructor field for field; adding a field
        // means changing both places the same way.
        parcel.writeString(mCountryLeague);
        parcel.writeString(mHomeTeam);
        parcel.writeString(mAwayTeam);
        parcel.writeString(mScores);
        parcel.writeString(mPick);
        parcel.writeDouble(mOdds);
        parcel.writeString(mOutcome);
        parcel.writeDouble(mProb);

    }

    /**
     * Android's Parcelable contract needs this static CREATOR to rebuild single objects and arrays
     * from a parcel.
     */
    public static final Parcelable.Creator<ListViewData> CREATOR = new Parcelable.Creator<ListViewData>() {
        @Override
        public ListViewData createFromParcel(Parcel parcel) {
            return new ListViewData(parcel);
        }

        @Override
        public ListViewData[] newArray(int size) {
            return new ListViewData[size];
        }

    };

}

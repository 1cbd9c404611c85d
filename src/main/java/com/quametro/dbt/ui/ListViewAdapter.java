/*
 * Feeds an array of ListViewData rows into a RecyclerView, inflating one daily_listview layout per
 * holder and filling it in bindListViewData. Each bind combines the row's type, outcome and
 * first/last flags with static flags read from MainActivity (active subscription, payment status,
 * whether today is being viewed) to choose which views show and which backgrounds they get.
 * Holders are recycled, so a bind sets backgrounds and visibilities for each row rather than
 * relying on layout defaults. Binding the last free row for a user without a subscription or
 * payment also sets MainActivity.lastItemViewed.
 */
package com.quametro.dbt.ui;

import android.content.Context;
import android.os.Build;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.quametro.dbt.R;

public class ListViewAdapter extends RecyclerView.Adapter<ListViewAdapter.ListViewHolder> {

    /**
     * Held as passed in, not copied here; list position n is array element n, and the array length
     * is the item count.
     */
    private ListViewData[] mListViewData;
    private MainActivity mMainActivity;
    /**
     * Used both to inflate rows and to load drawables and strings during each bind.
     */
    private Context mContext;

    public ListViewAdapter(Context context, ListViewData[] listViewData) {

        mListViewData = listViewData;
        mContext = context;

    }

    @Override
    public int getItemCount() {
        return mListViewData.length;
    }

    @Override
    public void onBindViewHolder(ListViewHolder holder, int position) {

        // Position only selects the data element; all view work happens in the holder.
        holder.bindListViewData(mListViewData[position]);

    }

    @Override
    public ListViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        // attachToRoot is false because RecyclerView attaches the view itself; passing parent
        // still lets the layout's parameters resolve against it.
        View view = LayoutInflater.from(mContext).inflate(R.layout.daily_listview, parent, false);
        ListViewHolder holder = new ListViewHolder(view);
        return holder;

    }

    /**
     * Inner, not static, so binding can reach the adapter's mContext for drawables and strings.
     */
    public class ListViewHolder extends RecyclerView.ViewHolder {

        public TextView mDate;
        public TextView mCountryLeague;
        public TextView mHomeTeam, mAwayTeam, mScores, mPick, mTotalOdds, mClickSubscribeText;
        public RelativeLayout mGames, mPickHolder, mClickSubscribe;
        public ImageView mGood, mClickHand;
        public TextView mOdds;

        /**
         * Each child view is looked up once per holder, so later binds only set values on these
         * references.
         */
        public ListViewHolder(View view) {
            super(view);

            mGames = view.findViewById(R.id.games);
            mDate = view.findViewById(R.id.dateView);
            mCountryLeague = view.findViewById(R.id.countyLeagueLabel);
            mHomeTeam = view.findViewById(R.id.hometeamValue);
            mAwayTeam = view.findViewById(R.id.awayteamValue);
            mScores = view.findViewById(R.id.scoreValue);
            mPick = view.findViewById(R.id.pickValue);
            mOdds = view.findViewById(R.id.oddsValue);
            mTotalOdds = view.findViewById(R.id.total);
            mPickHolder = view.findViewById(R.id.pickHolder);
            mClickSubscribe = view.findViewById(R.id.subscribe);
            mClickSubscribeText = view.findViewById(R.id.show_vip_button);
            mClickHand = view.findViewById(R.id.click_hand);
            mGood = view.findViewById(R.id.good);

        }

        /**
         * Steps run in a fixed order: type backgrounds, then the subscribe box, then texts and
         * totals, then outcome styling, so later steps win where they touch the same view.
         */
        public void bindListViewData(ListViewData listViewData) {

            // hide VIP tips unless the user has an active subscription or a completed payment
            mGames.setVisibility(listViewData.getType().equalsIgnoreCase("vip")
                    && !MainActivity.hasActiveSubscription && !MainActivity.ravePaymentStatus
                    ? View.GONE : View.VISIBLE);

            // The type check ignores case, so "VIP" and "vip" both take the VIP backgrounds; any
            // other type, "free" included, takes the plain ones.
            if (listViewData.getType().equalsIgnoreCase("vip")) {
                
                // setBackground exists from API 16 (JELLY_BEAN); older devices take the
                // setBackgroundDrawable branch with the same drawables. Each view gets its own
                // getDrawable call.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                    mCountryLeague.setBackground(ContextCompat.getDrawable(mContext, R.drawable.bg_teams_vip));
                    mHomeTeam.setBackground(ContextCompat.getDrawable(mContext, R.drawable.bg_teams_vip));
                    mAwayTeam.setBackground(ContextCompat.getDrawable(mContext, R.drawable.bg_teams_vip));
                    mScores.setBackground(ContextCompat.getDrawable(mContext, R.drawable.bg_teams_vip));
                    mPickHolder.setBackground(ContextCompat.getDrawable(mContext, R.drawable.bg_pick_vip));
                    mOdds.setBackground(ContextCompat.getDrawable(mContext, R.drawable.bg_pick_vip));
                }
                else {
                    mCountryLeague.setBackgroundDrawable(ContextCompat.getDrawable(mContext, R.drawable.bg_teams_vip));
                    mHomeTeam.setBackgroundDrawable(ContextCompat.getDrawable(mContext, R.drawable.bg_teams_vip));
                    mAwayTeam.setBackgroundDrawable(ContextCompat.getDrawable(mContext, R.drawable.bg_teams_vip));
                    mScores.setBackgroundDrawable(ContextCompat.getDrawable(mContext, R.drawable.bg_teams_vip));
                    mPickHolder.setBackgroundDrawable(ContextCompat.getDrawable(mContext, R.drawable.bg_pick_vip));
                    mOdds.setBackgroundDrawable(ContextCompat.getDrawable(mContext, R.drawable.bg_pick_vip));
                }

            } else {
                
                // Setting plain backgrounds here is what clears VIP backgrounds left on a recycled
                // holder.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                    mCountryLeague.setBackground(ContextCompat.getDrawable(mContext, R.drawable.bg_teams));
                    mHomeTeam.setBackground(ContextCompat.getDrawable(mContext, R.drawable.bg_teams));
                    mAwayTeam.setBackground(ContextCompat.getDrawable(mContext, R.drawable.bg_teams));
                    mScores.setBackground(ContextCompat.getDrawable(mContext, R.drawable.bg_teams));
                    mPickHolder.setBackground(ContextCompat.getDrawable(mContext, R.drawable.bg_pick));
                    mOdds.setBackground(ContextCompat.getDrawable(mContext, R.drawable.bg_pick));
                }
                else {
                    mCountryLeague.setBackgroundDrawable(ContextCompat.getDrawable(mContext, R.drawable.bg_teams));
                    mHomeTeam.setBackgroundDrawable(ContextCompat.getDrawable(mContext, R.drawable.bg_teams));
                    mAwayTeam.setBackgroundDrawable(ContextCompat.getDrawable(mContext, R.drawable.bg_teams));
                    mScores.setBackgroundDrawable(ContextCompat.getDrawable(mContext, R.drawable.bg_teams));
                    mPickHolder.setBackgroundDrawable(ContextCompat.getDrawable(mContext, R.drawable.bg_pick));
                    mOdds.setBackgroundDrawable(ContextCompat.getDrawable(mContext, R.drawable.bg_pick));
                }

            }

            // Baseline: the box shows only on the last free row while today's list is viewed. The
            // branches below can show it again, so a subscriber sees it on any day while a
            // non-subscriber sees it only for today.
            mClickSubscribe.setVisibility(listViewData.isLastItem() && listViewData.getType().equalsIgnoreCase("free")
                    && MainActivity.viewingToday ? View.VISIBLE : View.GONE);

            // show VIP combo box based on user's subscription status
            if ((MainActivity.hasActiveSubscription || MainActivity.ravePaymentStatus)
                    && listViewData.isLastItem() && listViewData.getType().equalsIgnoreCase("free")) {
                // Example: a subscriber viewing an earlier day has the box hidden by the baseline
                // (viewingToday false), and this line shows it again with the combo text.
                mClickSubscribe.setVisibility(View.VISIBLE);
                mClickHand.setVisibility(View.GONE);
                // The row's date is appended directly after the string resource, with no separator
                // added here.
                mClickSubscribeText.setText(mContext.getString(R.string.vip_combo) + listViewData.getDate());
            } else if (!MainActivity.hasActiveSubscription && !MainActivity.ravePaymentStatus
                    && listViewData.isLastItem() && listViewData.getType().equalsIgnoreCase("free")) {
                // The hand and prompt are set even when the baseline hid the box for a day other
                // than today.
                mClickHand.setVisibility(View.VISIBLE);
                mClickSubscribeText.setText(R.string.click_to_view_vip);
                // A static flag set whenever this row is bound for a non-subscriber; nothing in
                // this adapter sets it back to false.
                MainActivity.lastItemViewed = true;
            }

            mDate.setText(listViewData.getDate());
            // The date acts as a group header, shown only on the first row so the following rows
            // share it.
            mDate.setVisibility(listViewData.isFirstItem() ? View.VISIBLE : View.GONE);
            // Hides the total on every non-last row; the last-row block below sets its text.
            mTotalOdds.setVisibility(listViewData.isLastItem() ? View.VISIBLE : View.GONE);
            mCountryLeague.setText(listViewData.getCountryLeague());
            mHomeTeam.setText(listViewData.getHomeTeam());
            mAwayTeam.setText(listViewData.getAwayTeam());
            mScores.setText(listViewData.getScores());
            mPick.setText(listViewData.getPick());
            // format odds to 2 decimal places
            mOdds.setText(String.format("%.2f", listViewData.getOdds()));

            if(listViewData.isLastItem()) {
                // Example: a total of 3.456 is shown as the total label followed by "3.46".
                mTotalOdds.setText(mContext.getString(R.string.total) + String.format("%.2f", listViewData.getTotal()));
                mTotalOdds.setVisibility(View.VISIBLE);
            }

            // Runs after the type block and overwrites its pick and odds backgrounds for "won" and
            // "lost". An "undecided" row keeps its type's look.
            if (listViewData.getOutcome().equalsIgnoreCase("won")) {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                    mPickHolder.setBackground(ContextCompat.getDrawable(mContext, R.drawable.won));
                    mOdds.setBackground(ContextCompat.getDrawable(mContext, R.drawable.won));
                } else {
                    mPickHolder.setBackgroundDrawable(ContextCompat.getDrawable(mContext, R.drawable.won));
                    mOdds.setBackgroundDrawable(ContextCompat.getDrawable(mContext, R.drawable.won));
                }

                // The tick shows only for won rows; both other branches hide it so a recycled won
                // holder does not keep it.
                mGood.setVisibility(View.VISIBLE);
            } else if (listViewData.getOutcome().equalsIgnoreCase("lost")) {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                    mPickHolder.setBackground(ContextCompat.getDrawable(mContext, R.drawable.lost));
                    mOdds.setBackground(ContextCompat.getDrawable(mContext, R.drawable.lost));
                } else {
                    mPickHolder.setBackgroundDrawable(ContextCompat.getDrawable(mContext, R.drawable.lost));
                    mOdds.setBackgroundDrawable(ContextCompat.getDrawable(mContext, R.drawable.lost));
                }

                mGood.setVisibility(View.GONE);
            } else {
                mGood.setVisibility(View.GONE);
            }
        }

    }

}

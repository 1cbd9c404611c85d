/*
 * Works out whether the current user has an active subscription, by two routes that both write
 * their results into static fields of MainActivity. requestEmailDetails downloads a JSON array of
 * subscribers over HTTP and parses it into mSubscribers. Unless a subscription is already known,
 * it then matches userPrimaryEmail against that array. hasActiveSubscription(String) instead reads
 * the user's record from Firebase Realtime Database and creates a default record when none exists.
 * Both routes end in isSubscriberActive, so each returned boolean reflects the static fields at
 * call time, not the lookup it has just started.
 */
package com.quametro.dbt.ui;

import android.content.Context;
import android.util.Log;

import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ValueEventListener;

import java.io.IOException;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class UserEmailFetcher {
    public boolean activeSubscriber = false;

    private Context mContext;
    private String emailUrl = "https://subscribers.example/json/subscribers.json";
    /**
     * Stays null until an HTTP response has been parsed successfully.
     */
    Subscribers[] mSubscribers;
    private ArrayList<String> emails = new ArrayList<>();
    private String subscriptionDate;
    private Subscribers mSubscribersClass;

    UserEmailFetcher(Context context) {
        this.mContext = context;
    }

    /**
     * Returns only the "email" string of each array element, in order. An element that is not an
     * object or has no email throws JSONException.
     */
    private String[] getAppDataDetails(String appDetails) throws JSONException {
        JSONArray arrayEmailNode = new JSONArray(appDetails);
        int length = arrayEmailNode.length();
        String[] dataArray = new String[length];

        for (int i=0; i<length; i++) {
            JSONObject obj = arrayEmailNode.getJSONObject(i);
            String mEmail = obj.getString("email");
            dataArray[i] = mEmail;

        }

        return dataArray;
    }

    /**
     * Each element must have user, email, startDate and subPeriod. One bad element throws, so the
     * caller's mSubscribers keeps its old value.
     */
    private Subscribers[] getSubscribersDetails(String appDetails) throws JSONException {
        JSONArray arrayEmailNode = new JSONArray(appDetails);
        int length = arrayEmailNode.length();
        Subscribers[] dataArray = new Subscribers[length];

        for (int i=0; i<length; i++) {
            JSONObject obj = arrayEmailNode.getJSONObject(i);
            Subscribers mSubscribers = new Subscribers();
            mSubscribers.setUser(obj.getString("user"));
            mSubscribers.setEmail(obj.getString("email"));
            mSubscribers.setDateSubscribed(obj.getString("startDate"));
            mSubscribers.setSubscriptionPeriod(obj.getInt("subPeriod"));

            dataArray[i] = mSubscribers;

        }

        return dataArray;
    }

    /**
     * The email match ignores case, and the first matching entry wins. The result also counts
     * MainActivity.hasActiveSubscription, so an expired match still returns true when that flag is
     * set. If nothing was downloaded, it just returns the current flags.
     */
    boolean hasActiveSubscription(){

        if (mSubscribers != null) {
            for (Subscribers subscribers : mSubscribers) {
                if (subscribers.getEmail() != null && subscribers.getEmail().equalsIgnoreCase(MainActivity.userPrimaryEmail)) {
                    MainActivity.subscriberName = subscribers.getUser();
                    MainActivity.subscribPeriod = subscribers.getSubscriptionPeriod();

                    MainActivity.ravePaymentStatus = isSubscriberActive(subscribers.getDateSubscribed(),
                            subscribers.getSubscriptionPeriod());

                    break;
                }
            }
        }

        return MainActivity.hasActiveSubscription || MainActivity.ravePaymentStatus;

    }

    /**
     * Reads the record at users/<third segment of packageName>/<escaped email>.
     */
    boolean hasActiveSubscription(final String emailAdd){

        if (emailAdd != null) {
            String emailCopy = emailAdd;
            // Firebase keys may not contain '.'
            emailCopy = emailCopy.replace(".", "998");
            final String finalEmailCopy = emailCopy;

            DatabaseReference mDatabaseReference =  FirebaseDatabase.getInstance().getReference();
            // packageName needs at least three dot-separated segments, or the index throws.
            mDatabaseReference.child("users").child(MainActivity.packageName.split("[.]")[2])
                    .child(finalEmailCopy).addListenerForSingleValueEvent(new ValueEventListener() {
                @Override
                public void onDataChange(DataSnapshot snapshot) {
                    // The defaults are a fixed past start date and a period of 0, which give
                    // negative remaining days. A user with no record is therefore inactive.
                    boolean active = false;
                    MainActivity.subscribPeriod = 0;
                    subscriptionDate = "19800101";
                    if (snapshot.exists()) {
                        Subscribers storedSubscriber = snapshot.getValue(Subscribers.class);

                        MainActivity.subscriberName = storedSubscriber.getUser();
                        MainActivity.subscribPeriod = storedSubscriber.getSubscriptionPeriod();
                        subscriptionDate = storedSubscriber.getDateSubscribed();

                    } else {
                        // Stores the defaults, so the next lookup finds a record instead of
                        // creating one again.
                        Subscribers mSubscribers = new Subscribers();

                        mSubscribers.setEmail(emailAdd);
                        mSubscribers.setUser("");
                        mSubscribers.setSubscriptionPeriod(MainActivity.subscribPeriod);
                        mSubscribers.setDateSubscribed(subscriptionDate);

                        mDatabaseReference.child("users").child(MainActivity.packageName.split("[.]")[2])
                                .child(finalEmailCopy).setValue(mSubscribers);


                    }

                    // A stored record without a start date leaves active false.
                    if (subscriptionDate != null){
                        active = isSubscriberActive(subscriptionDate, MainActivity.subscribPeriod);
                    }

                    MainActivity.ravePaymentStatus = active;
                }

                @Override
                public void onCancelled(DatabaseError error) {

                }
            });
        }

        // The listener normally fires later, so this returns the status left by an earlier lookup.
        return MainActivity.ravePaymentStatus;

    }


    /**
     * Zero remaining days still counts as active. With a 30-day period, day 30 gives 0 and is
     * active, while day 31 gives -1 and is not.
     */
    public boolean isSubscriberActive(String subDate, int subscribPeriod) {
        MainActivity.remainingDays = remainingDays(subDate, subscribPeriod);

        return MainActivity.remainingDays >= 0;
    }

    /**
     * Subtracts the whole days elapsed since the start date from the period. For example, a start
     * 10 days and 5 hours ago with a period of 30 gives 30 - 10 = 20. A null date returns -4,
     * which reads as inactive.
     */
    public int remainingDays(String subDate, int subscribPeriod) {

        if (subDate != null) {
            SimpleDateFormat dateFormat = new SimpleDateFormat("yyyyMMdd", Locale.ENGLISH);
            Calendar calendarSubDate = Calendar.getInstance();
            Calendar calendarPresentDate = Calendar.getInstance();
            try {
                // If parsing fails, calendarSubDate keeps the current time, so elapsed days are 0
                // and the full period is returned.
                calendarSubDate.setTime(dateFormat.parse(subDate));
            } catch (ParseException e) {
                e.printStackTrace();
            }

            Date employee_DOB = calendarSubDate.getTime();
            Date todaysDate = calendarPresentDate.getTime();

            long diff = todaysDate.getTime() - employee_DOB.getTime();
            // Integer division by 86,400,000 ms drops partial days. The product fits in an int.
            long numOfDays = diff/(1000*60*60*24);
            int remainingDays =  (int) (subscribPeriod - numOfDays) ;

            return remainingDays;
        }

        return -4;
    }


    /**
     * Sends an asynchronous GET with OkHttp. Failures are ignored, and the callback runs off the
     * main thread.
     */
    public void requestEmailDetails() {
        OkHttpClient client = new OkHttpClient();

        Request request = new Request.Builder()
                .url(emailUrl)
                .build();

        Call call = client.newCall(request);

        call.enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                    try {
                        // The body is read and logged before the status is checked. Only a
                        // successful response is parsed.
                        String response_data = response.body().string();
                        Log.v(MainActivity.TAG, response_data);
                        if (response.isSuccessful()) {
                            mSubscribers = getSubscribersDetails(response_data);
                            // Skips the list match when a subscription is already known.
                            if (!MainActivity.hasActiveSubscription) {
                                hasActiveSubscription();
                            }
                        }
                    } catch (IOException e) {
                        Log.e(MainActivity.TAG, "Exception caught: ", e);
                    } catch (JSONException e) {
                        Log.e(MainActivity.TAG, "Exception caught: ", e);
                    }

            }
        });

    }
}

/*
 * A plain record of one subscriber. It has a no-argument constructor and getter and setter pairs,
 * so Firebase's snapshot.getValue can build it and store it, and the JSON parser can fill it field
 * by field.
 */
package com.quametro.dbt.ui;

public class Subscribers {

    private String mUser;
    private String mEmail;
    private String localEmail;
    /**
     * Kept as text in yyyyMMdd form, which UserEmailFetcher.remainingDays parses.
     */
    private String dateSubscribed;
    private int subscriptionPeriod; //refers to the number of days to be subscribed

    public Subscribers() {
    }

    public String getDateSubscribed() {
        return dateSubscribed;
    }

    public String getEmail() {
        return mEmail;
    }

    public String getLocalEmail() {
        return localEmail;
    }

    public int getSubscriptionPeriod() {
        return subscriptionPeriod;
    }

    public String getUser() {
        return mUser;
    }

    public void setDateSubscribed(String dateSubscribed) {
        this.dateSubscribed = dateSubscribed;
    }

    public void setEmail(String email) {
        this.mEmail = email;
    }

    public void setLocalEmail(String localEmail) {
        this.localEmail = localEmail;
    }

    public void setSubscriptionPeriod(int subscriptionPeriod) {
        this.subscriptionPeriod = subscriptionPeriod;
    }

    public void setUser(String user) {
        this.mUser = user;
    }
}

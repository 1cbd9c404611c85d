/*
 * Holds one currency's subscription prices for one, three, six and twelve months, read and written
 * through plain getters and setters.
 */
package com.quametro.dbt.ui;

public class PriceList {
    /**
     * The fields are package-private, so other classes in this package can also access them
     * directly.
     */
    String currency;
    double oneMonth;
    double sixMonths;
    double oneYear;
    double threeMonths;

    public String getCurrency() {
        return currency;
    }

    public double getOneMonth() {
        return oneMonth;
    }

    public double getOneYear() {
        return oneYear;
    }

    public double getSixMonths() {
        return sixMonths;
    }

    public double getThreeMonths() {
        return threeMonths;
    }

    public void setCurrency(String currency) {
        this.currency = currency;
    }

    public void setOneMonth(double oneMonth) {
        this.oneMonth = oneMonth;
    }

    public void setOneYear(double oneYear) {
        this.oneYear = oneYear;
    }

    public void setSixMonths(double sixMonths) {
        this.sixMonths = sixMonths;
    }

    public void setThreeMonths(double threeMonths) {
        this.threeMonths = threeMonths;
    }
}

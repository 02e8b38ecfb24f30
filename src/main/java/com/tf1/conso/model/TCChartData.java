package com.tf1.conso.model;

/**
 * One bar of the account chart: a month title and the amount refunded in it.
 */
public class TCChartData {

    private String mTitle;
    private float mAmount;

    public TCChartData(String title, float amount) {
        this.mTitle = title;
        this.mAmount = amount;
    }

    public String getTitle() {
        return mTitle;
    }

    public float getAmount() {
        return mAmount;
    }
}

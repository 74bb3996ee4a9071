/*
 * One survey of the survey wall: its link, reward and length in minutes (loi). Score and
 * count are set by IxtarelSdk after the fetch.
 */
package com.ixtarel.sdk.entities;

// Entity class
public class IxtarelSurvey {

    private String offer_url;
    private double virtual_currency_value;
    private String virtual_currency;
    private int loi;
    private int count;
    private int score;

    public String getOffer_url() {
        return offer_url;
    }

    public double getVirtual_currency_value() {
        return virtual_currency_value;
    }

    public String getVirtual_currency() {
        return virtual_currency;
    }

    public int getLoi() {
        return loi;
    }

    public int getCount() {
        return count;
    }

    public void setCount(int count) {
        this.count = count;
    }

    public int getScore() {
        return score;
    }

    public void setScore(int score) {
        this.score = score;
    }
}

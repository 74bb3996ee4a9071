/*
 * Serializable data holder for a claim: an id, the related offers, an IP and a country string, and
 * five long time values, all exposed through plain getters and setters.
 */
package com.ixtarel.sdk.entities;

import java.io.Serializable;
import java.util.Arrays;

// Entity class
public class IxtarelClaim implements Serializable {

    /* -------------------------------------------------------------------------------------*/
    /*                                                                                      */
    /*                                     Instance Fields                                  */
    /*                                                                                      */
    /*--------------------------------------------------------------------------------------*/

    private String id;
    /**
     * Stored and returned by reference; neither the constructor nor the accessors copy the array,
     * so changes made through one holder are seen by every other holder of the same array.
     */
    private IxtarelOffer[] offer;
    private String ip;
    private String country;
    /**
     * All time values are kept as raw longs; the class applies no units, conversion or ordering
     * between date, pending_date, sending_date, sent_date and postback_after.
     */
    private long date;
    private long pending_date;
    private long sending_date;
    private long sent_date;
    private long postback_after;

    /**
     * Leaves the strings and the array null and every long at 0, for code that fills the object
     * through its setters.
     */
    public IxtarelClaim() {
    }

    public IxtarelClaim(String id,
                        IxtarelOffer[] offer,
                        String ip,
                        String country,
                        long date,
                        long pending_date,
                        long sending_date,
                        long sent_date,
                        long postback_after) {
        this.id = id;
        this.offer = offer;
        this.ip = ip;
        this.country = country;
        this.date = date;
        this.pending_date = pending_date;
        this.sending_date = sending_date;
        this.sent_date = sent_date;
        this.postback_after = postback_after;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public IxtarelOffer[] getOffer() {
        return offer;
    }

    public void setOffer(IxtarelOffer[] offer) {
        this.offer = offer;
    }

    public String getIp() {
        return ip;
    }

    public void setIp(String ip) {
        this.ip = ip;
    }

    public String getCountry() {
        return country;
    }

    public void setCountry(String country) {
        this.country = country;
    }

    public long getDate() {
        return date;
    }

    public void setDate(long date) {
        this.date = date;
    }

    public long getPending_date() {
        return pending_date;
    }

    public void setPending_date(long pending_date) {
        this.pending_date = pending_date;
    }

    public long getSending_date() {
        return sending_date;
    }

    public void setSending_date(long sending_date) {
        this.sending_date = sending_date;
    }

    public long getSent_date() {
        return sent_date;
    }

    public void setSent_date(long sent_date) {
        this.sent_date = sent_date;
    }

    public long getPostback_after() {
        return postback_after;
    }

    public void setPostback_after(long postback_after) {
        this.postback_after = postback_after;
    }

    /**
     * Arrays.toString prints each offer through its own toString and prints null for a missing
     * array instead of throwing. Strings are wrapped in single quotes, so a null id shows as
     * id='null'.
     */
    @Override
    public String toString() {
        return "IxtarelClaim{" +
                "id='" + id + '\'' +
                ", offer=" + Arrays.toString(offer) +
                ", ip='" + ip + '\'' +
                ", country='" + country + '\'' +
                ", date=" + date +
                ", pending_date=" + pending_date +
                ", sending_date=" + sending_date +
                ", sent_date=" + sent_date +
                ", postback_after=" + postback_after +
                '}';
    }
}

/*
 * One offer of the offer wall: what it shows and the reward that completing it gives.
 */
package com.ixtarel.sdk.entities;

import java.io.Serializable;

// Entity class
public class IxtarelOffer implements Serializable {

    private String title;
    private String description;
    private String img_url;
    private String offer_url;
    private String conversion_point;
    private double virtual_currency_value;
    private String virtual_currency;

    public String getTitle() {
        return title;
    }

    public String getDescription() {
        return description;
    }

    public String getImg_url() {
        return img_url;
    }

    public String getOffer_url() {
        return offer_url;
    }

    public String getConversion_point() {
        return conversion_point;
    }

    public double getVirtual_currency_value() {
        return virtual_currency_value;
    }

    public String getVirtual_currency() {
        return virtual_currency;
    }
}

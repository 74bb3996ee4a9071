/*
 * One offer click of the user, as the support screen lists it: its offer, its date (epoch
 * milliseconds as text) and whether points can still be claimed for it.
 */
package com.ixtarel.sdk.entities;

import java.io.Serializable;

// Entity class
public class IxtarelClick implements Serializable {

    private String uuid;
    private String sub_id;
    private IxtarelOffer[] offer;
    private String date;
    private boolean claimeable;
    private String claimStatus;

    public String getUuid() {
        return uuid;
    }

    public String getSub_id() {
        return sub_id;
    }

    public IxtarelOffer[] getOffer() {
        return offer;
    }

    public String getDate() {
        return date;
    }

    public boolean isClaimeable() {
        return claimeable;
    }

    public String getClaimStatus() {
        return claimStatus;
    }
}

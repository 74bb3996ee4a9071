/*
 * A claim that waits for review: its offers and the date it was sent (epoch milliseconds).
 */
package com.ixtarel.sdk.entities;

// Entity class
public class IxtarelPendingClaim {

    private IxtarelOffer[] offer;
    private long pending_date;

    public IxtarelOffer[] getOffer() {
        return offer;
    }

    public long getPending_date() {
        return pending_date;
    }
}

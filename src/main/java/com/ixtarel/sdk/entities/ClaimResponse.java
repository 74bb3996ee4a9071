/*
 * The offer service's answer to a claim: the id that it gave the new claim.
 */
package com.ixtarel.sdk.entities;

// Entity class
public class ClaimResponse {

    private long id;

    public long getId() {
        return id;
    }
}

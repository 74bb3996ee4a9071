/*
 * The survey panel's user for a sub id; a sub_id above zero means the user is registered.
 */
package com.ixtarel.sdk.entities;

// Entity class
public class IxtarelUser {

    private long sub_id;

    public long getSub_id() {
        return sub_id;
    }
}

/*
 * A survey provider; its type tells which walls show it ("sdk", "web" or "both").
 */
package com.ixtarel.sdk.entities;

// Entity class
public class IxtarelSurveysProvider {

    private String key;
    private String type;

    public String getKey() {
        return key;
    }

    public String getType() {
        return type;
    }
}

/*
 * The IP service's answer: the caller's public IP and the postal code regex of its country.
 */
package com.ixtarel.sdk.entities;

// Entity class
public class ExternalIpResponse {

    private String ip;
    private String zipRe;

    public String getIp() {
        return ip;
    }

    public String getZipRe() {
        return zipRe;
    }
}

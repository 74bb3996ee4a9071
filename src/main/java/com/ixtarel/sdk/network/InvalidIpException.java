/*
 * Thrown when the IP service answers without an IP address.
 */
package com.ixtarel.sdk.network;

public class InvalidIpException extends Exception {
    public InvalidIpException(String message) {
        super(message);
    }
}

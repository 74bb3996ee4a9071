/*
 * The user's gender as IxtarelSdk.setGender(String) takes it. The constants carry the codes
 * that the survey profile's gender answers send ("m" and "f"), so that WanGender.valueOf reads
 * either form.
 */
package com.ixtarel.sdk;

public enum WanGender {
    m,
    f
}

/*
 * Receives the result of one IxtarelSdk fetch on the main thread.
 */
package com.ixtarel.sdk.network;

public interface ApiCallback<T> {
    void onResponse(T response);
}

/*
 * Receives an HttpTask outcome on the main thread: the body or a failure.
 */
package com.mobile.androidapprecharge;

public interface ResponseCallback {
    void onResponse(String response);

    void onError();
}

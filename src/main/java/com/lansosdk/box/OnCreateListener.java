/*
 * A no-argument callback for the create event.
 */
package com.lansosdk.box;

public interface OnCreateListener {
    void onCreate();
}

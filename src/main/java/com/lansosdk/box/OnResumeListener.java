/*
 * A no-argument callback for the resume event.
 */
package com.lansosdk.box;

public interface OnResumeListener {
    void onResume();
}

package com.anthonycr.grant;

/**
 * Stand-in for the Grant permission library's result callback (no registry here serves the AAR).
 */
public abstract class PermissionsResultAction {

    public abstract void onGranted();

    public abstract void onDenied(String permission);
}

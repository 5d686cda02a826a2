package com;

/** The answer to PermissionActivity.askPermissions. */
public interface PermissionCallback {
    void onGranted();

    void onDenied();

    /** Refused with "don't ask again": only the app settings can grant it now. */
    void onPermanentlyDenied();
}

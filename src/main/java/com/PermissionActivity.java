/*
 * askPermissions calls back at once when every permission is already held. Otherwise it stores the
 * callback and asks the system, and onRequestPermissionsResult later hands that callback one of
 * three outcomes. Only one request is tracked at a time: a second ask before the answer replaces
 * the stored callback.
 */
package com;

import android.content.pm.PackageManager;
import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;
import android.support.v7.app.AppCompatActivity;

/**
 * Asks for runtime permissions and reports the answer to a callback.
 */
public class PermissionActivity extends AppCompatActivity {
    private static final int REQUEST_CODE = 77;
    private PermissionCallback pendingCallback;

    public void askPermissions(String[] permissions, PermissionCallback callback) {
        // Starts true and ANDs in each check, so one missing permission sends the whole set to the
        // system; an empty array counts as granted.
        boolean granted = true;
        for (String permission : permissions) {
            granted &= ActivityCompat.checkSelfPermission(this, permission) == PackageManager.PERMISSION_GRANTED;
        }
        if (granted) {
            callback.onGranted();
            return;
        }
        pendingCallback = callback;
        ActivityCompat.requestPermissions(this, permissions, REQUEST_CODE);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Results for other request codes, or with no stored callback, are left alone.
        if (requestCode != REQUEST_CODE || pendingCallback == null) {
            return;
        }
        PermissionCallback callback = pendingCallback;
        // Cleared before calling back, so each stored callback answers one request at most.
        pendingCallback = null;
        boolean permanentlyDenied = false;
        for (int i = 0; i < grantResults.length; i++) {
            if (grantResults[i] != PackageManager.PERMISSION_GRANTED) {
                // A denial with no rationale to show is taken as "don't ask again"; a denial that
                // still offers a rationale reports onDenied at once and stops the loop.
                if (!ActivityCompat.shouldShowRequestPermissionRationale(this, permissions[i])) {
                    permanentlyDenied = true;
                } else {
                    callback.onDenied();
                    return;
                }
            }
        }
        if (permanentlyDenied) {
            callback.onPermanentlyDenied();
        } else if (grantResults.length > 0) {
            callback.onGranted();
        } else {
            callback.onDenied();
        }
    }
}

/* Stand-in for the mobile ads SDK (stubs/, see README): no ad ever loads. */
package com;

import android.util.Log;

public final class AdLog {
    public static void error(String message, Throwable error) {
        Log.e("Ads", message, error);
    }
}

/* Stand-in for the mobile ads SDK (stubs/, see README): no ad ever loads. */
package com;

import android.content.Context;
import android.os.Bundle;

public final class AnalyticsInitializer {
    public static void initialize(Context context, String appId, Bundle settings) {
    }
}

/* Stand-in for the mobile ads SDK (stubs/, see README): no ad ever loads. */
package com;

import android.content.Context;

public final class AdConfigProvider {
    public AdConfigProvider(AdConfig config, Context context) {
    }

    public Object create(Context context, boolean testMode) {
        return new AdService();
    }
}

/* Stand-in for the mobile ads SDK (stubs/, see README): no ad ever loads. */
package com;

import android.content.Context;

public final class MobileAdsManager {
    public static final Object LOCK = new Object();
    private static final MobileAdsManager INSTANCE = new MobileAdsManager();

    public AdService adService;
    public boolean initialized;

    public static MobileAdsManager getInstance() {
        return INSTANCE;
    }

    public void onInitializationComplete(Context context) {
        initialized = true;
    }
}

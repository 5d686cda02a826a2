/* Stand-in for the mobile ads SDK (stubs/, see README): no ad ever loads. */
package com;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

/** Every load fails with error code 3 (no fill), reported on the main thread. */
public final class FullScreenAd {
    public static final int ERROR_CODE_NO_FILL = 3;

    public final Impl impl = new Impl();
    private AdEventListener listener;

    public FullScreenAd(Context context) {
    }

    public void setAdUnitId(String adUnitId) {
    }

    public void setAdListener(AdEventListener listener) {
        this.listener = listener;
    }

    public void loadAd(AdRequestData request) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (listener != null) {
                    listener.onAdFailedToLoad(ERROR_CODE_NO_FILL);
                }
            }
        });
    }

    public static final class Impl {
        public boolean isLoaded() {
            return false;
        }

        public void show() {
        }
    }
}

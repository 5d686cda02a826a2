/* Stand-in for the mobile ads SDK (stubs/, see README): no ad ever loads. */
package com;

public abstract class AdEventListener {
    public void onAdLoaded() {
    }

    public void onAdFailedToLoad(int errorCode) {
    }

    public void onAdClosed() {
    }
}

/* Stand-in for the mobile ads SDK (stubs/, see README): no ad ever loads. */
package com;

public final class AdRequestData {
    public static final class Builder {
        public AdRequestData build() {
            return new AdRequestData();
        }
    }
}

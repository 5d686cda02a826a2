/* Stand-in for the Audience Network ad SDK (stubs/, see README): no ad ever loads. */
package com.facebook.ads;

public interface Ad {
}

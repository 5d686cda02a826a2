/* Stand-in for the mobile ads SDK (stubs/, see README): no ad ever loads. */
package com;

public class CallbackStub {
}

/*
 * Passes a native unit's error to the callback held on that same unit.
 */
package com.pelderix.ads;

/** Reports a native unit's failure to its loader. */
class AdStatusReporter {
    static void report(BaseNativeAdapter unit, String error) {
        unit.callback.onFail(unit, error);
    }
}

// Stand-in for the Chartboost SDK.
package com.chartboost.sdk.Model;

public final class CBError {
    /**
     * Only NO_AD_FOUND here; Chartboost's enum has more error kinds.
     */
    public enum CBImpressionError {
        NO_AD_FOUND
    }

    private CBError() { }
}

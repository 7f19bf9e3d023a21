// Stand-in for the Facebook Audience Network SDK.
package com.facebook.ads;

public class AdError {
    /** Tests only: when set, every Audience Network load answers NO_FILL. */
    public static boolean noFill;
    public static final AdError NO_FILL = new AdError(1001, "No Fill");

    private final int errorCode;
    private final String errorMessage;

    public AdError(int errorCode, String errorMessage) {
        this.errorCode = errorCode;
        this.errorMessage = errorMessage;
    }

    public int getErrorCode() {
        return errorCode;
    }

    public String getErrorMessage() {
        return errorMessage;
    }
}

// Stand-in for the AdColony SDK.
package com.adcolony.sdk;

/** Given only for a view watched to the end, so always a success. */
public class AdColonyReward {
    AdColonyReward() { }

    public boolean success() {
        return true;
    }
}

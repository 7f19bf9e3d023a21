// Stand-in for the AppLovin SDK.
package com.applovin.sdk;

/**
 * It declares no methods here, unlike the AppLovin interface, which has reward callbacks.
 */
public interface AppLovinAdRewardListener {
}

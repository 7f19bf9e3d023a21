// Stand-in for the Vungle SDK.
package com.vungle.warren;

/** Play settings; the blank ad has none to apply. */
public class AdConfig {
}

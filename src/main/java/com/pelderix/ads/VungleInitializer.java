/*
 * The flag is shared; volatile makes each write visible to every thread at once.
 */
package com.pelderix.ads;

/** Whether the Vungle SDK has been initialised. */
public class VungleInitializer {
    public static volatile boolean initialized;
}

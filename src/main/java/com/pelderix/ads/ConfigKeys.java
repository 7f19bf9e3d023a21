/*
 * These two constants are the keys under which ShellConfig stores and looks up its host strings.
 */
package com.pelderix.ads;

/** Keys of the shell config's hosts: the ad server and the tracking server. */
public enum ConfigKeys {
    sdk, tk
}

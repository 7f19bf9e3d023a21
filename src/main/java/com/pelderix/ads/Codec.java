/*
 * encode returns the same array object it receives, so the caller and the request share one array.
 */
package com.pelderix.ads;

/**
 * Body encoding of the ad server's requests. The server's encoding is not known here and no ad
 * server is reachable, so the bytes pass through unchanged.
 */
public class Codec {
    public static byte[] encode(byte[] data) {
        return data;
    }
}

/*
 * Text is turned into UTF-8 bytes and handed to Codec.encode. encode only forwards to the String
 * form of encrypt, so all three methods give the same bytes for the same text.
 */
package com.pelderix.ads;

import java.nio.charset.Charset;

/** Same encoding as Codec: the bytes pass through unchanged (the server's encoding is not known). */
public class ConfigEncoder {
    public static byte[] encode(String text) {
        return encrypt(text);
    }

    public static byte[] encrypt(String text) {
        return encrypt(text.getBytes(Charset.forName("UTF-8")));
    }

    public static byte[] encrypt(byte[] data) {
        return Codec.encode(data);
    }
}

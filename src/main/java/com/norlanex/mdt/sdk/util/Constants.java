/*
 * Shared constants: the UTF-8 charset and the names of the response headers stored with cached
 * files.
 */
package com.norlanex.mdt.sdk.util;

import java.nio.charset.Charset;

public final class Constants {
    public static final Charset UTF_8 = Charset.forName("UTF-8");
    /** Response headers kept beside a cached file. */
    public static final String[] HEADERS = {"ETag", "Last-Modified", "Location", "Cache-Control", "Content-Type"};
}

/*
 * The link is parsed as a Uri and its referrer query parameter is read. Opaque links, links
 * without that parameter and parse failures all give null.
 */
package com.pelderix.ads;

import android.net.Uri;

/** The referrer parameter of a link, or null. */
public class ReferrerExtractor {
    public static String extractReferrerParam(String link) {
        try {
            Uri uri = Uri.parse(link);
            return uri.isHierarchical() ? uri.getQueryParameter("referrer") : null;
        } catch (Exception e) {
            return null;
        }
    }
}

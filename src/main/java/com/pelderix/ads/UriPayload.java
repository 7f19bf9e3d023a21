/*
 * toString builds the JSON text by hand. The uri goes through JsonEscaper and the time is written
 * as a quoted string, for example {"uri":"a", "time":"5"}.
 */
package com.pelderix.ads;

/** One navigation of a click, as a JSON object. */
public class UriPayload {
    private final String uri;
    private final long time;

    public UriPayload(String uri, long time) {
        this.uri = uri;
        this.time = time;
    }

    @Override
    public String toString() {
        return "{\"uri\":\"" + JsonEscaper.escape(uri) + "\", \"time\":\"" + time + "\"}";
    }
}

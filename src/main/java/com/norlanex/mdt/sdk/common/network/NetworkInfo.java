/*
 * One request, built only through the GET and POST factories, which fold the query map into the
 * URL once, at construction. NetworkExecutor reads the package-private fields and fills in
 * responseCode and respMsg after sending.
 */
package com.norlanex.mdt.sdk.common.network;

import android.net.Uri;

import java.util.Map;

/** One HTTP request and, once sent, its response status. */
public class NetworkInfo {
    final String method;
    final String url;
    final Map<String, String> headers;
    /**
     * When this is null, no body is written.
     */
    byte[] reqContent;
    /**
     * Stays 0 until a status arrives, and remains 0 when the request throws.
     */
    int responseCode;
    String respMsg;

    /**
     * appendQueryParameter encodes each key and value and keeps any query already in the url. For
     * example, a url ending in ?a=1 with the query b = "x y" ends in ?a=1&b=x%20y.
     */
    private NetworkInfo(String method, String url, Map<String, String> headers, Map<String, String> query) {
        Uri.Builder builder = Uri.parse(url).buildUpon();
        if (query != null) {
            for (Map.Entry<String, String> e : query.entrySet()) {
                builder.appendQueryParameter(e.getKey(), e.getValue());
            }
        }
        this.method = method;
        this.url = builder.build().toString();
        this.headers = headers;
    }

    public static NetworkInfo buildPostInfo(String url, Map<String, String> headers, Map<String, String> query) {
        return new NetworkInfo("POST", url, headers, query);
    }

    public static NetworkInfo buildGetInfo(String url, Map<String, String> headers, Map<String, String> query) {
        return new NetworkInfo("GET", url, headers, query);
    }

    public void setReqContent(byte[] reqContent) {
        this.reqContent = reqContent;
    }

    public int getResponseCode() {
        return responseCode;
    }

    public String getRespMsg() {
        return respMsg;
    }
}

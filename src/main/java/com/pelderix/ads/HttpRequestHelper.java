/*
 * Sends blocking GET and POST requests, reads each body as UTF-8 text, and reports back through
 * ResponseCallback. Before reporting, it adds "req" and "resp" entries built by buildReport to the
 * caller's jsonObject, so the caller's own object is changed in place. A GET with entryAdFrom 1
 * also caches its body in the "rv" SharedPreferences file through saveResponse, parseMap and
 * saveToPrefs. Anything thrown while sending is caught and reported to onFailure as a new object
 * instead of jsonObject.
 */
package com.pelderix.ads;

import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import com.norlanex.mdt.sdk.util.Constants;
import com.norlanex.mdt.sdk.util.IOUtil;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class HttpRequestHelper {
   /**
    * parseMap drops these keys, so "is_cache" never reaches the cached value.
    */
   private static final List<String> ignoredKeys = Collections.singletonList("is_cache");

   /**
    * Runs on the calling thread and can block for up to 30 s to connect plus 60 s per read. Any
    * status other than 200 goes to onFailure, with the server's response message as the response
    * content. A null jsonObject with a non-null callback throws inside the try and ends in
    * onFailure with "request error".
    */
   public static void sendGet(String url, Map<String, String> headers, ResponseCallback callback, int networkType, int entryAdFrom, String pkg, JSONObject jsonObject) {
      HttpURLConnection connection = null;
      try {
         connection = (HttpURLConnection) new URL(url).openConnection();
         connection.setRequestMethod("GET");
         connection.setConnectTimeout(30000);
         connection.setReadTimeout(60000);
         connection.setRequestProperty("Connection", "close");
         connection.setUseCaches(false);
         connection.setInstanceFollowRedirects(true);
         for (Map.Entry<String, String> header : headers.entrySet()) {
            connection.setRequestProperty(header.getKey(), header.getValue());
         }

         // The headers are read before connect() because HttpURLConnection refuses
         // getRequestProperties once the connection is made.
         Map<String, List<String>> requestProperties = connection.getRequestProperties();
         connection.connect();
         if (connection.getResponseCode() == HttpURLConnection.HTTP_OK) {
            InputStream success = connection.getInputStream();
            ByteArrayOutputStream stream = new ByteArrayOutputStream(1024);
            IOUtil.copy(success, stream);
            String body = stream.toString("UTF-8");
            stream.close();
            success.close();
            // Caching comes before the callback check, so it runs even when callback is null.
            if (entryAdFrom == 1) {
               saveResponse(networkType, pkg, body);
            }

            if (callback != null) {
               // A GET has no body, so the request content is reported as an empty string.
               JSONObject report = buildReport(url, "", connection, requestProperties, body);
               jsonObject.put("req", report.optJSONObject("req"));
               jsonObject.put("resp", report.optJSONObject("resp"));
               callback.onSuccess(jsonObject);
            }
         } else if (callback != null) {
            JSONObject report = buildReport(url, "", connection, requestProperties, connection.getResponseMessage());
            jsonObject.put("req", report.optJSONObject("req"));
            jsonObject.put("resp", report.optJSONObject("resp"));
            callback.onFailure(jsonObject);
         }
      } catch (Throwable e) {
         e.printStackTrace();
         if (callback != null) {
            try {
               // If the exception has no message, putting null under the key removes it, so the
               // callback can receive an empty object.
               callback.onFailure(new JSONObject().put("request error", e.getMessage()));
            } catch (JSONException jsonException) {
               AdLogger.error("json error", jsonException);
            }
         }
      } finally {
         IOUtil.close(connection);
      }
   }

   /**
    * The body is written before getResponseCode, which waits for the server. Only two outcomes
    * reach the callback: a 200, or a 500 on a session URL when networkType is 2. Any other status
    * gets no callback. With a 200 and a null callback, the body is never read.
    */
   public static void sendPost(String url, String json, Map<String, String> headers, int networkType, ResponseCallback callback, JSONObject jsonObject) {
      HttpURLConnection connection = null;
      try {
         URL requestUrl = new URL(url);
         connection = (HttpURLConnection) requestUrl.openConnection();
         connection.setConnectTimeout(30000);
         connection.setReadTimeout(60000);
         connection.setRequestMethod("POST");
         connection.setUseCaches(false);
         connection.setDoInput(true);
         connection.setDoOutput(true);
         connection.setInstanceFollowRedirects(true);
         for (Map.Entry<String, String> header : headers.entrySet()) {
            connection.setRequestProperty(header.getKey(), header.getValue());
         }

         Map<String, List<String>> requestProperties = connection.getRequestProperties();
         connection.connect();
         OutputStream outputStream = connection.getOutputStream();
         outputStream.write(json.getBytes(Constants.UTF_8));
         outputStream.close();
         int responseCode = connection.getResponseCode();
         AdLogger.debug("code:" + responseCode);
         AdLogger.debug("url:" + requestUrl);
         AdLogger.debug("content:" + json);
         if (responseCode == HttpURLConnection.HTTP_OK) {
            if (callback != null) {
               InputStream success = connection.getInputStream();
               ByteArrayOutputStream stream = new ByteArrayOutputStream(1024);
               IOUtil.copy(success, stream);
               String body = stream.toString("UTF-8");
               stream.close();
               success.close();
               JSONObject report = buildReport(url, json, connection, requestProperties, body);
               jsonObject.put("req", report.optJSONObject("req"));
               jsonObject.put("resp", report.optJSONObject("resp"));
               callback.onSuccess(jsonObject);
            }
         } else if (responseCode == HttpURLConnection.HTTP_INTERNAL_ERROR && networkType == 2 && url.contains("session") && callback != null) {
            // a server error on a session request is still passed on as a result
            InputStream error = connection.getErrorStream();
            // The body comes from getErrorStream, because getInputStream throws for a 500 status.
            ByteArrayOutputStream stream = new ByteArrayOutputStream(1024);
            IOUtil.copy(error, stream);
            String errString = stream.toString("UTF-8");
            stream.close();
            error.close();
            JSONObject report = buildReport(url, json, connection, requestProperties, errString);
            jsonObject.put("req", report.optJSONObject("req"));
            jsonObject.put("resp", report.optJSONObject("resp"));
            callback.onSuccess(jsonObject);
         }
      } catch (Throwable e) {
         if (callback != null) {
            try {
               callback.onFailure(new JSONObject().put("request error", e.getMessage()));
            } catch (JSONException jsonException) {
               AdLogger.error("json error", jsonException);
            }
         }
      } finally {
         IOUtil.close(connection);
      }
   }

   /**
    * Nothing is saved when no Application is held. The key is networkType followed by pkg:
    * networkType 3 with "com.x" gives "3com.x". For a body like {"a":"1","is_cache":"x","b":""},
    * parseMap keeps only a, and the stored value is {\"a\":\"1\"}. A body that is not a JSON
    * object is stored unchanged.
    */
   private static void saveResponse(int networkType, String pkg, String rv) {
      Application application = ApplicationHolder.getApplication();
      if (application != null) {
         AdLogger.debug("body:" + rv);
         Map<String, String> cacheMap = parseMap(rv);
         String conversion = cacheMap == null ? null : new JSONObject(cacheMap).toString();
         String cacheKey = networkType + pkg;
         AdLogger.debug("key:" + cacheKey);
         AdLogger.debug("conversionJsonString:" + conversion);
         if (conversion != null) {
            // Each double quote in the JSON text is prefixed with a backslash before storing. The
            // raw-body branch below does not do this.
            saveToPrefs(application, cacheKey, conversion.replace("\"", "\\\""));
         } else {
            saveToPrefs(application, cacheKey, rv);
         }
      }
   }

   /**
    * Uses the private "rv" preferences file. A later save under the same key replaces the earlier
    * value.
    */
   private static void saveToPrefs(Context context, String key, String value) {
      // apply() writes in the background without blocking.
      SharedPreferences.Editor editor = context.getSharedPreferences("rv", Context.MODE_PRIVATE).edit();
      editor.putString(key, value);
      editor.apply();
   }

   /**
    * getString turns numbers, booleans and nested objects into text. Both a JSON null and the text
    * "null" come out as "null" and are skipped, along with empty strings. It returns null only
    * when the text is not a JSON object. If every key is skipped, it returns an empty map, which
    * saveResponse stores as "{}".
    */
   private static Map<String, String> parseMap(String json) {
      Map<String, String> result = new HashMap<>();
      try {
         JSONObject object = new JSONObject(json);
         Iterator<String> keys = object.keys();
         while (keys.hasNext()) {
            String key = keys.next();
            if (ignoredKeys.contains(key)) {
               continue;
            }

            String value = object.getString(key);
            if (TextUtils.isEmpty(value) || value.equals("null")) {
               continue;
            }

            result.put(key, value);
         }
         return result;
      } catch (JSONException e) {
         AdLogger.debug(e.getMessage());
         return null;
      }
   }

   /**
    * Response headers are stored as the Map's toString text, not as nested JSON. On a
    * JSONException the partly filled report is returned. A missing "req" or "resp" then comes back
    * null from optJSONObject, and putting null removes that key from the caller's object.
    */
   private static JSONObject buildReport(String url, String content, HttpURLConnection connection, Map<String, List<String>> requestProperties, String resp) {
      JSONObject report = new JSONObject();
      JSONObject request = new JSONObject();
      JSONObject response = new JSONObject();
      try {
         request.put("url", url);
         request.put("headers", requestProperties);
         request.put("content", content);
         response.put("headers", connection.getHeaderFields().toString());
         response.put("content", resp);
         report.put("req", request);
         report.put("resp", response);
      } catch (JSONException e) {
         AdLogger.debug("report errpr");
         return report;
      }
      return report;
   }

   /**
    * Both methods run on the thread that called sendGet or sendPost. Each call makes at most one
    * of these methods run, once.
    */
   public interface ResponseCallback {
      void onSuccess(JSONObject result);

      void onFailure(JSONObject result);
   }
}

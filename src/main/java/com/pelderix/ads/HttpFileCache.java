/*
 * Downloads a URL into a cache directory through one shared instance, using response headers saved
 * from earlier downloads to make conditional requests. fetchFile first checks free space, then
 * sends a request with If-None-Match or If-Modified-Since taken from the JSON file
 * "md5(url)-header". A 200 body is written to a "<fileName>cache" temporary file and renamed into
 * place. A 304 is accepted only if CacheValidator approves the cached copy, and 3xx redirects are
 * followed by recursion with a per-thread hop counter. Any failure returns null, and exceptions
 * also delete the partial, temporary and header files.
 */
package com.pelderix.ads;

import android.text.TextUtils;

import com.norlanex.mdt.sdk.util.Constants;
import com.norlanex.mdt.sdk.util.FileUtil;
import com.norlanex.mdt.sdk.util.IOUtil;

import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.nio.charset.Charset;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.json.JSONObject;

public final class HttpFileCache {

    /**
     * Created eagerly when the class loads; the private constructor leaves getInstance as the only
     * way to reach it.
     */
    private static final HttpFileCache instance = new HttpFileCache();
    // Redirects followed so far in the current thread's chain.
    private static final ThreadLocal<Integer> redirects = new ThreadLocal<>();

    private HttpFileCache() {
    }

    public static HttpFileCache getInstance() {
        return instance;
    }

    /**
     * A string that cannot be parsed fails here with MalformedURLException before any space check
     * or connection. Redirect targets re-enter through this method.
     */
    public File downloadFile(String url, File fileDir, String fileName) throws MalformedURLException {
        return fetchFile(new URL(url), fileDir, fileName);
    }

    public File fetchFile(URL url, File fileDir, String fileName) {
        if (!reserveCacheSpace(fileDir, fileName)) {
            AdLogger.logMessage("no more space");
            return null;
        }
        File file = null;
        File tmpFile = null;
        HttpURLConnection connection = null;
        int responseCode = 0;
        try {
            connection = (HttpURLConnection) url.openConnection();
            // The connect timeout is 30 s, but a read may stall for up to 10 minutes, which allows
            // for large files on slow links.
            connection.setConnectTimeout(30000);
            connection.setReadTimeout(600000);
            connection.setUseCaches(true);
            // Automatic redirects are off, so the switch below sees every 3xx itself and can save
            // headers for each hop.
            connection.setInstanceFollowRedirects(false);
            // Conditional request based on the previously stored response headers
            File fileHeader = FileUtil.getHeaderFile(fileDir, url.toString());
            if (fileHeader.exists()) {
                // An ETag wins over Last-Modified; the date is sent only when no non-empty ETag
                // was stored.
                String eTag = FileUtil.readStringFromFile(fileHeader, "ETag");
                if(!TextUtils.isEmpty(eTag)) {
                    connection.setRequestProperty("If-None-Match", eTag);
                } else {
                    String lastModifyTime = FileUtil.readStringFromFile(fileHeader, "Last-Modified");
                    if (!TextUtils.isEmpty(lastModifyTime))
                        connection.setRequestProperty("If-Modified-Since", lastModifyTime);
                }
            }
            connection.connect();
            responseCode = connection.getResponseCode();
            switch (responseCode) {
                case 200: 
                    file = new File(fileDir, fileName);
                    // Removes the old copy, the "-preload" variant and any leftover temporary
                    // file, so that only the new body exists under these names.
                    if (file.exists()) {
                        file.delete();
                    }
                    File preloadFile = new File(fileDir, (new StringBuilder(fileName)).append("-preload").toString());
                    if (preloadFile.exists()) {
                        preloadFile.delete();
                    }
                    tmpFile = new File(fileDir, (new StringBuilder(fileName)).append("cache").toString());
                    if (tmpFile.exists()) {
                        tmpFile.delete();
                    }
                    // Writing to the temporary name first means fileName is filled only after the
                    // whole stream has been read.
                    IOUtil.writeToFile(connection.getInputStream(), tmpFile);
                    IOUtil.close(connection.getInputStream());
                    tmpFile.renameTo(file);
                    int fileLength = connection.getContentLength();
                    // getContentLength is -1 when the server gives no length, and then the size
                    // check is skipped. For example, a declared 1000 bytes against 800 on disk
                    // returns null, and the header file is not updated.
                    if (fileLength != -1 && file.length() != (long)fileLength) {
                        AdLogger.logMessage((new StringBuilder("download file write error url :")).append(url).toString());
                        file = null;
                    } else {
                        writeResponseHeaders(fileDir, url.toString(), connection.getHeaderFields());
                    }
                    break;

                case 304: 
                    // 304 means the server copy is unchanged, but the local file may be missing or
                    // invalid. In that case the header file is removed so that the next request is
                    // unconditional and gets a full 200.
                    if (!CacheValidator.checkCache(fileDir, url.toString())) {
                        AdLogger.logMessage((new StringBuilder("download file error while update from server response code :")).append(responseCode).toString());
                        String headerFileName = (new StringBuilder()).append(CacheKeyUtil.md5(url.toString())).append("-header").toString();
                        deleteStaleFiles(null, null, new File(fileDir, headerFileName));
                    } else {
                        file = new File(fileDir, fileName);
                    }
                    break;

                case 301: 
                case 302: 
                case 303: 
                case 307: 
                    AdLogger.logMessage((new StringBuilder("url:")).append(url.toString()).toString());
                    String redirectUrl = connection.getHeaderField("Location");
                    AdLogger.logMessage((new StringBuilder("redirect code:")).append(responseCode).toString());
                    AdLogger.logMessage((new StringBuilder("redirectUrl:")).append(redirectUrl).toString());
                    // The redirect response's headers are stored under the original URL, and the
                    // target's headers are stored under its own URL during the recursive call.
                    writeResponseHeaders(fileDir, url.toString(), connection.getHeaderFields());
                    // The redirect target is saved under md5 of its own URL, not under fileName.
                    // Each further redirect recurses again, up to 20 in a row as HttpURLConnection
                    // itself allows; past that the download fails.
                    Integer followed = redirects.get();
                    // The first hop sees null and stores 1. Once 20 nested hops have run, the next
                    // one breaks with file still null.
                    if (followed != null && followed >= 20) {
                        break;
                    }
                    redirects.set(followed == null ? 1 : followed + 1);
                    try {
                        file = downloadFile(redirectUrl, fileDir, CacheKeyUtil.md5(redirectUrl));
                    } finally {
                        // Restoring the caller's count, or null at the outermost level, keeps
                        // later downloads on the same thread from inheriting this chain's hops.
                        redirects.set(followed);
                    }
                    break;

                default:
                    AdLogger.logMessage(
                        String.format(
                            Locale.getDefault(),
                            "Http response error code:%d info:%s url:%s",
                            new Object[]{
                                Integer.valueOf(responseCode), connection.getHeaderFields().toString(), url.toString()
                            }));
                    break;
            }
        } catch (Exception e) {
            AdLogger.logThrowable("download file exception ", e);
            // Dropping the header file means the retry sends no validators and cannot get a 304
            // for a file that was just deleted.
            String headerFileName = (new StringBuilder()).append(CacheKeyUtil.md5(url.toString())).append("-header").toString();
            deleteStaleFiles(file, tmpFile, new File(fileDir, headerFileName));
            file = null;
        } finally {
            if (connection!=null) {
                // Only a 200 opened the body stream, so other codes skip closing it.
                if(responseCode == HttpURLConnection.HTTP_OK) {
                    try {
                        IOUtil.close(connection.getInputStream());
                    } catch(IOException ioe){
                        AdLogger.logThrowable("download close inputStream error : ", ioe);
                    }
                }
            }
            IOUtil.close(connection);
        }
        return file;
    }

    /**
     * Keeps only the names listed in Constants.HEADERS, plus a request_time in epoch milliseconds,
     * as the conditional-request source for fetchFile. An absent or empty header map leaves any
     * existing file untouched.
     */
    private void writeResponseHeaders(File fileDir, String url, Map<String, List<String>> headerFields) throws Exception {
        if (headerFields == null || headerFields.isEmpty()) {
            return;
        }

        String headerFileName = CacheKeyUtil.md5(url);
        File headerFile = new File(fileDir, (new StringBuilder()).append(headerFileName).append("-header").toString());
        // The old file is removed before writing, so a stale entry cannot outlive this response.
        if (headerFile.length() > 0L) {
            headerFile.delete();
        }
        JSONObject jsonObj = new JSONObject();
        String headers[] = Constants.HEADERS;
        int headerCount = headers.length;
        for (int i = 0; i < headerCount; i++) {
            String header = headers[i];
            // The lookup matches the key exactly, so a server sending a name in different letter
            // case is not recorded.
            if (!headerFields.containsKey(header)) {
                continue;
            }

            // Only the first value is used, cut at the first ';'. For example, "text/html;
            // charset=utf-8" is stored as "text/html".
            String headerValue = headerFields.get(header).get(0);
            headerValue = headerValue.split(";")[0].trim();
            jsonObj.put(header, headerValue);
        }

        jsonObj.put("request_time", String.valueOf(System.currentTimeMillis()));
        IOUtil.writeToFile(jsonObj.toString().getBytes(Charset.forName("utf-8")), headerFile);
    }

    /**
     * Any argument may be null and is skipped; the 304 path passes only the header file.
     */
    private void deleteStaleFiles(File file, File tmpFile, File headerFile) {
        if (file != null && file.exists()) {
            file.delete();
        }
        if (tmpFile != null && tmpFile.exists()) {
            tmpFile.delete();
        }
        if (headerFile != null && headerFile.exists()) {
            headerFile.delete();
        }
    }

    // Checks that enough space is free by allocating a temporary file, which is removed afterwards
    private boolean reserveCacheSpace(File fileDir, String fileName) {
        boolean flag = true;
        File file = null;
        // 512000 bytes (500 KB) of usable space is the minimum; at or below that the download is
        // refused without touching the disk.
        if (fileDir.getUsableSpace() <= 512000L) {
            flag = false;
        } else {
            try {
                // The probe uses the same "<fileName>cache" name as the download's temporary file.
                // It is deleted in the finally block before fetchFile writes there.
                file = new File(fileDir, String.format("%scache", new Object[]{fileName}));
                RandomAccessFile randomAccessFile = new RandomAccessFile(file, "rw");
                // Growing the file to the full 512000 bytes checks that the directory is actually
                // writable, not just reported as having room.
                randomAccessFile.setLength(512000);
                randomAccessFile.close();
                flag = file != null;
            } catch (Exception e) {
                AdLogger.logThrowable("check file size error", e);
                flag = false;
            } finally {
                if (file != null && file.exists()) {
                    file.delete();
                }
            }
        }
        return flag;
    }
}

/*
 * Finds the sub-resources of ad pages so they can be preloaded, and later serves cached copies of
 * them to a WebView. Each response URL is downloaded or taken from the file cache. Its text is
 * searched with regexes for link hrefs, src attributes and CSS url() references, and stylesheets
 * are followed recursively. The collected URLs go to the PreloadManager singleton. Afterwards,
 * loadCachedResponse answers WebView requests from the cached body and its stored header file.
 */
package com.pelderix.ads;

import android.content.Context;
import android.os.Build;
import android.text.TextUtils;
import android.webkit.MimeTypeMap;
import android.webkit.WebResourceResponse;
import android.webkit.WebView;

import com.norlanex.mdt.sdk.util.FileUtil;
import com.norlanex.mdt.sdk.util.IOUtil;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class WebResourceCache {

	/**
	 * Group 1 of each pattern is the captured reference. None of them matches across a line break,
	 * and the link pattern's greedy ".+" takes the last quoted href on a line.
	 */
	private static final Pattern[] PATTERNS = new Pattern[] {
            // link
            Pattern.compile("<link.+href=['\"]([^'\"]+)['\"]"),
            // img js script source
            Pattern.compile("\\s+src=['\"]([^'\"]+)['\"]"),
            // css
            Pattern.compile("url\\(['\"]?([^'\")]+)['\"]?\\)") };

	// URLs listed in a nopreload attribute are excluded from preloading
	private static final Pattern NO_PRELOAD_PATTERN = Pattern.compile("nopreload=\"([^\"]+)\"");

	/**
	 * Only URLs parsed out of cached files reach the set, plus the jpeg, mp4 or png URLs
	 * themselves. A page URL is therefore queued only through what it references. The union of all
	 * pages goes to addPreloadUrls in one call.
	 */
	public static void preloadResources(Context context, List<String> responses) throws Exception {
		Set<URL> resources = new HashSet<URL>();
		Iterator<String> iterator = responses.iterator();
		while (iterator.hasNext()) {
			String resourceUrl = iterator.next();
			if (TextUtils.isEmpty(resourceUrl)) {
				continue;
			}
			Iterator<URL> urlIterator = collectResourceUrls(context, resourceUrl).iterator();
			while (urlIterator.hasNext()) {
				URL url = urlIterator.next();
				// A URL with no valid cache entry here is skipped, so it adds no references.
				if (CacheValidator.isCacheValid(context, url.toString())) {
					FileInputStream fis = new FileInputStream(FileUtil.getCacheFile(context, url.toString()));
					try {
						resources.addAll(parseUrlsFromStream(context, url, fis));
					} finally {
						IOUtil.close(fis);
					}
				}
			}
		}
		PreloadManager.getInstance().addPreloadUrls(resources);
	}

	/**
	 * Gathers resources exactly as preloadResources does, but ties them to placementId. Any
	 * existing task for the placement is removed first, then the callback is registered, and only
	 * then are the URLs queued with addUrls.
	 */
	public static void preloadPlacementResources(Context context, String placementId, List<String> responses
			, PreloadManager.TaskCallback callback) throws Exception {
		Set<URL> resources = new HashSet<URL>();
		Iterator<String> iterator = responses.iterator();
		while (iterator.hasNext()) {
			String resourceUrl = iterator.next();
			if (TextUtils.isEmpty(resourceUrl)) {
				continue;
			}
			Iterator<URL> urlIterator = collectResourceUrls(context, resourceUrl).iterator();
			while (urlIterator.hasNext()) {
				URL url = urlIterator.next();
				if (CacheValidator.isCacheValid(context, url.toString())) {
					FileInputStream fis = new FileInputStream(FileUtil.getCacheFile(context, url.toString()));
					try {
						resources.addAll(parseUrlsFromStream(context, url, fis));
					} finally {
						IOUtil.close(fis);
					}
				}
			}
		}
		PreloadManager.getInstance().removeTask(placementId);
		if (callback != null) {
			PreloadManager.getInstance().addCallback(placementId, callback);
		}
		AdLogger.logMessage(new StringBuilder("placementId:").append(placementId).append("start to download res")
				.append(resources.toString()).toString());
		PreloadManager.getInstance().addUrls(placementId, resources);
	}

	/**
	 * Returns originUrl plus every stylesheet reached from it. The cache key is the MD5 of the URL
	 * string. A malformed originUrl throws out of the whole preload call. A failed download (null
	 * file) leaves just originUrl.
	 */
	private static Set<URL> collectResourceUrls(Context context, String originUrl) throws Exception {
		Set<URL> resources = new HashSet<URL>();
		resources.add(new URL(originUrl));
		String cacheKey = CacheKeyUtil.md5(originUrl);
		File cache;
		if (!CacheValidator.isCacheValid(context, originUrl)) {
			cache = HttpFileCache.getInstance().downloadFile(originUrl, FileUtil.getRootFile(context), cacheKey);
		} else {
			cache = FileUtil.getCacheFile(context, originUrl);
		}
		if (cache != null) {
			// A fresh followed set per top-level page means a stylesheet shared by two pages is
			// walked once for each page.
			Set<URL> nestedUrls = collectNestedUrls(context, new URL(originUrl), cache, new HashSet<URL>());
			resources.addAll(nestedUrls);
		}
		return resources;
	}

	/**
	 * Recursive walk that returns the stylesheets a page reaches, plus their nested stylesheets.
	 * Exceptions are logged, and whatever was gathered before the failure is returned.
	 */
	private static Set<URL> collectNestedUrls(Context context, URL originUrl, File cache, Set<URL> followed) {
		Set<URL> resources = new HashSet<URL>();
		if (context == null || cache == null) {
			return resources;
		}
		try {
			String file = originUrl.getFile();
			// getFile keeps the query, so "/a/b.png" is returned as itself while "/a/b.png?v=2" is
			// read and parsed as text.
			if (file.endsWith("jpeg") || file.endsWith("mp4") || file.endsWith("png")) {
				resources.add(originUrl);
				return resources;
			}
			InputStream in = new FileInputStream(cache);
			Set<URL> pageUrls;
			try {
				pageUrls = parseUrlsFromStream(context, originUrl, in);
			} finally {
				IOUtil.close(in);
			}
			// Only stylesheets are followed for further resources, each once per page, so
			// stylesheets that refer to themselves or to each other end.
			for (URL url : pageUrls) {
				// followed.add returns false for a URL already seen, so a stylesheet reached a
				// second time is skipped.
				if (!url.getFile().endsWith("css") || !followed.add(url)) {
					continue;
				}
				File f;
				if (!CacheValidator.isCacheValid(context, url.toString())) {
					String md5 = CacheKeyUtil.md5(url.toString());
					AdLogger.logMessage(
							new StringBuilder("download css file url:").append(url.toString()).toString());
					// When the fetch returns null, the stylesheet and everything beneath it are
					// left out.
					f = HttpFileCache.getInstance().fetchFile(url, FileUtil.getRootFile(context), md5);
					if (f == null) {
						continue;
					}
				} else {
					f = FileUtil.getCacheFile(context, url.toString());
				}
				resources.add(url);
				Set<URL> nestedUrls = collectNestedUrls(context, url, f, followed);
				resources.addAll(nestedUrls);
			}
		} catch (Exception e) {
			AdLogger.logThrowable("getCssSet error", e);
		}
		return resources;
	}

	/**
	 * Reads the whole stream into memory as UTF-8; closing the stream is left to the caller.
	 */
	private static Set<URL> parseUrlsFromStream(Context context, URL originUrl, InputStream inputStream)
			throws Exception {
		String response = new String(IOUtil.readInputStream(inputStream), "utf-8");
		return extractUrls(context, originUrl, response);
	}

	/**
	 * The LinkedHashSet keeps matches in document order. Empty text yields an empty set. The
	 * nopreload exclusions are built before the three patterns run so that they can filter them.
	 */
	private static Set<URL> extractUrls(Context context, URL originUrl, String response) throws MalformedURLException {
		Set<URL> resources = new LinkedHashSet<URL>();
		String path = originUrl.getFile();
		if (!path.endsWith("jpeg")) {
			if (path.endsWith("mp4")) {
				resources.add(originUrl);
				return resources;
			}
			if (path.endsWith("png")) {
				resources.add(originUrl);
				return resources;
			}
			if (TextUtils.isEmpty(response)) {
				return resources;
			}
			// References are resolved against the redirect target when one is recorded. For
			// example, if page A's header gives Location B, then "img/x.png" becomes B's directory
			// plus img/x.png.
			String location = resolveRedirect(context, originUrl.toString());
			if (!TextUtils.isEmpty(location)) {
				if (!TextUtils.equals(location, originUrl.toString())) {
					AdLogger.logMessage(
							new StringBuilder("url:").append(originUrl.toString()).toString());
					AdLogger.logMessage(
							new StringBuilder("loactionUrl:").append(location).toString());
					originUrl = new URL(location);
				}
			}
			Set<URL> excluded = new HashSet<URL>();
			// The whole quoted nopreload value is resolved as one reference. Null is passed as
			// excluded, so nothing filters this pass.
			addMatchedUrls(originUrl, response, NO_PRELOAD_PATTERN, excluded, null);
			int len = PATTERNS.length;
			for (int index = 0; index < len; index++) {
				addMatchedUrls(originUrl, response, PATTERNS[index], resources, excluded);
			}
			return resources;
		}
		resources.add(originUrl);
		return resources;
	}

	/**
	 * Follows Location values through stored header files. It returns the URL itself when its
	 * header has no Location. It returns "" when a header file is missing anywhere along the
	 * chain, or on any error. A looping chain recurses until the stack overflows, and the
	 * Throwable catch turns that into "".
	 */
	private static String resolveRedirect(Context context, String url) {
		try {
			File headerFile = FileUtil.getHeaderFile(context, url);
			if (!headerFile.exists()) {
				return "";
			}
			String location = FileUtil.readStringFromFile(headerFile, "Location");
			if (TextUtils.isEmpty(location)) {
				return url;
			}
			return resolveRedirect(context, location);
		} catch (Throwable error) {
			AdLogger.logThrowable("getRedirectUrl error", error);
			return "";
		}
	}

	/**
	 * Each group-1 capture is trimmed and resolved against originUrl, so relative refs become
	 * absolute. Inline "data:" URIs are skipped, and anything after '#' is dropped. Any URL found
	 * in excluded is left out of result.
	 */
	private static void addMatchedUrls(URL originUrl, String response, Pattern pagePattern, Set<URL> result,
			Set<URL> excluded) {
		Matcher matcher = pagePattern.matcher(response);
		while (matcher.find()) {
			String ref = matcher.group(1);
			if (ref == null) {
				continue;
			}
			ref = ref.trim();
			try {
				if (ref.startsWith("data:")) {
					continue;
				}
				// Cutting at '#' makes "a.css#x" and "a.css" the same set entry.
				int index = ref.indexOf('#');
				if (index != -1) {
					ref = ref.substring(0, index);
				}
				URL url = new URL(originUrl, ref);
				if (excluded != null && excluded.contains(url)) {
					continue;
				}
				result.add(url);
			} catch (MalformedURLException error) {
				AdLogger.logThrowable("create url error", error);
			}
		}
	}

	/**
	 * Returns null, letting the WebView fetch normally, when there is no valid cache entry, no
	 * content type can be found, or anything throws. The fragment is stripped so the lookup uses
	 * the same key as the stored file.
	 */
	public static WebResourceResponse loadCachedResponse(WebView webView, String url) {
		try {
			WebResourceResponse ret;
			int index = url.indexOf('#');
			if (index != -1)
				url = url.substring(0, index);
			if (!CacheValidator.isCacheValid(webView.getContext(), url)) {
				return null;
			}
			String contentType = FileUtil.readStringFromFile(FileUtil.getHeaderFile(webView.getContext(), url),
					"Content-Type");
			if (TextUtils.isEmpty(contentType)) {
				// The fallback guesses from the extension, for example ".png" gives image/png. An
				// unknown extension leaves the type empty, and null is returned.
				contentType = MimeTypeMap.getSingleton().getMimeTypeFromExtension(MimeTypeMap.getFileExtensionFromUrl(url));
			}
			if (TextUtils.isEmpty(contentType)) 
				return null;
			
			FileInputStream inputStream = new FileInputStream(FileUtil.getCacheFile(webView.getContext(), url));
			// The stored Content-Type is passed as given and the encoding as null.
			ret = new WebResourceResponse(contentType, null, inputStream);
			Map<String, String> headers = new HashMap<String, String>();
			// setResponseHeaders exists only from API 21, so older devices get no CORS header.
			// There, cross-origin reads of cached files may behave differently.
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
				headers.put("Access-Control-Allow-Origin", "*");
				ret.setResponseHeaders(headers);
			}
			return ret;
		} catch (Exception e) {
			AdLogger.logThrowable("webView cache error", e);
		}
		return null;
	}
}

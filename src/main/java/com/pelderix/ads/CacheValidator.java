/*
 * Decides whether a cached response for a URL is still fresh, using files named by the URL's MD5
 * in the cache root: a header file plus a data or preload file. Redirects recorded in the header
 * are followed, and file times are refreshed on a hit. An entry is fresh while the time since
 * request_time stays under the clamped max-age.
 */
package com.pelderix.ads;

import android.content.Context;
import android.text.TextUtils;

import com.norlanex.mdt.sdk.util.FileUtil;

import java.io.File;

public final class CacheValidator {

	public static boolean isCacheValid(Context context, String adUrl) {
		return checkCache(FileUtil.getRootFile(context), adUrl);
	}

	/**
	 * 緩存是否仍在有效期內
	 */
	public static boolean checkCache(File root, String url) {

		boolean checkCache = false;

		try {
			String cacheKey = CacheKeyUtil.md5(url);

			File root_header = new File(root, cacheKey.concat("-header"));

			if (!root_header.exists()) {
				return false;
			}

			String location = FileUtil.readStringFromFile(root_header,
					"Location");

			boolean hasLocation = !TextUtils.isEmpty(location);

			// 有重定向時改查重定向後的地址
			if (hasLocation) {
				// The redirect target's result is returned as is; the original entry's own data
				// files are not checked.
				return checkCache(root, location);
			}

			File root_Data = new File(root, cacheKey);
			File root_Preload = new File(root, cacheKey.concat("-preload"));

			boolean rootState = ((root_Data.exists()) || (root_Preload.exists())) ? true
					: false;

			if (!rootState) {
				return false;
			}

			// All three files are touched before the age test, even when the entry turns out to be
			// stale.
			FileUtil.updateFileTime(root_header);
			FileUtil.updateFileTime(root_Data);
			FileUtil.updateFileTime(root_Preload);

			long time = getElapsedTime(root_header);

			long age = getMaxAge(root_header);

			checkCache = time < age;
		} catch (Exception e) {
			AdLogger.logThrowable("verifyExistCache error : " + url, e);
			checkCache = false;
			return checkCache;
		}

		return checkCache;
	}

	/**
	 * 從緩存開始到現在時間
	 */
	private static long getElapsedTime(File root) throws Exception {
		long elapsedTime = 0;

		String value = FileUtil.readStringFromFile(root, "request_time");

		boolean hasRequestTime = !TextUtils.isEmpty(value);

		if (hasRequestTime) {
			// A missing request_time leaves zero elapsed, which is always below the one-hour
			// minimum age.
			elapsedTime = System.currentTimeMillis() - Long.valueOf(value);
		}

		return elapsedTime;
	}

	/**
	 * HTTP協議規範中緩存有效時間定義
	 */
	private static long getMaxAge(File root) throws Exception {

		long age = 1;

		String value = FileUtil.readStringFromFile(root, "Cache-Control");

		boolean maxState = !TextUtils.isEmpty(value);

		if (maxState) {

			boolean maxAgeState = value.contains("max-age");

			if (!maxAgeState) {
				age = 1000 * 3600;
			} else {
				String[] ages = value.split(",");

				for (int i = 0, len = ages.length; i < len; i++) {
					String m = ages[i];

					boolean has = m.contains("max-age");

					if (!has) {
						continue;
					}

					// max-age is in seconds; a later max-age directive overwrites an earlier one.
					age = Long.valueOf(ages[i].split("=")[1]) * 1000;
				}
			}
		}

		// 有效時間限制在一小時到一天之間
		if (age > 1000 * 3600 * 24) {
			// A missing Cache-Control gives 1 ms and max-age=600 gives 600000 ms, and both are
			// raised to one hour here.
			age = 1000 * 3600 * 24;
		} else if (age < 1000 * 3600) {
			age = 1000 * 3600;
		}

		return age;
	}

}

package com.pelderix.ads;

import org.json.JSONObject;

public abstract class JsonEscaper {

	/**
	 * Null becomes an empty string; otherwise the value is escaped as a JSON string, without the
	 * surrounding quotes.
	 */
	public static String escape(String value) {
		if (value != null) {
			String quoted = JSONObject.quote(value);
			return quoted.substring(1, quoted.length() - 1);
		}

		return "";
	}

}

package com.pelderix.ads;

public abstract class JsonEscaper {

	/**
	 * Null becomes an empty string; only newlines and double quotes are escaped.
	 */
	public static String escape(String value) {
		if (value != null) {
			value = value.replace("\n", "\\n");
			return value.replace("\"", "\\\"");
		}

		return "";
	}

}

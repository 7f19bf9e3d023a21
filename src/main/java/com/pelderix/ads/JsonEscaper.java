package com.pelderix.ads;

import java.util.Locale;

public abstract class JsonEscaper {

	/**
	 * Null becomes an empty string; backslashes, double quotes and control characters are escaped
	 * as JSON strings require.
	 */
	public static String escape(String value) {
		if (value != null) {
			value = value.replace("\\", "\\\\").replace("\n", "\\n");
			// Every other control character, such as CR or tab, becomes a four-digit unicode escape.
			StringBuilder escaped = new StringBuilder();
			for (char ch : value.toCharArray()) {
				escaped.append(ch < 0x20 ? String.format(Locale.ROOT, "\\u%04x", (int) ch) : String.valueOf(ch));
			}
			return escaped.toString().replace("\"", "\\\"");
		}

		return "";
	}

}

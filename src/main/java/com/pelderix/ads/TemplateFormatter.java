package com.pelderix.ads;

import java.lang.reflect.Field;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Fills "{key}" placeholders in templates from a map or an object's getters and fields.
 */
public abstract class TemplateFormatter {

	/**
	 * Matches numeric placeholders only, such as "{0}", capturing "0".
	 */
	private static final Pattern placeholderIndexPattern = Pattern.compile("[{](\\d+)[}]");
	/**
	 * Matches any brace-free key, such as "{user.name}", capturing "user.name".
	 */
	private static final Pattern namedPlaceholderPattern = Pattern.compile("[{]([^{}]+)[}]");

	/**
	 * Finds all occurrences of the given pattern in the template string and
	 * replaces each with the value that its captured key resolves to in the
	 * parameter, if any.
	 * 
	 * @param pattern
	 *            the pattern to find in the template
	 * @param template
	 *            the template to be populated
	 * @param parameter
	 *            the object whose values populate the template
	 * @return the populated template
	 */
	public static String format(Pattern pattern, String template, Object parameter) {
		if (parameter != null) {
			Matcher matcher = pattern.matcher(template);
			if (matcher.find()) {
				// Sized with 100 chars of headroom over the template, so a 40-char template starts
				// at capacity 140.
				StringBuffer sb = new StringBuffer(template.length() + 2 * 50);

				do {
					Object value = resolveParam(parameter, matcher.group(1));

					// A null value skips appendReplacement, so the placeholder text is copied
					// through unchanged by the next append.
					if (value != null) {
						matcher.appendReplacement(sb, Matcher.quoteReplacement(value.toString()));

					}

				} while (matcher.find());

				matcher.appendTail(sb);

				template = sb.toString();
			}
		}

		return template;
	}

	/**
	 * Resolves a dotted key against the parameter, one part at a time: maps
	 * are looked up by the part, other objects are read through their getter
	 * or, failing that, their declared field of that name.
	 * 
	 * @param parameter
	 *            the parameters object, map value resolver
	 * @param key
	 *            the key identifies the parameter to get
	 * 
	 * @return the resolved value, or null if a step yields null or finds
	 *         neither getter nor field
	 */
	public static Object resolveParam(Object parameter, String key) {
		Object value;

		try {
			// "a.b" resolves "a" on the parameter, then "b" on that result.
			String[] attributes = key.split("[.]");
			value = parameter;
			for (String attribute : attributes) {
				if (value == null) {
					return null;
				}
				if (value instanceof Map) {
					value = ((Map<?, ?>) value).get(attribute);
				}
				else {
					// An empty part, as in "a..b", makes charAt(0) throw, which surfaces as the
					// RuntimeException below.
					String getterName = "get" + Character.toUpperCase(attribute.charAt(0)) + attribute.substring(1);
					try {
						// getMethod finds only public getters, including inherited ones.
						value = value.getClass().getMethod(getterName).invoke(value);
					}
					catch (NoSuchMethodException nsme) {
						try {
							// getDeclaredField sees only fields declared on the runtime class
							// itself, not on its superclasses.
							Field field = value.getClass().getDeclaredField(attribute);
							field.setAccessible(true);
							value = field.get(value);
						}
						catch (NoSuchFieldException nsfe) {
							return null;
						}
					}
				}
			}
		}
		catch (Exception e) {
			// Any other failure, including exceptions thrown by a getter, is wrapped here rather
			// than returned as null.
			throw new RuntimeException("get param value error", e);
		}

		return value;
	}
}

/*
 * Walks two levels of private no-argument accessors from the given object by reflection, then
 * regex-searches the text of the second result for an id parameter. Null input, no match or any
 * exception gives an empty string, and exceptions are logged.
 */
package com.pelderix.ads;

import java.lang.reflect.Method;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class PackageResolver {

    public static String extractPackageName(Object adActivity) {
        String packageName = "";
        if (adActivity == null) {
            return packageName;
        }

        try {
            // Both objects expose an accessor named "a"; the second result's text carries the id parameter
            Method method = adActivity.getClass().getDeclaredMethod("a");
            // Needed so invoke can call a private method instead of failing with
            // IllegalAccessException.
            method.setAccessible(true);
            Object adRenderer = method.invoke(adActivity);
            if (adRenderer != null) {
                Method renderMethod = adRenderer.getClass().getDeclaredMethod("a");
                renderMethod.setAccessible(true);
                adRenderer = renderMethod.invoke(adRenderer);
                // If the second call returns null this throws, and the catch turns it into an
                // empty result.
                String jsonString = adRenderer.toString();
                // Captures the text after ?id= or &id= up to the next ampersand, double quote or
                // end of text; for "x?id=com.foo&v=1" group 1 is "com.foo".
                final String matchStart = "[?&]id=([^&\\\"]*)";
                final Pattern pattern = Pattern.compile(matchStart);
                final Matcher matcher = pattern.matcher(jsonString);
                if (matcher.find()) {
                    packageName = matcher.group(1);
                }
            }
        } catch (Exception e) {
            AdLogger.logThrowable("getLovinPackageName error", e);
        }
        return packageName;
    }
}

/*
 * Turns a type name and a text value into a typed Java value, and resolves type names to Class
 * objects. classForName first looks in a fixed static table of short names (primitives, wrappers,
 * "string", BigDecimal, BigInteger) and otherwise falls back to Class.forName. parseValue switches
 * on those short names plus qualified forms and parses the text to match. The two methods share
 * only the read-only table and can be called in any order.
 */
package com.pelderix.ads;

import android.util.Log;

import java.math.BigDecimal;
import java.math.BigInteger;
import java.util.HashMap;
import java.util.Map;

public class ValueParser {
    // Short type names that Class.forName cannot resolve on its own
    private static final Map<String, Class<?>> typeByName;

    static {
        // Lookup is case-sensitive, so "int" yields int.class while "Integer" yields the wrapper
        // class.
        Map<String, Class<?>> m = new HashMap<>();
        m.put("string", String.class);
        m.put("boolean", boolean.class);
        m.put("Boolean", Boolean.class);
        m.put("byte", byte.class);
        m.put("Byte", Byte.class);
        m.put("char", char.class);
        m.put("Character", Character.class);
        m.put("short", short.class);
        m.put("Short", Short.class);
        m.put("int", int.class);
        m.put("Integer", Integer.class);
        m.put("long", long.class);
        m.put("Long", Long.class);
        m.put("double", double.class);
        m.put("Double", Double.class);
        m.put("float", float.class);
        m.put("Float", Float.class);
        m.put("BigDecimal", BigDecimal.class);
        m.put("BigInteger", BigInteger.class);
        typeByName = m;
    }

    public static Class<?> classForName(String name) throws ClassNotFoundException {
        Class<?> type = typeByName.get(name);
        if (type != null) {
            return type;
        }
        // Names missing from the table, such as "java.lang.String", go to Class.forName, which
        // throws ClassNotFoundException when the name is unknown.
        return Class.forName(name);
    }

    /**
     * A null value returns null for any type name. A null typeName with a non-null value throws
     * NullPointerException at the string switch. Numeric cases throw NumberFormatException on bad
     * text, e.g. "12a" for int.
     */
    public static Object parseValue(String typeName, String value) {
        if (value == null) {
            return null;
        }
        switch (typeName) {
            case "string":
            case "java.lang.String":
                return value;
            case "boolean":
            case "Boolean":
            case "java.lang.Boolean":
                // Only "true", ignoring case, gives true; any other text, such as "yes", gives
                // false.
                return Boolean.parseBoolean(value);
            case "byte":
            case "Byte":
            case "java.lang.Byte":
                return Byte.parseByte(value);
            case "char":
            case "Character":
            case "java.lang.Character": {
                Character charValue;
                // An empty string yields null instead of throwing, and longer text keeps only its
                // first character, so "abc" gives 'a'.
                if (value.length() == 0) {
                    charValue = null;
                } else {
                    charValue = value.charAt(0);
                }
                return charValue;
            }
            case "short":
            case "Short":
            case "java.lang.Short":
                return Short.parseShort(value);
            case "int":
            case "Integer":
            case "java.lang.Integer":
                // Values outside int range overflow the parse: "2147483648" throws
                // NumberFormatException.
                return Integer.parseInt(value);
            case "long":
            case "Long":
            case "java.lang.Long":
                return Long.parseLong(value);
            case "double":
            case "Double":
            case "java.lang.Double":
                return Double.parseDouble(value);
            case "float":
            case "Float":
            case "java.lang.Float":
                return Float.parseFloat(value);
            case "BigDecimal":
            case "java.lang.BigDecimal":
            case "java.math.BigDecimal":
                return new BigDecimal(value);
            case "BigInteger":
            case "java.lang.BigInteger":
            case "java.math.BigInteger":
                return new BigInteger(value);
            default:
                // Unknown names return null, just like a null value, so callers cannot tell the
                // two cases apart.
                Log.d("wv", "unknown type " + typeName);
                return null;
        }
    }
}

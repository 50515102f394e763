package com.dynatrace.diagnostics.javascript.rhino;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.HashMap;
import java.util.Map;

/**
 * Names of the parser's node and token types.
 */
public class Token {

    private static final Map<Integer, String> NAMES = new HashMap<Integer, String>();

    static {
        for (Field f : org.mozilla.javascript.Token.class.getFields()) {
            if (f.getType() == int.class && Modifier.isStatic(f.getModifiers())
                    && !f.getName().startsWith("FIRST_") && !f.getName().startsWith("LAST_")) {
                try {
                    NAMES.putIfAbsent(f.getInt(null), f.getName());
                } catch (IllegalAccessException e) {
                    // not a readable constant
                }
            }
        }
    }

    public static String name(int token) {
        String name = NAMES.get(token);
        return name != null ? name : String.valueOf(token);
    }
}

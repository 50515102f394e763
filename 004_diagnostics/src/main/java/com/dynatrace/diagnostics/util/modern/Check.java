package com.dynatrace.diagnostics.util.modern;

@Deprecated
public class Check {

    /**
     * Checks if the given value is null, throws an exception if it is.
     */
    public static <T> T notNull(T value) {
        return notNull(value, null);
    }

    /**
     * Checks if the given value is null, throws an exception if it is.
     */
    public static <T> T notNull(T value, String message) {
        // Returns the argument, so a check can wrap an assignment. A message "foo" gives "Required
        // value is null: foo".
        if (value == null) {
            String msg = "Required value is null";
            if (message != null) {
                msg += ": " + message;
            }
            throw new IllegalArgumentException(msg);
        }
        return value;
    }
}

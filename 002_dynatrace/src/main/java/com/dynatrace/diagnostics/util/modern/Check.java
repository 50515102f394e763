package com.dynatrace.diagnostics.util.modern;

/**
 * A set of methods that are commonly needed at runtime validation of arguments.
 */
public class Check {
    public static <T> T notNull(T value) {
        return notNull(value, null);
    }

    /**
     * Returns the value so the check can be used inline. Null always throws
     * IllegalArgumentException, with the message appended when one is given.
     */
    public static <T> T notNull(T value, String message) {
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

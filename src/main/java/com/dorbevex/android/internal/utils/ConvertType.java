package com.dorbevex.android.internal.utils;

public class ConvertType {

    private static final String message = "Type not implemented.";

    /**
     * Accepts only Integer or Double; anything else, including null, throws. A Double is truncated
     * toward zero, so 2.9 becomes 2.
     */
    private static int toInt(Object o) throws IllegalAccessException {
        if (o instanceof Integer) {
            return (int) o;
        } else if (o instanceof Double) {
            return (int) toDouble(o);
        } else {
            throw new IllegalAccessException(message);
        }
    }

    public static double toDouble(Object o) throws IllegalAccessException {
        if (o instanceof Double) {
            return (double) o;
        } else if (o instanceof Integer) {
            return toInt(o);
        } else {
            throw new IllegalAccessException(message);
        }
    }
}

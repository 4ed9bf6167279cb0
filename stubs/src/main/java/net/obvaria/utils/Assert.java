package net.obvaria.utils;

/**
 * Stand-in for the maker's net.obvaria.utils library: argument checks.
 */
public class Assert {
    /**
     * Throws IllegalArgumentException naming name when value is null.
     */
    public static void notNull(Object value, String name) {
        if (value == null) {
            throw new IllegalArgumentException(name + " is null");
        }
    }

    /**
     * Throws IllegalArgumentException with message and expression when condition is false.
     */
    public static void isTrue(boolean condition, String expression, String message) {
        if (!condition) {
            throw new IllegalArgumentException(message + ": " + expression);
        }
    }
}

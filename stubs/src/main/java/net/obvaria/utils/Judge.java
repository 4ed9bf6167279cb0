package net.obvaria.utils;

/**
 * Stand-in for the maker's net.obvaria.utils library: value tests.
 */
public class Judge {
    /**
     * True for null or "".
     */
    public static boolean isEmpty(String value) {
        return value == null || value.isEmpty();
    }
}

package net.obvaria.utils;

/**
 * Stand-in for the maker's net.obvaria.utils library: formatting and logging to standard output.
 */
public class SimpleLog {
    /**
     * Replaces each "{}" in turn with the next argument; a null format gives "null".
     */
    public static String logString(String format, Object... args) {
        if (format == null) {
            return "null";
        }
        StringBuilder line = new StringBuilder();
        int from = 0;
        int at;
        for (int i = 0; args != null && i < args.length && (at = format.indexOf("{}", from)) >= 0; i++) {
            line.append(format, from, at).append(String.valueOf(args[i]));
            from = at + 2;
        }
        return line.append(format.substring(from)).toString();
    }

    /**
     * Prints {@link #logString(String, Object...)} as one line on standard output.
     */
    public static void log(String format, Object... args) {
        System.out.println(logString(format, args));
    }
}

package net.obvaria.license;

/**
 * Stand-in for the maker's net.obvaria.license library: why a licence registration failed.
 */
public enum RegStatus {
    /** This version offers no online registration. */
    REG_UNSUPPORTED_ONLINE_LICENSE,
    /** The licence server refused the registration. */
    REG_REFUSED
}

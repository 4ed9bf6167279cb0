package net.obvaria.license;

import java.util.Iterator;
import java.util.ServiceLoader;

/**
 * Stand-in for the maker's net.obvaria.license library: finds the licence manager.
 */
public class LicenseUtils {
    /**
     * Returns the first LicenseManager that ServiceLoader finds on the classpath.
     */
    public static LicenseManager getLicenseManager() {
        Iterator<LicenseManager> managers = ServiceLoader.load(LicenseManager.class).iterator();
        if (!managers.hasNext()) {
            throw new IllegalStateException("no LicenseManager found on the classpath");
        }
        return managers.next();
    }
}

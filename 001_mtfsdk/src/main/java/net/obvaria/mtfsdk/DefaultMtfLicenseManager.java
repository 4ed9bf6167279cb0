package net.obvaria.mtfsdk;

import net.obvaria.license.LicenseManager;

/**
 * The library's own licence manager, registered for ServiceLoader in
 * META-INF/services/net.obvaria.license.LicenseManager.
 */
public class DefaultMtfLicenseManager extends LicenseManager {
}

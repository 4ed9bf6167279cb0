package net.obvaria.license;

import net.obvaria.utils.Judge;
import net.obvaria.utils.SimpleLog;

/**
 * Stand-in for the maker's net.obvaria.license library: holds the licence key and code. The
 * vendor's licence server can't be had, so online registration here always refuses.
 */
public abstract class LicenseManager {
    private String licenseKey;
    private String licenseCode;

    public String getLicenseKey() {
        return licenseKey;
    }

    public void setLicenseKey(String licenseKey) {
        this.licenseKey = licenseKey;
    }

    public String getLicenseCode() {
        return licenseCode;
    }

    public void setLicenseCode(String licenseCode) {
        this.licenseCode = licenseCode;
    }

    public boolean licenseOnlineSupported() {
        return true;
    }

    /**
     * Online registration with the vendor's licence server; this stand-in refuses every key.
     */
    public String licenseOnline(String licenseKey) throws RegisterException {
        throw new RegisterException("the licence server refused the key", RegStatus.REG_REFUSED);
    }

    /**
     * When online licensing is supported, a key is set and there is no code yet, gets the code
     * from {@link #licenseOnline(String)}; a failure is logged and the code stays empty.
     */
    public void installLicenseIfSPIAvailable() {
        if (licenseOnlineSupported() && !Judge.isEmpty(licenseKey) && Judge.isEmpty(licenseCode)) {
            try {
                licenseCode = licenseOnline(licenseKey);
            } catch (RegisterException e) {
                SimpleLog.log("license online failed: {} ({})", e.getMessage(), e.getStatus());
            }
        }
    }
}

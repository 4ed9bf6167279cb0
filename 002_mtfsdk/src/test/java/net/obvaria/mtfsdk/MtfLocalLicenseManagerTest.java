/*
 * Checks that the ServiceLoader lookup finds MtfLocalLicenseManager and that its online
 * registration throws REG_UNSUPPORTED_ONLINE_LICENSE.
 */
package net.obvaria.mtfsdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import org.junit.Test;

import net.obvaria.license.LicenseManager;
import net.obvaria.license.LicenseUtils;
import net.obvaria.license.RegStatus;
import net.obvaria.license.RegisterException;

public class MtfLocalLicenseManagerTest {
	@Test
	public void localManagerIsFoundAndRegistersNothingOnline() {
		LicenseManager manager = LicenseUtils.getLicenseManager();
		assertTrue(manager instanceof MtfLocalLicenseManager);
		try {
			manager.licenseOnline("key");
			fail("licenseOnline must throw");
		} catch (RegisterException e) {
			assertEquals(RegStatus.REG_UNSUPPORTED_ONLINE_LICENSE, e.getStatus());
		}
		// With a key set, only the online path could fill the code. The null code afterwards shows
		// that nothing was installed.
		manager.setLicenseKey("key");
		manager.installLicenseIfSPIAvailable();
		assertNull(manager.getLicenseCode());
	}
}

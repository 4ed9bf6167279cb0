/*
 * Online licensing is refused: licenseOnline always throws with an unsupported-online status, and
 * licenseOnlineSupported always reports false.
 */
package net.obvaria.mtfsdk;

import net.obvaria.license.RegStatus;
import net.obvaria.license.RegisterException;

/**
 * 用于本地版本的LicenseManager,不提供在线注册功能
 *
 */
public class MtfLocalLicenseManager extends DefaultMtfLicenseManager {
	@Override
	public String licenseOnline(String licenseKey) throws RegisterException {
		throw new RegisterException("LOCAL LICENSE version needn't license online", RegStatus.REG_UNSUPPORTED_ONLINE_LICENSE);
	}

	/**
	 * Being final, subclasses cannot turn online support back on.
	 */
	@Override
	public final boolean licenseOnlineSupported() {
		return false;
	}


}

package net.obvaria.mtfsdk;

/**
 * Starts the library as a user would. Arguments: licence key, licence code and device info; a
 * missing one is empty.
 */
public class MtfSdkExample {
    public static void main(String[] args) {
        String licenseKey = args.length > 0 ? args[0] : "";
        String licenseCode = args.length > 1 ? args[1] : "";
        String deviceInfo = args.length > 2 ? args[2] : "";
        System.out.println("SDK version: " + MtfAndroidArmBridge.SDK_VERSION);
        System.out.println("detect version: " + MtfAndroidArmBridge.FDgetVersion());
        System.out.println("feature version: " + MtfAndroidArmBridge.FFgetVersion());
        // The serial is what a user sends to get a licence code for this device.
        byte[] serial = new byte[17];
        // A nonzero return is shown through SdkStatus.jniCode instead of the serial.
        int code = MtfAndroidArmBridge.FSGetDevicesSerial(deviceInfo.getBytes(), serial);
        // trim() drops characters at or below space at both ends, so zero bytes left in the
        // 17-byte array don't print.
        System.out.println("device serial: " + (code == 0 ? new String(serial).trim() : SdkStatus.jniCode(code)));
        // init() fails unless key and code are set on this shared manager first.
        MtfAndroidArmBridge.LICENSE_MANAGER.setLicenseKey(licenseKey);
        MtfAndroidArmBridge.LICENSE_MANAGER.setLicenseCode(licenseCode);
        try {
            MtfAndroidArmBridge bridge = new MtfAndroidArmBridge().init();
            System.out.println("init ok");
            // destroy() is reached only after a successful init().
            bridge.destroy();
        } catch (SdkInitException e) {
            System.out.println("init failed: " + e.getMessage());
        }
    }
}

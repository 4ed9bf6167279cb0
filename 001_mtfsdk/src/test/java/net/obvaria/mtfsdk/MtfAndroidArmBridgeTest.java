/*
 * Exercises MtfAndroidArmBridge on synthetic images, mostly without calling init(). Each test
 * builds an image with image(), passes it to a detection, feature, liveness, position or serial
 * method, and reads face data back through NativeFaceInfo. Tests that change the licence manager,
 * minFaceSize or a face position status put the default back in a finally block, so later tests
 * start from the same state.
 */
package net.obvaria.mtfsdk;

import static net.obvaria.mtfsdk.MtfAndroidConfigProvider.FDDATA_LEN;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.util.Arrays;

import org.junit.Test;

import net.obvaria.license.LicenseManager;

/**
 * The native stand-in refuses every licence code, so these tests call the bridge without init().
 */
public class MtfAndroidArmBridgeTest {
    private static final int WIDTH = 120;
    private static final int HEIGHT = 80;
    private final MtfAndroidArmBridge bridge = new MtfAndroidArmBridge();

    /**
     * A grey image with square blocks, each given as left, top, size and pattern: 0 flat,
     * 1 vertical stripes, 2 horizontal stripes.
     */
    private static byte[] image(int... blocks) {
        // The image is 120 × 80 pixels at three bytes each, so the buffer is 28800 bytes.
        byte[] bgr = new byte[WIDTH * HEIGHT * 3];
        // The value 128 in every byte gives a uniform mid-grey background.
        Arrays.fill(bgr, (byte) 128);
        // Each block takes four ints. A length that is not a multiple of four throws
        // ArrayIndexOutOfBoundsException.
        for (int b = 0; b < blocks.length; b += 4) {
            for (int y = 0; y < blocks[b + 2]; y++) {
                for (int x = 0; x < blocks[b + 2]; x++) {
                    // For pattern 1, x/4 switches value every four columns, and for pattern 2, y/4
                    // does the same every four rows. Any other pattern gives 0.
                    int stripe = blocks[b + 3] == 1 ? x / 4 : blocks[b + 3] == 2 ? y / 4 : 0;
                    // The pixel range is not checked, so each block must lie inside the image. For
                    // example, x = 5 gives stripe 1 and writes 255, while x = 3 gives 0 (black). A
                    // pattern 0 block is solid black, not grey. For the block at (10, 10), pixel
                    // (0, 0) covers bytes 3630 to 3632.
                    Arrays.fill(bgr, ((blocks[b + 1] + y) * WIDTH + blocks[b] + x) * 3,
                            ((blocks[b + 1] + y) * WIDTH + blocks[b] + x + 1) * 3, (byte) (stripe % 2 * 255));
                }
            }
        }
        return bgr;
    }

    /**
     * The order is left, top, width, height, with width and height both equal to size.
     */
    private static double[] box(int left, int top, int size) {
        return new double[] {left, top, size, size};
    }

    private static void assertBox(NativeFaceInfo face, int left, int top, int size) {
        assertEquals(left, face.getPos().getLeft());
        assertEquals(top, face.getPos().getTop());
        assertEquals(size, face.getPos().getWidth());
        assertEquals(size, face.getPos().getHeight());
    }

    /**
     * The check passes only if init throws SdkInitException whose message contains the text and
     * whose status equals the given one. Status is null for exceptions built from a message alone.
     * A successful init reaches fail, and its AssertionError is not caught here.
     */
    private void assertInitRefused(String message, SdkStatus status) {
        try {
            bridge.init();
            fail("init must fail");
        } catch (SdkInitException e) {
            assertTrue(e.getMessage(), e.getMessage().contains(message));
            assertEquals(status, e.getStatus());
        }
    }

    @Test
    public void initNeedsKeyAndCodeAndTheLicenceCheckRefusesTheCode() {
        // LICENSE_MANAGER is static and shared, so its key and code are cleared again in the
        // finally block.
        LicenseManager manager = MtfAndroidArmBridge.LICENSE_MANAGER;
        try {
            assertInitRefused("setLicenseKey", null);
            manager.setLicenseKey("key");
            assertInitRefused("setLicenseCode", null);
            manager.setLicenseCode("code");
            // Once both key and code are set, init gets as far as the licence check, which refuses
            // the code.
            assertInitRefused(SdkStatus.SDK_LICENSE_DECRYPT_ERROR.msg, SdkStatus.SDK_LICENSE_DECRYPT_ERROR);
            assertEquals(SdkStatus.SDK_LICENSE_DECRYPT_ERROR, bridge.getStatus());
        } finally {
            manager.setLicenseKey(null);
            manager.setLicenseCode(null);
        }
    }

    @Test
    public void detectFindsBlocksAndMinFaceSizeDropsTheSmallOne() {
        // The image holds a 20 px vertically striped block at (10, 10) and a 40 px horizontally
        // striped block at (50, 20).
        byte[] bgr = image(10, 10, 20, 1, 50, 20, 40, 2);
        // There is room for MAX_FACE_COUNT faces, and face i starts at offset i × FDDATA_LEN.
        double[] rect = new double[MtfAndroidConfigProvider.MAX_FACE_COUNT * FDDATA_LEN];
        assertEquals(2, bridge.detect(bgr, WIDTH, HEIGHT, 0, rect));
        assertBox(new NativeFaceInfo(rect), 10, 10, 20);
        assertBox(new NativeFaceInfo(rect, FDDATA_LEN), 50, 20, 40);
        // detectMaxFace writes only the larger block, at offset 0.
        assertEquals(1, bridge.detectMaxFace(bgr, WIDTH, HEIGHT, 0, rect));
        assertBox(new NativeFaceInfo(rect), 50, 20, 40);
        try {
            // With minFaceSize at 30, the 20 px block falls below the limit and only the 40 px
            // block remains.
            bridge.setRuntimeParam(MtfAndroidArmBridge.RuntimeParam.minFaceSize, 30);
            assertEquals(1, bridge.detect(bgr, WIDTH, HEIGHT, 0, rect));
            assertBox(new NativeFaceInfo(rect), 50, 20, 40);
        } finally {
            bridge.setRuntimeParam(MtfAndroidArmBridge.RuntimeParam.minFaceSize, 0);
        }
    }

    @Test
    public void getDetectInfoFillsTheGivenBox() {
        double[] info = new double[FDDATA_LEN];
        // The 40 px block at (50, 20) lies wholly inside the 60 px box at (40, 10).
        assertEquals(0, bridge.getDetectInfo(image(50, 20, 40, 1), WIDTH, HEIGHT, box(40, 10, 60), info));
        NativeFaceInfo face = new NativeFaceInfo(info);
        assertBox(face, 40, 10, 60);
        // 1600 / 3600 is the block's area 40² divided by the box's area 60².
        assertEquals(1600 / 3600.0, face.getConfidence(), 1e-9);
    }

    @Test
    public void featuresOfTheSameFaceCompareNearOne() {
        double[] face = bridge.feaExtract(image(10, 10, 40, 1), WIDTH, HEIGHT, box(10, 10, 40));
        double[] moved = bridge.feaExtract(image(60, 20, 40, 1), WIDTH, HEIGHT, box(60, 20, 40));
        double[] other = bridge.feaExtract(image(10, 10, 40, 2), WIDTH, HEIGHT, box(10, 10, 40));
        // Moving the same pattern still compares to 1 within 1e-6, while vertical against
        // horizontal stripes stays below 0.5.
        assertEquals(1, MtfAndroidArmBridge.FFSimilarity(face, moved), 1e-6);
        assertTrue(MtfAndroidArmBridge.FFSimilarity(face, other) < 0.5);
        byte[] faceBytes = bridge.feaExtractByte(image(10, 10, 40, 1), WIDTH, HEIGHT, box(10, 10, 40));
        byte[] movedBytes = bridge.feaExtractByte(image(60, 20, 40, 1), WIDTH, HEIGHT, box(60, 20, 40));
        byte[] otherBytes = bridge.feaExtractByte(image(10, 10, 40, 2), WIDTH, HEIGHT, box(10, 10, 40));
        assertEquals(1, MtfAndroidArmBridge.FFSimilarityByte(faceBytes, movedBytes), 1e-6);
        assertTrue(MtfAndroidArmBridge.FFSimilarityByte(faceBytes, otherBytes) < 0.5);
    }

    @Test
    public void patternedFaceIsLiveAndFlatFaceIsNot() {
        // A pattern 0 block is flat black, so the flat face has no stripes.
        assertTrue(bridge.liveProcess(image(10, 10, 40, 1), WIDTH, HEIGHT, box(10, 10, 40)));
        assertFalse(bridge.liveProcess(image(10, 10, 40, 0), WIDTH, HEIGHT, box(10, 10, 40)));
    }

    @Test
    public void facePosInterrelateDropsSmallFacesAndDisabledPositions() {
        double[] rect = new double[MtfAndroidConfigProvider.MAX_FACE_COUNT * FDDATA_LEN];
        int faces = bridge.detect(image(10, 10, 20, 1, 50, 20, 40, 1), WIDTH, HEIGHT, 0, rect);
        // kept has one slot per detected face, and the call fills it with 1 for kept and 0 for
        // dropped.
        double[] kept = new double[faces];
        assertEquals(1, bridge.facePosInterrelate(faces, 0.5, rect, kept));
        // At threshold 0.5, only face 1 (the 40 px block) is kept.
        assertArrayEquals(new double[] {0, 1}, kept, 0);
        try {
            bridge.setFacePosStatus(1, 0);
            // At 0.1, face 0 passes, and face 1 is dropped because position 1 was disabled.
            assertEquals(1, bridge.facePosInterrelate(faces, 0.1, rect, kept));
            assertArrayEquals(new double[] {1, 0}, kept, 0);
        } finally {
            bridge.setFacePosStatus(1, 1);
        }
    }

    private static String serial(String deviceInfo) {
        // Only the first 16 of the 17 bytes are compared, and the call must return 0.
        byte[] serial = new byte[17];
        assertEquals(0, MtfAndroidArmBridge.FSGetDevicesSerial(deviceInfo.getBytes(), serial));
        return new String(serial, 0, 16);
    }

    @Test
    public void devicesSerialFollowsTheDeviceInfo() {
        assertEquals(serial("device-a"), serial("device-a"));
        assertNotEquals(serial("device-a"), serial("device-b"));
    }

    @Test
    public void nativeErrorsBecomeSdkRuntimeException() {
        try {
            // The image is one byte shorter than 120 × 80 × 3.
            bridge.detect(new byte[WIDTH * HEIGHT * 3 - 1], WIDTH, HEIGHT, 0, new double[FDDATA_LEN]);
            fail("a too short image must be refused");
        } catch (SdkRuntimeException e) {
            assertEquals(SdkStatus.SDK_IMG_ARG_ERROR, e.getStatus());
        }
        try {
            // The box spans x from 100 to 140, which is past the image width of 120.
            bridge.getDetectInfo(image(), WIDTH, HEIGHT, box(100, 10, 40), new double[FDDATA_LEN]);
            fail("a box outside the image must be refused");
        } catch (SdkRuntimeException e) {
            assertEquals(SdkStatus.SDK_INVALID_ARG, e.getStatus());
        }
    }
}

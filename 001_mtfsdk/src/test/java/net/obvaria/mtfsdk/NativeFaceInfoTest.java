/*
 * Fills one FDDATA_LEN detection with 10 + index and wraps it in NativeFaceInfo, then checks which
 * slot each getter reads. It then rebuilds the face from its facial data alone through CodeInfo
 * and toNative, and checks that the same values come back.
 */
package net.obvaria.mtfsdk;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

import net.obvaria.sdk.CodeInfo;

public class NativeFaceInfoTest {
    private static void assertMapped(NativeFaceInfo face) {
        assertEquals(10, face.getPos().getLeft());
        assertEquals(11, face.getPos().getTop());
        assertEquals(12, face.getPos().getWidth());
        assertEquals(13, face.getPos().getHeight());
        assertEquals(14, face.getEi().getLeftx());
        assertEquals(15, face.getEi().getLefty());
        assertEquals(16, face.getEi().getRightx());
        assertEquals(17, face.getEi().getRighty());
        assertEquals(18, face.getNose().getX());
        assertEquals(19, face.getNose().getY());
        // mouth corners (20, 21) and (23, 24)
        assertEquals(21, face.getMouth().getX());
        assertEquals(22, face.getMouth().getY());
        assertEquals(0.876, face.getConfidence(), 0);
        // 87 is 0.876 × 100 with the fraction dropped.
        assertEquals(87, face.getAngle().getConfidence());
        assertEquals(27, face.getAngle().getRoll());
        assertEquals(28, face.getAngle().getYaw());
        assertEquals(29, face.getAngle().getPitch());
    }

    @Test
    public void mapsDetectionAndReadsItBackFromCodeInfo() {
        double[] data = new double[MtfAndroidConfigProvider.FDDATA_LEN];
        for (int i = 0; i < data.length; i++) {
            data[i] = 10 + i;
        }
        data[NativeFaceInfo.FieldIndex.FD_MOUTH_RIGHT_X.ordinal()] = 23;
        data[NativeFaceInfo.FieldIndex.FD_MOUTH_RIGHT_Y.ordinal()] = 24;
        data[NativeFaceInfo.FieldIndex.FD_CONFIDENCE.ordinal()] = 0.876;
        NativeFaceInfo face = new NativeFaceInfo(data);
        assertMapped(face);
        CodeInfo code = new CodeInfo();
        // Only the facial bytes are copied, so toNative must restore every field from them.
        code.setFacialData(face.getFacialData());
        assertMapped(NativeFaceInfo.toNative(code));
    }

    @Test(expected = IllegalArgumentException.class)
    public void refusesFewerThan21Doubles() {
        // An offset of 1 leaves one double fewer than a full detection.
        new NativeFaceInfo(new double[MtfAndroidConfigProvider.FDDATA_LEN], 1);
    }
}

package net.obvaria.sdk;

import java.io.Serializable;

/**
 * Stand-in for the maker's net.obvaria.sdk library: one detected face.
 */
public class CodeInfo implements Serializable {
    private static final long serialVersionUID = 1L;
    private FRect pos;
    private FAngle angle;
    private EyeInfo ei;
    private FInt2 mouth;
    private FInt2 nose;
    private byte[] facialData;

    public FRect getPos() {
        return pos;
    }

    public void setPos(FRect pos) {
        this.pos = pos;
    }

    public FAngle getAngle() {
        return angle;
    }

    public void setAngle(FAngle angle) {
        this.angle = angle;
    }

    public EyeInfo getEi() {
        return ei;
    }

    public void setEi(EyeInfo ei) {
        this.ei = ei;
    }

    public FInt2 getMouth() {
        return mouth;
    }

    public void setMouth(FInt2 mouth) {
        this.mouth = mouth;
    }

    public FInt2 getNose() {
        return nose;
    }

    public void setNose(FInt2 nose) {
        this.nose = nose;
    }

    public byte[] getFacialData() {
        return facialData;
    }

    public void setFacialData(byte[] facialData) {
        this.facialData = facialData;
    }
}

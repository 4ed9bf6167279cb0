package net.obvaria.sdk;

import java.io.Serializable;

/**
 * Stand-in for the maker's net.obvaria.sdk library: a face's angles and the detection confidence.
 */
public class FAngle implements Serializable {
    private static final long serialVersionUID = 1L;
    private int roll;
    private int yaw;
    private int pitch;
    private int confidence;

    public int getRoll() {
        return roll;
    }

    public void setRoll(int roll) {
        this.roll = roll;
    }

    public int getYaw() {
        return yaw;
    }

    public void setYaw(int yaw) {
        this.yaw = yaw;
    }

    public int getPitch() {
        return pitch;
    }

    public void setPitch(int pitch) {
        this.pitch = pitch;
    }

    public int getConfidence() {
        return confidence;
    }

    public void setConfidence(int confidence) {
        this.confidence = confidence;
    }
}

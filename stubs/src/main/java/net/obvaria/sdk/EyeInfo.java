package net.obvaria.sdk;

import java.io.Serializable;

/**
 * Stand-in for the maker's net.obvaria.sdk library: the positions of both eyes.
 */
public class EyeInfo implements Serializable {
    private static final long serialVersionUID = 1L;
    private int leftx;
    private int lefty;
    private int rightx;
    private int righty;

    public int getLeftx() {
        return leftx;
    }

    public void setLeftx(int leftx) {
        this.leftx = leftx;
    }

    public int getLefty() {
        return lefty;
    }

    public void setLefty(int lefty) {
        this.lefty = lefty;
    }

    public int getRightx() {
        return rightx;
    }

    public void setRightx(int rightx) {
        this.rightx = rightx;
    }

    public int getRighty() {
        return righty;
    }

    public void setRighty(int righty) {
        this.righty = righty;
    }
}

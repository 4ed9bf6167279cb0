package net.obvaria.sdk;

import java.io.Serializable;

/**
 * Stand-in for the maker's net.obvaria.sdk library: a point.
 */
public class FInt2 implements Serializable {
    private static final long serialVersionUID = 1L;
    private int x;
    private int y;

    public int getX() {
        return x;
    }

    public void setX(int x) {
        this.x = x;
    }

    public int getY() {
        return y;
    }

    public void setY(int y) {
        this.y = y;
    }
}

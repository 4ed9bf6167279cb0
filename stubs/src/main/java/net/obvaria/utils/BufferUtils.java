package net.obvaria.utils;

import java.nio.ByteBuffer;

/**
 * Stand-in for the maker's net.obvaria.utils library: conversions between double and byte arrays,
 * 8 bytes a double, each the inverse of the other.
 */
public class BufferUtils {
    public static byte[] asByteArray(double[] values) {
        ByteBuffer buffer = ByteBuffer.allocate(values.length * 8);
        buffer.asDoubleBuffer().put(values);
        return buffer.array();
    }

    public static double[] asDoubleArray(byte[] bytes) {
        double[] values = new double[bytes.length / 8];
        ByteBuffer.wrap(bytes).asDoubleBuffer().get(values);
        return values;
    }
}

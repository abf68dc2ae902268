package com.obdetix.tinyboxing.Engines.Native;

import java.nio.FloatBuffer;

/**
 * Wraps a direct, native-order FloatBuffer (made by BufferUtils). get and set use absolute
 * indexes; put writes at the position and advances it.
 */
public class NativeFloatBuffer {
    private final FloatBuffer buffer;

    public NativeFloatBuffer(FloatBuffer buffer) {
        this.buffer = buffer;
    }

    /**
     * In floats.
     */
    public int capacity() {
        return buffer.capacity();
    }

    public void position(int position) {
        buffer.position(position);
    }

    public float get(int index) {
        return buffer.get(index);
    }

    public void set(int index, float value) {
        buffer.put(index, value);
    }

    public void put(float value) {
        buffer.put(value);
    }

    /**
     * The wrapped buffer itself, not a copy.
     */
    public FloatBuffer toFloatBuffer() {
        return buffer;
    }
}

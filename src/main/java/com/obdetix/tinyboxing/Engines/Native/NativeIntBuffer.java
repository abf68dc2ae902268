package com.obdetix.tinyboxing.Engines.Native;

import java.nio.IntBuffer;

/**
 * Wraps a direct, native-order IntBuffer (made by BufferUtils). get uses absolute indexes; put
 * writes at the position and advances it.
 */
public class NativeIntBuffer {
    private final IntBuffer buffer;

    public NativeIntBuffer(IntBuffer buffer) {
        this.buffer = buffer;
    }

    /**
     * In ints.
     */
    public int capacity() {
        return buffer.capacity();
    }

    public void position(int position) {
        buffer.position(position);
    }

    public int get(int index) {
        return buffer.get(index);
    }

    public void put(int value) {
        buffer.put(value);
    }

    /**
     * The wrapped buffer itself, not a copy.
     */
    public IntBuffer toIntBuffer() {
        return buffer;
    }
}

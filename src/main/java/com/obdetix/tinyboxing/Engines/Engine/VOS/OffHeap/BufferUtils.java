package com.obdetix.tinyboxing.Engines.Engine.VOS.OffHeap;

import com.obdetix.tinyboxing.Engines.Native.NativeFloatBuffer;
import com.obdetix.tinyboxing.Engines.Native.NativeIntBuffer;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;
import java.nio.IntBuffer;

/**
 * Makes native buffers off the Java heap (direct, native order), ready for OpenGL. Each new
 * buffer is at position 0.
 */
public class BufferUtils {

    /**
     * count floats, all 0.
     */
    public static NativeFloatBuffer createNativeFloatBuffer(int count) {
        return new NativeFloatBuffer(newFloatBuffer(count));
    }

    public static NativeFloatBuffer createNativeFloatBuffer(float[] array) {
        FloatBuffer buffer = newFloatBuffer(array.length);
        buffer.put(array);
        buffer.position(0);
        return new NativeFloatBuffer(buffer);
    }

    /**
     * A copy of the whole source, from index 0 to its capacity.
     */
    public static NativeFloatBuffer createNativeFloatBuffer(FloatBuffer source) {
        FloatBuffer buffer = newFloatBuffer(source.capacity());
        for (int i = 0; i < source.capacity(); i++) buffer.put(i, source.get(i));
        return new NativeFloatBuffer(buffer);
    }

    /**
     * count ints, all 0.
     */
    public static NativeIntBuffer createNativeIntBuffer(int count) {
        return new NativeIntBuffer(newIntBuffer(count));
    }

    public static NativeIntBuffer createNativeIntBuffer(int[] array) {
        IntBuffer buffer = newIntBuffer(array.length);
        buffer.put(array);
        buffer.position(0);
        return new NativeIntBuffer(buffer);
    }

    /**
     * A copy of the whole source, from index 0 to its capacity.
     */
    public static NativeIntBuffer createNativeIntBuffer(IntBuffer source) {
        IntBuffer buffer = newIntBuffer(source.capacity());
        for (int i = 0; i < source.capacity(); i++) buffer.put(i, source.get(i));
        return new NativeIntBuffer(buffer);
    }

    private static FloatBuffer newFloatBuffer(int count) {
        return ByteBuffer.allocateDirect(count * 4).order(ByteOrder.nativeOrder()).asFloatBuffer();
    }

    private static IntBuffer newIntBuffer(int count) {
        return ByteBuffer.allocateDirect(count * 4).order(ByteOrder.nativeOrder()).asIntBuffer();
    }
}

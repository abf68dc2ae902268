/*
 * Holds one slice of triangle indices, either as a serialized int array or as a native buffer.
 * getIntBuffer builds the buffer from the array on demand, and invalidateBuffers drops that buffer
 * so it is rebuilt on next use.
 */
package com.obdetix.tinyboxing.Engines.Engine.VOS.ComponentsV2.Mesh.Primitives;

import com.google.gson.annotations.Expose;
import com.obdetix.tinyboxing.Engines.Engine.VOS.OffHeap.BufferUtils;
import com.obdetix.tinyboxing.Engines.Native.NativeIntBuffer;

import java.io.Serializable;

/**
 * Defines part of Indices
 *
 */

public class Part implements Serializable {
    @Expose
    public int[] array;

    public transient int triangleCount;

    public transient NativeIntBuffer intBuffer;

    public transient boolean dontInvalidateBuffers;


    public Part(int[] array) {
        this.array = array;
        // Integer division, so a 7-int array counts 2 triangles.
        triangleCount = array.length / 3;
    }


    public Part(NativeIntBuffer intBuffer) {
        this.intBuffer = intBuffer;
        triangleCount = intBuffer.capacity() / 3;
        // This part has no array to rebuild from, so invalidateBuffers must keep its buffer.
        dontInvalidateBuffers = true;
    }

    public void invalidateBuffers() {
        if (dontInvalidateBuffers) {
            return;
        }
        if (array != null) {
            intBuffer = null;
        }
    }

    public NativeIntBuffer getIntBuffer() {
        if (intBuffer == null) {
            if (array != null) {
                // Recomputed here because transient fields are zero after Java deserialization.
                triangleCount = array.length / 3;
                intBuffer = BufferUtils.createNativeIntBuffer(array);
            }
        }
        return intBuffer;
    }

}

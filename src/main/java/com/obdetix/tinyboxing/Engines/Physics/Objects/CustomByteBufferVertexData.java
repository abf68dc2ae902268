/*
 * Exposes mesh vertices and triangle indices held in native float and int buffers through Bullet's
 * VertexData interface. getVertex reads three consecutive floats and maps them through matrix4f,
 * reusing the vertice field as scratch, while setVertex writes raw values back with no transform.
 */
package com.obdetix.tinyboxing.Engines.Physics.Objects;

import com.bulletphysics.collision.shapes.ScalarType;
import com.bulletphysics.collision.shapes.VertexData;
import com.jme3.math.Matrix4f;
import com.jme3.math.Vector3f;
import com.obdetix.tinyboxing.Engines.Native.NativeFloatBuffer;
import com.obdetix.tinyboxing.Engines.Native.NativeIntBuffer;

import javax.vecmath.Tuple3f;

public class CustomByteBufferVertexData extends VertexData {
    public int vertexCount;
    public int indexCount;

    public int vertexStride;
    public int indexStride;

    public ScalarType vertexType;
    public ScalarType indexType;

    public NativeFloatBuffer vertexData;
    public NativeIntBuffer indexData;

    public Matrix4f matrix4f;

    public Vector3f vertice = new Vector3f();

    @Override
    public int getVertexCount() {
        return vertexCount;
    }

    @Override
    public int getIndexCount() {
        return indexCount;
    }

    @Override
    public <T extends Tuple3f> T getVertex(int index, T vertex) {
        // The stride multiplies the index to find the first of three consecutive coordinates; with
        // stride 3, vertex 2 reads positions 6, 7 and 8.
        int vIdx = vertexStride*index;

        vertice.x = vertexData.get(vIdx + 0);
        vertice.y = vertexData.get(vIdx + 1);
        vertice.z = vertexData.get(vIdx + 2);

        matrix4f.mult(vertice, vertice);

        vertex.x = vertice.x;
        vertex.y = vertice.y;
        vertex.z = vertice.z;

        return vertex;
    }

    @Override
    public void setVertex(int index, float x, float y, float z) {
        int vIdx = vertexStride*index;

        vertexData.set(vIdx + 0, x);
        vertexData.set(vIdx + 1, y);
        vertexData.set(vIdx + 2, z);
    }

    @Override
    public int getIndex(int index) {
        int v;
        if (indexType == ScalarType.SHORT) {
            // Short indices are masked to 16 bits so a stored -1 reads as 65535; any index type
            // other than SHORT or INTEGER throws.
            v = (indexData.get(indexStride*index) & 0xFFFF);
        } else if (indexType == ScalarType.INTEGER) {
            v = indexData.get(indexStride*index);
        } else {
            throw new IllegalStateException("indicies type must be short or integer");
        }

        return v;
    }
}

/*
 * Describes one indexed triangle mesh for the physics side: native index and vertex buffers with
 * their counts and strides, the index scalar type and a transform matrix, with no behaviour of its
 * own.
 */
package com.obdetix.tinyboxing.Engines.Physics.Objects;

import com.bulletphysics.collision.shapes.ScalarType;
import com.jme3.math.Matrix4f;
import com.obdetix.tinyboxing.Engines.Native.NativeFloatBuffer;
import com.obdetix.tinyboxing.Engines.Native.NativeIntBuffer;

public class CustomIndexedMesh{
    public int numTriangles;
    public NativeIntBuffer triangleIndexBase;
    public int triangleIndexStride;
    public int numVertices;
    public NativeFloatBuffer vertexBase;
    public int vertexStride;

    public ScalarType indexType;
    public Matrix4f matrix4f;
}

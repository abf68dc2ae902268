/*
 * Turns a parsed OBJ model into native float and int buffers and bundles them into a Vertex. After
 * a successful loadOBJ, toVertex returns that Vertex; before it, toVertex returns null.
 */
package com.obdetix.tinyboxing.Engines.Engine.VOS.ComponentsV2.Mesh.Primitives;

import com.obdetix.tinyboxing.Engines.Engine.VOS.OffHeap.BufferUtils;
import com.obdetix.tinyboxing.Engines.Native.NativeFloatBuffer;
import com.obdetix.tinyboxing.Engines.Native.NativeIntBuffer;

import de.javagl.obj.Obj;
import de.javagl.obj.ObjData;

/**
 *  Mesh to be loaded on CPU
 *
 */

public class Mesh {
    public String debugName;

    public NativeFloatBuffer vertices;

    public NativeIntBuffer indices;

    public NativeFloatBuffer normals;

    public NativeFloatBuffer uvMap;

    public Vertex vertex;

    public boolean loaded;

    public boolean loadOBJ(Obj obj) {
        if (obj != null) {
            vertices = BufferUtils.createNativeFloatBuffer(ObjData.getVerticesArray(obj));
            normals = BufferUtils.createNativeFloatBuffer(ObjData.getNormalsArray(obj));
            // Reads texture coordinates with two components each.
            uvMap = BufferUtils.createNativeFloatBuffer(ObjData.getTexCoordsArray(obj, 2));
            indices = BufferUtils.createNativeIntBuffer(ObjData.getFaceVertexIndicesArray(obj));
            vertex = new Vertex();
            vertex.setVERTICES(vertices);
            vertex.setNORMALS(normals);
            vertex.setTEX_COORD(uvMap);
            vertex.setIndices(indices);
            // Set only after every buffer and the Vertex exist. A null input leaves all fields as
            // they were.
            loaded = true;
            return true;
        }
        System.out.println("FAILED TO LOAD OBJ NULL AT MESH");
        return false;
    }

    public Vertex toVertex() {
        if (loaded == false)
            return null;
        return this.vertex;
    }

}

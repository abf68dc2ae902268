/*
 * Snapshot of one renderer for baking, read by MaterialBaker.genData on its worker thread. The
 * matrix is held by reference, not copied.
 */
package com.obdetix.tinyboxing.Engines.Engine.VOS.Material;

import com.obdetix.tinyboxing.Engines.Engine.VOS.ComponentsV2.Mesh.Primitives.Vertex;

public class RendererBake {

    public float[] matrix;
    public Vertex vertex;

    public RendererBake(float[] mat, Vertex vertex){
        this.matrix = mat;
        this.vertex = vertex;
    }

}

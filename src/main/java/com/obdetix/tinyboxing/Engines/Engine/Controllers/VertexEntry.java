/*
 * Pairs a file path with its Vertex for VertexController's pending and delete queues.
 */
package com.obdetix.tinyboxing.Engines.Engine.Controllers;

import com.obdetix.tinyboxing.Engines.Engine.VOS.ComponentsV2.Mesh.Primitives.Vertex;

public class VertexEntry {
    public String file;
    public Vertex vertex;

    public VertexEntry(String file, Vertex vertex) {
        this.file = file;
        this.vertex = vertex;
    }
}

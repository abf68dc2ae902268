/*
 * Holds an optional Vertex for a game object, and loaded always tracks whether that Vertex is
 * non-null, both in the one-argument constructor and in setVertex.
 */
package com.obdetix.tinyboxing.Engines.Engine.VOS.ComponentsV2.Mesh.Primitives;

/**
 * defines model that GameObject could have
 *
 */

public class Model {
    private boolean loaded = false;

    private Vertex vertex;

    public Model() {

    }

    public Model(Vertex vertex) {
        this.vertex = vertex;
        loaded = (vertex != null);
    }

    public Vertex getVertex() {
        return vertex;
    }

    public boolean isLoaded() {
        return loaded;
    }

    public void setVertex(Vertex vertex) {
        this.vertex = vertex;
        loaded = (vertex != null);
    }
}

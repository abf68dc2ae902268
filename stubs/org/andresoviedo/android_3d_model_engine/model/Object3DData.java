/*
 * Stand-in for the outside library org.andresoviedo.android_3d_model_engine (COLLADA loading), which
 * DAE.java imports: own code, only the members DAE.java calls. ColladaLoader reads the file.
 */
package org.andresoviedo.android_3d_model_engine.model;

import org.andresoviedo.android_3d_model_engine.services.collada.entities.MeshData;

/**
 * One mesh of the file, by the name of its geometry.
 */
public class Object3DData {

    private final String name;
    private final MeshData meshData;

    public Object3DData(String name, MeshData meshData) {
        this.name = name;
        this.meshData = meshData;
    }

    public String getName() {
        return name;
    }

    public MeshData getMeshData() {
        return meshData;
    }
}

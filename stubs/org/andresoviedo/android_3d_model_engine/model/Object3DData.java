/*
 * Stand-in for the outside library org.andresoviedo.android_3d_model_engine (COLLADA loading), which
 * DAE.java imports: declarations only, to be filled by issue [dae].
 */
package org.andresoviedo.android_3d_model_engine.model;

import org.andresoviedo.android_3d_model_engine.services.collada.entities.MeshData;

public class Object3DData {

    public String getName() {
        return null; // TODO(dae)
    }

    public MeshData getMeshData() {
        return null; // TODO(dae)
    }
}

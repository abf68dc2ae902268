/*
 * Stand-in for the outside library org.andresoviedo.android_3d_model_engine (COLLADA loading), which
 * DAE.java imports: declarations only, to be filled by issue [dae].
 */
package org.andresoviedo.android_3d_model_engine.services.collada.entities;

import org.andresoviedo.android_3d_model_engine.model.Element;

import java.nio.FloatBuffer;
import java.util.List;

public class MeshData {

    public String getId() {
        return null; // TODO(dae)
    }

    public FloatBuffer getVertexBuffer() {
        return null; // TODO(dae)
    }

    public FloatBuffer getTextureBuffer() {
        return null; // TODO(dae)
    }

    public FloatBuffer getNormalsBuffer() {
        return null; // TODO(dae)
    }

    public List<Element> getElements() {
        return null; // TODO(dae)
    }

    public float[] getBindShapeMatrix() {
        return null; // TODO(dae)
    }

    public int[] getJointsArray() {
        return null; // TODO(dae)
    }

    public float[] getWeightsArray() {
        return null; // TODO(dae)
    }
}

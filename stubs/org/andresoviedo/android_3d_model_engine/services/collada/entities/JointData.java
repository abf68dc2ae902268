/*
 * Stand-in for the outside library org.andresoviedo.android_3d_model_engine (COLLADA loading), which
 * DAE.java imports: declarations only, to be filled by issue [dae].
 */
package org.andresoviedo.android_3d_model_engine.services.collada.entities;

import java.util.List;

public class JointData {

    /**
     * The bind transform relative to the parent joint, 16 floats, column-major.
     */
    public float[] bindLocalTransform;
    public List<JointData> children;

    public String getName() {
        return null; // TODO(dae)
    }

    public String getId() {
        return null; // TODO(dae)
    }

    public int getIndex() {
        return 0; // TODO(dae)
    }

    public float[] getBindTransform() {
        return null; // TODO(dae)
    }

    public float[] getInverseBindTransform() {
        return null; // TODO(dae)
    }
}

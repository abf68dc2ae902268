/*
 * Stand-in for the outside library org.andresoviedo.android_3d_model_engine (COLLADA loading), which
 * DAE.java imports: declarations only, to be filled by issue [dae].
 */
package org.andresoviedo.android_3d_model_engine.model;

import java.util.List;

public class Element {

    /**
     * Triangle indices into the mesh's vertex buffers.
     */
    public List<Integer> getIndices() {
        return null; // TODO(dae)
    }
}

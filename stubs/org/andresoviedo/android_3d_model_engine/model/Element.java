/*
 * Stand-in for the outside library org.andresoviedo.android_3d_model_engine (COLLADA loading), which
 * DAE.java imports: own code, only the members DAE.java calls. ColladaLoader reads the file.
 */
package org.andresoviedo.android_3d_model_engine.model;

import java.util.ArrayList;
import java.util.List;

/**
 * One primitive list of a mesh (a <triangles> or <polylist>), as triangles.
 */
public class Element {

    private final List<Integer> indices = new ArrayList<>();

    /**
     * Triangle indices into the mesh's vertex buffers.
     */
    public List<Integer> getIndices() {
        return indices;
    }
}

/*
 * Stand-in for the outside library org.andresoviedo.android_3d_model_engine (COLLADA loading), which
 * DAE.java imports: own code, only the members DAE.java calls. ColladaLoader reads the file.
 */
package org.andresoviedo.android_3d_model_engine.services.collada.entities;

import java.util.ArrayList;
import java.util.List;

/**
 * A joint node of a skeleton. Matrices are 16 floats, column-major.
 */
public class JointData {

    /**
     * The bind transform relative to the parent joint.
     */
    public float[] bindLocalTransform;
    public List<JointData> children = new ArrayList<>();

    private final String name;
    private final String id;
    private final int index;
    private final float[] bindTransform;
    private final float[] inverseBindTransform;

    /**
     * index is the joint's place in the skin's joint list (the number vertices name it by); a
     * joint the skin does not list comes after those.
     */
    public JointData(String name, String id, int index, float[] bindLocalTransform, float[] bindTransform,
                     float[] inverseBindTransform) {
        this.name = name;
        this.id = id;
        this.index = index;
        this.bindLocalTransform = bindLocalTransform;
        this.bindTransform = bindTransform;
        this.inverseBindTransform = inverseBindTransform;
    }

    public String getName() {
        return name;
    }

    public String getId() {
        return id;
    }

    public int getIndex() {
        return index;
    }

    /**
     * The bind transform in the skeleton's space.
     */
    public float[] getBindTransform() {
        return bindTransform;
    }

    public float[] getInverseBindTransform() {
        return inverseBindTransform;
    }
}

/*
 * Stand-in for the outside library org.andresoviedo.android_3d_model_engine (COLLADA loading), which
 * DAE.java imports: own code, only the members DAE.java calls. ColladaLoader reads the file.
 */
package org.andresoviedo.android_3d_model_engine.animation;

public class JointTransform {

    private final float[] matrix;

    public JointTransform(float[] matrix) {
        this.matrix = matrix;
    }

    /**
     * The bone-local transform, 16 floats, column-major.
     */
    public float[] getMatrix() {
        return matrix;
    }
}

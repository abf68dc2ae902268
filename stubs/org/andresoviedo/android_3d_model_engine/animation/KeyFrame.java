/*
 * Stand-in for the outside library org.andresoviedo.android_3d_model_engine (COLLADA loading), which
 * DAE.java imports: own code, only the members DAE.java calls. ColladaLoader reads the file.
 */
package org.andresoviedo.android_3d_model_engine.animation;

import java.util.HashMap;
import java.util.Map;

/**
 * The joints posed at one time of the animation.
 */
public class KeyFrame {

    /**
     * Joint pose by raw joint id (the joint node's id).
     */
    public Map<String, JointTransform> pose = new HashMap<>();
}

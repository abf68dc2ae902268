/*
 * Stand-in for the outside library org.andresoviedo.android_3d_model_engine (COLLADA loading), which
 * DAE.java imports: own code, only the members DAE.java calls. ColladaLoader reads the file.
 */
package org.andresoviedo.android_3d_model_engine.services.collada.entities;

public class SkeletonData {

    private final JointData headJoint;

    public SkeletonData(JointData headJoint) {
        this.headJoint = headJoint;
    }

    public JointData getHeadJoint() {
        return headJoint;
    }
}

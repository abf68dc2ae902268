/*
 * Stand-in for the outside library org.andresoviedo.android_3d_model_engine (COLLADA loading), which
 * DAE.java imports: declarations only, to be filled by issue [dae].
 */
package org.andresoviedo.android_3d_model_engine.services.collada.entities;

public class SkeletonData {

    public JointData getHeadJoint() {
        return null; // TODO(dae)
    }
}

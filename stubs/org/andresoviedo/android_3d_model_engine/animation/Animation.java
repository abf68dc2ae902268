/*
 * Stand-in for the outside library org.andresoviedo.android_3d_model_engine (COLLADA loading), which
 * DAE.java imports: declarations only, to be filled by issue [dae].
 */
package org.andresoviedo.android_3d_model_engine.animation;

public class Animation {

    public KeyFrame[] getKeyFrames() {
        return null; // TODO(dae)
    }
}

/*
 * Stand-in for the outside library org.andresoviedo.android_3d_model_engine (COLLADA loading), which
 * DAE.java imports: declarations only, to be filled by issue [dae].
 */
package org.andresoviedo.android_3d_model_engine.model;

import org.andresoviedo.android_3d_model_engine.animation.Animation;

public class AnimatedModel extends Object3DData {

    public Animation getAnimation() {
        return null; // TODO(dae)
    }
}

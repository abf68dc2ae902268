/*
 * Stand-in for the outside library org.andresoviedo.android_3d_model_engine (COLLADA loading), which
 * DAE.java imports: own code, only the members DAE.java calls. ColladaLoader reads the file.
 */
package org.andresoviedo.android_3d_model_engine.animation;

/**
 * The joints' poses at 1/24 s steps over the file's animation, in time order.
 */
public class Animation {

    private final KeyFrame[] keyFrames;

    public Animation(KeyFrame[] keyFrames) {
        this.keyFrames = keyFrames;
    }

    public KeyFrame[] getKeyFrames() {
        return keyFrames;
    }
}

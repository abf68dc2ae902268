/*
 * Stand-in for the outside library org.andresoviedo.android_3d_model_engine (COLLADA loading), which
 * DAE.java imports: own code, only the members DAE.java calls. ColladaLoader reads the file.
 */
package org.andresoviedo.android_3d_model_engine.model;

import org.andresoviedo.android_3d_model_engine.animation.Animation;
import org.andresoviedo.android_3d_model_engine.services.collada.entities.MeshData;

/**
 * A skinned mesh; its animation is null when the file has no joint keyframes.
 */
public class AnimatedModel extends Object3DData {

    private final Animation animation;

    public AnimatedModel(String name, MeshData meshData, Animation animation) {
        super(name, meshData);
        this.animation = animation;
    }

    public Animation getAnimation() {
        return animation;
    }
}

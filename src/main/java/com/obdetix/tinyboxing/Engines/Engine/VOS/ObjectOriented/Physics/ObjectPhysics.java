package com.obdetix.tinyboxing.Engines.Engine.VOS.ObjectOriented.Physics;

import android.content.Context;

import com.obdetix.tinyboxing.Engines.Engine.Engine;
import com.obdetix.tinyboxing.Engines.Engine.VOS.ObjectOriented.GameObject.GameObject;

/**
 * The physics part of one GameObject.
 */
public class ObjectPhysics {

    /**
     * Runs after a physics step: copies the pose of the object's body into its Transform.
     */
    public void posPhysics(GameObject gameObject, Engine engine, Context context) {
        // TODO(physics): copy the body's world transform into gameObject.transform.
    }
}

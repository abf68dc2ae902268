/*
 * A V1 rigidbody, read from older saves, whose physics settings carry over unchanged to a V2
 * Rigidbody when upgrade is called.
 */
package com.obdetix.tinyboxing.Engines.Engine.VOS.ComponentsV1;

import com.google.gson.annotations.Expose;
import com.obdetix.tinyboxing.Engines.Engine.VOS.ObjectOriented.Physics.Rigidbody;

import java.io.Serializable;

@Deprecated
public class V1LoaderRigidbody implements Serializable {

    @Expose public boolean useGravity = true;
    @Expose public float mass = 1f;
    @Expose public float friction = 0.5f;
    @Expose public float linearDamping = 0f;
    @Expose public float angularDamping = 0f;

    /**
     * The V1 values pass to the same-named fields of a new Rigidbody.
     */
    public Rigidbody upgrade() {
        // Any Rigidbody field that is not copied here keeps the value a new Rigidbody gives it.
        Rigidbody rigidbody = new Rigidbody();
        rigidbody.useGravity = useGravity;
        rigidbody.mass = mass;
        rigidbody.friction = friction;
        rigidbody.linearDamping = linearDamping;
        rigidbody.angularDamping = angularDamping;
        return rigidbody;
    }
}

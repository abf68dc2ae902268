package com.obdetix.tinyboxing.Engines.Physics.Objects;

import com.bulletphysics.collision.dispatch.CollisionDispatcher;

/**
 * The engine's collision dispatcher. It behaves as JBullet's CollisionDispatcher.
 */
public class FastCollisionDispatcher extends CollisionDispatcher {

    public FastCollisionDispatcher(com.bulletphysics.collision.dispatch.CollisionConfiguration collisionConfiguration) {
        super(collisionConfiguration);
    }
}

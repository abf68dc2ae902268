package com.obdetix.tinyboxing.Engines.Physics.Objects;

import com.bulletphysics.collision.dispatch.DefaultCollisionConfiguration;

/**
 * The engine's collision configuration. It behaves as JBullet's DefaultCollisionConfiguration.
 */
public class CollisionConfiguration extends DefaultCollisionConfiguration {

    public CollisionConfiguration() {
        super();
    }
}

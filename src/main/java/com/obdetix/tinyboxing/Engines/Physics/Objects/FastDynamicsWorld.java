/*
 * A subclass of JBullet's DiscreteDynamicsWorld that adds no state or behaviour; its constructor
 * only forwards its collaborators.
 */
package com.obdetix.tinyboxing.Engines.Physics.Objects;

import com.bulletphysics.collision.broadphase.BroadphaseInterface;
import com.bulletphysics.collision.broadphase.Dispatcher;
import com.bulletphysics.dynamics.DiscreteDynamicsWorld;
import com.bulletphysics.dynamics.constraintsolver.ConstraintSolver;

/**
 * The engine's dynamics world. It behaves as JBullet's DiscreteDynamicsWorld.
 */
public class FastDynamicsWorld extends DiscreteDynamicsWorld {

    /**
     * The dispatcher, broadphase pair cache, solver and configuration go unchanged to the
     * superclass, so stepping and collision follow JBullet's discrete world.
     */
    public FastDynamicsWorld(Dispatcher dispatcher, BroadphaseInterface pairCache, ConstraintSolver constraintSolver, com.bulletphysics.collision.dispatch.CollisionConfiguration collisionConfiguration) {
        super(dispatcher, pairCache, constraintSolver, collisionConfiguration);
    }
}

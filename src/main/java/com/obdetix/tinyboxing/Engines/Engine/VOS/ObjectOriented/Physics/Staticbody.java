package com.obdetix.tinyboxing.Engines.Engine.VOS.ObjectOriented.Physics;

import com.bulletphysics.collision.dispatch.CollisionObject;
import com.bulletphysics.dynamics.RigidBody;
import com.bulletphysics.linearmath.DefaultMotionState;
import com.obdetix.tinyboxing.Engines.Engine.VOS.ObjectOriented.GameObject.GameObject;
import com.obdetix.tinyboxing.Engines.Physics.Objects.FastDynamicsWorld;

import javax.vecmath.Vector3f;

/**
 * A body that collides but does not move: a RigidBody without mass at the object's pose when it
 * was built (a RigidBody, so that vehicle wheels find it).
 */
public class Staticbody extends PhysicsController {

    public Staticbody() {
    }

    @Override
    protected CollisionObject build(GameObject gameObject, FastDynamicsWorld world) {
        return new RigidBody(0, new DefaultMotionState(worldTransform(gameObject)), shape, new Vector3f());
    }

    @Override
    protected void addToWorld(FastDynamicsWorld world) {
        world.addRigidBody((RigidBody) bulletObject);
    }
}

package com.obdetix.tinyboxing.Engines.Engine.VOS.ObjectOriented.Physics;

import com.bulletphysics.dynamics.RigidBody;
import com.google.gson.annotations.Expose;
import com.obdetix.tinyboxing.Engines.Engine.VOS.Vector.Vector3.Vector3;

import javax.vecmath.Vector3f;

/**
 * A dynamic body. Forces and velocities act on the Bullet body, so they are dropped while none is
 * built; a force lasts for the next simulation step.
 */
public class Rigidbody extends PhysicsController {

    @Expose
    public boolean useGravity = true;
    @Expose
    public float mass = 1f;
    @Expose
    public float friction = 0.5f;
    @Expose
    public float linearDamping = 0f;
    @Expose
    public float angularDamping = 0f;

    public Rigidbody() {
    }

    private RigidBody getRigidBody() {
        return bulletObject instanceof RigidBody ? (RigidBody) bulletObject : null;
    }

    public void addForceQuick(Vector3 force) {
        addForce(force.x, force.y, force.z);
    }

    public void addForce(float x, float y, float z) {
        RigidBody body = getRigidBody();
        if (body != null) {
            body.activate();
            body.applyCentralForce(new Vector3f(x, y, z));
        }
    }

    public void addVelocity(Vector3 velocity) {
        addVelocity(velocity.x, velocity.y, velocity.z);
    }

    public void addVelocity(float x, float y, float z) {
        RigidBody body = getRigidBody();
        if (body != null) {
            Vector3f velocity = body.getLinearVelocity(new Vector3f());
            velocity.x += x;
            velocity.y += y;
            velocity.z += z;
            body.activate();
            body.setLinearVelocity(velocity);
        }
    }

    /**
     * The linear velocity, or zero while no body is built.
     */
    public Vector3 getVelocity() {
        RigidBody body = getRigidBody();
        if (body == null) {
            return new Vector3(0, 0, 0);
        }
        return new Vector3(body.getLinearVelocity(new Vector3f()));
    }

    public void setVelocity(Vector3 velocity) {
        RigidBody body = getRigidBody();
        if (body != null) {
            body.activate();
            body.setLinearVelocity(new Vector3f(velocity.x, velocity.y, velocity.z));
        }
    }
}

package com.obdetix.tinyboxing.Engines.Engine.VOS.ObjectOriented.Physics;

import com.bulletphysics.collision.dispatch.CollisionObject;
import com.bulletphysics.dynamics.RigidBody;
import com.bulletphysics.linearmath.DefaultMotionState;
import com.bulletphysics.linearmath.Transform;
import com.google.gson.annotations.Expose;
import com.obdetix.tinyboxing.Engines.Engine.VOS.ObjectOriented.GameObject.GameObject;
import com.obdetix.tinyboxing.Engines.Engine.VOS.Vector.Vector3.Vector3;
import com.obdetix.tinyboxing.Engines.Physics.Objects.FastDynamicsWorld;

import java.util.Arrays;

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

    /**
     * The values last given to the body; null makes the next update give them again.
     */
    private transient float[] applied;

    public Rigidbody() {
    }

    @Override
    protected CollisionObject build(GameObject gameObject, FastDynamicsWorld world) {
        return new RigidBody(mass, new DefaultMotionState(worldTransform(gameObject)), shape, new Vector3f());
    }

    @Override
    protected void addToWorld(FastDynamicsWorld world) {
        // addRigidBody sets the world's gravity on the body.
        world.addRigidBody((RigidBody) bulletObject);
        applied = null;
    }

    /**
     * Gives the body the mass (with the inertia of its shape), friction, damping and gravity when
     * one of them changed, and wakes it.
     */
    @Override
    protected void updateBody(FastDynamicsWorld world, boolean shapeChanged) {
        float[] values = {mass, friction, linearDamping, angularDamping, useGravity ? 1 : 0};
        if (!shapeChanged && Arrays.equals(values, applied)) {
            return;
        }
        applied = values;
        RigidBody body = (RigidBody) bulletObject;
        Vector3f inertia = new Vector3f();
        if (mass > 0 && shape.getNumChildShapes() > 0) {
            shape.calculateLocalInertia(mass, inertia);
        }
        body.setMassProps(mass, inertia);
        body.updateInertiaTensor();
        body.setFriction(friction);
        body.setDamping(linearDamping, angularDamping);
        body.setGravity(useGravity ? world.getGravity(new Vector3f()) : new Vector3f());
        body.activate();
    }

    /**
     * Copies the pose of the body into the object's Transform.
     */
    @Override
    public void posPhysics(GameObject gameObject) {
        super.posPhysics(gameObject);
        setWorldTransform(gameObject, bulletObject.getWorldTransform(new Transform()));
    }

    private RigidBody getRigidBody() {
        return (RigidBody) bulletObject;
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

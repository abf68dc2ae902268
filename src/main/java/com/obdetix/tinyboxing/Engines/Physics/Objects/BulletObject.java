/*
 * Holds the physics state that links one game object to its Bullet collision pieces: a loader
 * component picked by the constructor, the motion state, rigid body or plain collision object,
 * compound shape, transform, a velocity vector and optional vehicle physics. Each component
 * constructor stores its argument and sets the matching Type, while reset() drops every reference
 * so the holder can be filled again. Every field is transient, so Java serialization of an
 * instance writes none of this state.
 */
package com.obdetix.tinyboxing.Engines.Physics.Objects;

import com.bulletphysics.collision.dispatch.CollisionObject;
import com.bulletphysics.collision.shapes.CompoundShape;
import com.bulletphysics.dynamics.RigidBody;
import com.bulletphysics.linearmath.MotionState;
import com.bulletphysics.linearmath.Transform;
import com.obdetix.tinyboxing.Engines.Engine.VOS.ComponentsV1.V1LoaderAreaTrigger;
import com.obdetix.tinyboxing.Engines.Engine.VOS.ComponentsV1.V1LoaderForceField;
import com.obdetix.tinyboxing.Engines.Engine.VOS.ComponentsV1.V1LoaderRigidbody;
import com.obdetix.tinyboxing.Engines.Engine.VOS.ComponentsV1.V1LoaderStaticbody;
import com.obdetix.tinyboxing.Engines.Engine.VOS.ComponentsV1.V1LoaderVehiclePhysics;
import com.obdetix.tinyboxing.Engines.Engine.VOS.ObjectOriented.GameObject.GameObject;

import java.io.Serializable;

import javax.vecmath.Vector3f;

public class BulletObject implements Serializable {

    public transient V1LoaderAreaTrigger componentV1LoaderAreaTrigger;
    public transient V1LoaderForceField componentV1LoaderForceField;
    public transient V1LoaderStaticbody componentV1LoaderStaticbody;
    public transient V1LoaderRigidbody componentV1LoaderRigidbody;

    /**
     * Starts as a zero vector rather than null, and reset() replaces it with a fresh zero vector,
     * so readers of velocity never get null from this class.
     */
    public transient Vector3f velocity = new Vector3f();

    public transient V1LoaderVehiclePhysics vehiclePhysics;
    public transient GameObject gameObject;
    public transient MotionState motionState;
    public transient Vector3f localInertia;
    public transient RigidBody rigidBody;
    public transient CollisionObject collisionObject;
    public transient CompoundShape compoundShape;
    public transient Transform transform;

    /**
     * Set by each constructor except the no-argument one, where it stays null.
     */
    public transient Type type;

    public BulletObject(V1LoaderRigidbody componentV1LoaderRigidbody) {
        this.componentV1LoaderRigidbody = componentV1LoaderRigidbody;
        this.type = Type.Rigidbody;
    }

    public BulletObject(V1LoaderStaticbody componentV1LoaderStaticbody) {
        this.componentV1LoaderStaticbody = componentV1LoaderStaticbody;
        this.type = Type.Staticbody;
    }

    public BulletObject(V1LoaderAreaTrigger componentV1LoaderAreaTrigger) {
        this.componentV1LoaderAreaTrigger = componentV1LoaderAreaTrigger;
        this.type = Type.AreaTrigger;
    }

    public BulletObject(V1LoaderForceField componentV1LoaderForceField) {
        this.componentV1LoaderForceField = componentV1LoaderForceField;
        this.type = Type.ForceField;
    }

    /**
     * Only sets the type; every component field stays null until assigned.
     */
    public BulletObject(Type type) {
        this.type = type;
    }

    /**
     * Clears references but leaves type unchanged, so a reset object still reports the kind it was
     * built as.
     */
    public void reset() {
        gameObject = null;
        motionState = null;
        compoundShape = null;
        localInertia = null;
        rigidBody = null;
        collisionObject = null;
        transform = null;

        componentV1LoaderRigidbody = null;
        componentV1LoaderStaticbody = null;
        componentV1LoaderForceField = null;
        componentV1LoaderAreaTrigger = null;

        velocity = new Vector3f();

        vehiclePhysics = null;
    }

    public BulletObject() {

    }

    public enum Type{
        Rigidbody,
        Staticbody,
        ForceField,
        AreaTrigger
    }
}

package com.obdetix.tinyboxing.Engines.Engine.VOS.ObjectOriented.Physics;

import com.bulletphysics.collision.dispatch.CollisionObject;
import com.google.gson.annotations.Expose;
import com.obdetix.tinyboxing.Engines.Engine.VOS.ObjectOriented.GameObject.GameObject;
import com.obdetix.tinyboxing.Engines.Engine.VOS.ObjectOriented.Physics.Utils.Collision;
import com.obdetix.tinyboxing.Engines.Engine.VOS.ObjectOriented.Physics.Utils.Freeze;

import java.util.ArrayList;
import java.util.List;

/**
 * The physics part of one GameObject. Its Bullet object carries this controller as user pointer,
 * and PhysicsEngine hands it the contacts of each step.
 */
public class PhysicsController {

    @Expose
    public boolean enabled = true;
    @Expose
    public Freeze freeze = new Freeze();

    public transient GameObject gameObject;
    protected transient CollisionObject bulletObject;
    protected transient List<Collision> collisions = new ArrayList<>();

    public boolean isEnabled() {
        return enabled;
    }

    public Freeze getFreeze() {
        return freeze;
    }

    /**
     * The RigidBody or CollisionObject in the world, or null while none is built.
     */
    public CollisionObject getBulletObject() {
        return bulletObject;
    }

    public void addCollision(Collision collision) {
        // TODO(physics): PhysicsEngine only adds, so the list is to be emptied once per step.
        collisions.add(collision);
    }

    public List<Collision> getCollisions() {
        return collisions;
    }

    public boolean isColliding() {
        return !collisions.isEmpty();
    }

    /**
     * True when one of the current collisions is with a GameObject of that name.
     */
    public boolean colliderWith(String name) {
        for (Collision collision : collisions) {
            if (collision.gameObject != null && name != null && name.equals(collision.gameObject.name)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Drops the Bullet state when PhysicsEngine rebuilds its world; the controller registers
     * again afterwards.
     */
    public void reset() {
        bulletObject = null;
        collisions.clear();
    }
}

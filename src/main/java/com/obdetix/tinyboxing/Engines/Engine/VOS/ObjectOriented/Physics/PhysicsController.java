package com.obdetix.tinyboxing.Engines.Engine.VOS.ObjectOriented.Physics;

import com.bulletphysics.collision.dispatch.CollisionObject;
import com.bulletphysics.collision.shapes.CollisionShape;
import com.bulletphysics.linearmath.Transform;
import com.google.gson.annotations.Expose;
import com.obdetix.tinyboxing.Engines.Engine.Engine;
import com.obdetix.tinyboxing.Engines.Engine.VOS.ComponentsV2.Collider.Collider;
import com.obdetix.tinyboxing.Engines.Engine.VOS.ComponentsV2.Component;
import com.obdetix.tinyboxing.Engines.Engine.VOS.ObjectOriented.GameObject.GameObject;
import com.obdetix.tinyboxing.Engines.Engine.VOS.ObjectOriented.Physics.Utils.Collision;
import com.obdetix.tinyboxing.Engines.Engine.VOS.ObjectOriented.Physics.Utils.Freeze;
import com.obdetix.tinyboxing.Engines.Engine.VOS.Quaternion.Quaternion;
import com.obdetix.tinyboxing.Engines.Engine.VOS.Vector.Vector3.Vector3;
import com.obdetix.tinyboxing.Engines.Physics.Objects.DynamicCompoundShape;
import com.obdetix.tinyboxing.Engines.Physics.Objects.FastDynamicsWorld;

import java.util.ArrayList;
import java.util.List;

import javax.vecmath.Quat4f;

/**
 * The physics part of one GameObject. Its Bullet object carries this controller as user pointer,
 * and PhysicsEngine hands it the contacts of each step.
 */
public abstract class PhysicsController {

    @Expose
    public boolean enabled = true;
    @Expose
    public Freeze freeze = new Freeze();

    public transient GameObject gameObject;
    protected transient CollisionObject bulletObject;
    /**
     * One child per loaded Collider of the object.
     */
    protected transient DynamicCompoundShape shape = new DynamicCompoundShape();
    protected transient List<Collision> collisions = new ArrayList<>();
    /**
     * True from the first contact a step hands on until posPhysics ends that step.
     */
    private transient boolean collecting;

    /**
     * Enabled, and its object and every parent of it too.
     */
    public boolean isEnabled() {
        return enabled && gameObject != null && gameObject.isHierarchyActive();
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

    /**
     * The list holds the contacts of the last step: the first contact of a step replaces the
     * previous step's, and a step with none empties it in posPhysics.
     */
    public void addCollision(Collision collision) {
        if (!collecting) {
            collisions.clear();
            collecting = true;
        }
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

    /**
     * Runs in the world update, after the object's components: builds the body from the object's
     * colliders and transform and registers it on the first call (and after a reset), puts it back
     * into the world after it was disabled, and brings its shape and values up to date.
     */
    public void prePhysics(GameObject gameObject, Engine engine) {
        this.gameObject = gameObject;
        if (!isEnabled()) {
            collisions.clear();
            return;
        }
        FastDynamicsWorld world = engine.physicsEngine.dynamicsWorld;
        boolean shapeChanged = updateShape(gameObject);
        if (bulletObject == null) {
            bulletObject = build(gameObject, world);
            bulletObject.setUserPointer(this);
            engine.physicsEngine.runningObjs.add(this);
        }
        if (bulletObject.getBroadphaseHandle() == null) {
            addToWorld(world);
        } else if (shapeChanged) {
            world.updateSingleAabb(bulletObject);
        }
        updateBody(world, shapeChanged);
    }

    /**
     * Runs after a physics step, while the controller is enabled.
     */
    public void posPhysics(GameObject gameObject) {
        if (!collecting) {
            collisions.clear();
        }
        collecting = false;
    }

    protected abstract CollisionObject build(GameObject gameObject, FastDynamicsWorld world);

    protected abstract void addToWorld(FastDynamicsWorld world);

    protected void updateBody(FastDynamicsWorld world, boolean shapeChanged) {
    }

    /**
     * Makes the compound shape hold the shapes of the object's enabled, loaded colliders, in
     * their order. True when it changed.
     */
    private boolean updateShape(GameObject gameObject) {
        List<CollisionShape> shapes = new ArrayList<>();
        for (Component component : gameObject.getObjectComponents().getComponentsList()) {
            if (component instanceof Collider && component.enabled && ((Collider) component).shape != null) {
                shapes.add(((Collider) component).shape);
            }
        }
        boolean same = shapes.size() == shape.getNumChildShapes();
        for (int i = 0; same && i < shapes.size(); i++) {
            same = shape.getChildShape(i) == shapes.get(i);
        }
        if (same) {
            return false;
        }
        shape.clear();
        Transform identity = new Transform();
        identity.setIdentity();
        for (CollisionShape collisionShape : shapes) {
            shape.addChildShape(identity, collisionShape);
        }
        shape.recalculateLocalAabb();
        return true;
    }

    /**
     * The object's position and rotation in the world, as Bullet takes them (no scale).
     */
    public static Transform worldTransform(GameObject gameObject) {
        Quat4f rotation = new Quat4f(0, 0, 0, 1);
        for (GameObject o = gameObject; o != null; o = o.parent) {
            Quaternion q = o.transform.rotation;
            Quat4f parent = new Quat4f(q.x, q.y, q.z, q.w);
            parent.mul(rotation);
            rotation = parent;
        }
        Vector3 position = gameObject.transform.getGlobalPosition();
        Transform transform = new Transform();
        transform.setIdentity();
        transform.setRotation(rotation);
        transform.origin.set(position.x, position.y, position.z);
        return transform;
    }

    /**
     * Sets the object's Transform so that it lies at that pose in the world.
     */
    public static void setWorldTransform(GameObject gameObject, Transform world) {
        Transform local = new Transform(world);
        if (gameObject.parent != null) {
            Transform parent = worldTransform(gameObject.parent);
            parent.inverse();
            local.mul(parent, world);
            Vector3 scale = gameObject.parent.transform.getGlobalScale();
            local.origin.set(local.origin.x / scale.x, local.origin.y / scale.y, local.origin.z / scale.z);
        }
        Quat4f rotation = local.getRotation(new Quat4f());
        gameObject.transform.position = new Vector3(local.origin);
        gameObject.transform.rotation = new Quaternion(rotation.w, rotation.x, rotation.y, rotation.z);
    }
}

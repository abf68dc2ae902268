/*
 * Runs a JBullet dynamics world for a scene: it builds the broadphase, dispatcher, solver and
 * world, steps the simulation each frame, turns penetrating contacts into Collision records on the
 * two PhysicsControllers involved, then copies simulated poses back to game objects. A tick
 * callback, run during stepping, zeros the frozen axes of linear and angular velocity for rigid
 * bodies in penetrating contact. update() only does work when the scaled delta lies strictly
 * between 0 and 0.5 s. runningObjs holds the controllers that setTransformations walks and reset
 * clears, and reset also rebuilds the world.
 */
package com.obdetix.tinyboxing.Engines.Physics;

import android.content.Context;

import com.bulletphysics.collision.broadphase.BroadphaseInterface;
import com.bulletphysics.collision.broadphase.DbvtBroadphase;
import com.bulletphysics.collision.broadphase.Dispatcher;
import com.bulletphysics.collision.dispatch.CollisionConfiguration;
import com.bulletphysics.collision.dispatch.CollisionObject;
import com.bulletphysics.collision.dispatch.DefaultCollisionConfiguration;
import com.bulletphysics.collision.narrowphase.ManifoldPoint;
import com.bulletphysics.collision.narrowphase.PersistentManifold;
import com.bulletphysics.dynamics.DynamicsWorld;
import com.bulletphysics.dynamics.InternalTickCallback;
import com.bulletphysics.dynamics.RigidBody;
import com.bulletphysics.dynamics.constraintsolver.ConstraintSolver;
import com.bulletphysics.dynamics.constraintsolver.SequentialImpulseConstraintSolver;
import com.obdetix.tinyboxing.Core.Core;
import com.obdetix.tinyboxing.Engines.Engine.Engine;
import com.obdetix.tinyboxing.Engines.Engine.VOS.ObjectOriented.GameObject.ObjectUtils;
import com.obdetix.tinyboxing.Engines.Engine.VOS.ObjectOriented.Physics.PhysicsController;
import com.obdetix.tinyboxing.Engines.Engine.VOS.ObjectOriented.Physics.Utils.Collision;
import com.obdetix.tinyboxing.Engines.Engine.VOS.ObjectOriented.Physics.Utils.Freeze;
import com.obdetix.tinyboxing.Engines.Engine.VOS.Profiller.Profiller;
import com.obdetix.tinyboxing.Engines.Engine.VOS.Time;
import com.obdetix.tinyboxing.Engines.Engine.VOS.Vector.Vector3.Vector3;
import com.obdetix.tinyboxing.Engines.Engine.VOS.World.Scene;
import com.obdetix.tinyboxing.Engines.Physics.Objects.FastCollisionDispatcher;
import com.obdetix.tinyboxing.Engines.Physics.Objects.FastDbvtBroadphase;
import com.obdetix.tinyboxing.Engines.Physics.Objects.FastDynamicsWorld;
import com.obdetix.tinyboxing.Engines.Utils.Interator;
import com.obdetix.tinyboxing.Engines.Utils.ListInterator;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import javax.vecmath.Vector3f;

public class PhysicsEngine {

    private static final short STATIC_GROUP = 64;
    private static final short RIGIDBODY_GROUP = 128;

    short STATIC_COLLIDES_WITH = STATIC_GROUP;
    short RIGIDBODY_COLLIDES_WITH = STATIC_GROUP;

    /**
     * These defaults are replaced at once by createWorld, which the constructor runs through
     * start, with the project's broadphase, configuration and dispatcher types.
     */
    public BroadphaseInterface broadphase = new DbvtBroadphase();
    public CollisionConfiguration collisionConfiguration = new DefaultCollisionConfiguration();
    public Dispatcher dispatcher = new FastCollisionDispatcher(collisionConfiguration);
    public ConstraintSolver solver = new SequentialImpulseConstraintSolver();
    /**
     * Null until createWorld runs and again after destroy; update rebuilds it lazily when it finds
     * null.
     */
    public FastDynamicsWorld dynamicsWorld = null;

    /**
     * Wrapped with Collections.synchronizedList, which locks each single call made on the list.
     */
    public List<PhysicsController> runningObjs = Collections.synchronizedList(new ArrayList<>());

    public PhysicsEngine() {
        start();
    }

    private void createWorld() {
        broadphase = new FastDbvtBroadphase();
        collisionConfiguration = new com.obdetix.tinyboxing.Engines.Physics.Objects.CollisionConfiguration();

        // The dispatcher is built from the configuration, and the world from all four parts, so
        // this order must be kept.
        dispatcher = new FastCollisionDispatcher(collisionConfiguration);
        solver = new SequentialImpulseConstraintSolver();
        dynamicsWorld = new FastDynamicsWorld(dispatcher, broadphase, solver, collisionConfiguration);
        dynamicsWorld.setDebugDrawer(null);

        // Runs at every internal simulation step, before update reads contacts, so frozen axes are
        // zeroed while the world is still stepping; the trailing null argument is the callback's
        // user info.
        dynamicsWorld.setInternalTickCallback(new InternalTickCallback() {
            @Override
            public void internalTick(DynamicsWorld dynamicsWorld, float timeStep) {
                Dispatcher dispatcher = dynamicsWorld.getDispatcher();

                int numManifolds = dispatcher.getNumManifolds();
                for (int i = 0; i < numManifolds; i++) {
                    PersistentManifold contactManifold = dispatcher.getManifoldByIndexInternal(i);
                    PhysicsController physicsObject0 = null;
                    PhysicsController physicsObject1 = null;

                    RigidBody rigidBody0 = null;
                    RigidBody rigidBody1 = null;

                    // Each side is read in its own try block, so a failed cast or bad user pointer
                    // on one body is printed and leaves only that side null while the other is
                    // still handled.
                    try {
                        CollisionObject colObj0 = (CollisionObject) contactManifold.getBody0();

                        // Only rigid bodies get their velocities clamped; static or other
                        // collision objects leave the controller null.
                        if (colObj0 instanceof RigidBody) {
                            rigidBody0 = (RigidBody) colObj0;
                            physicsObject0 = (PhysicsController) rigidBody0.getUserPointer();
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                    try {
                        CollisionObject colObj1 = (CollisionObject) contactManifold.getBody1();

                        if (colObj1 instanceof RigidBody) {
                            rigidBody1 = (RigidBody) colObj1;
                            physicsObject1 = (PhysicsController) rigidBody1.getUserPointer();
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                    boolean isCollision = false;

                    // A manifold counts as a collision only when some contact point has negative
                    // distance, meaning the shapes overlap; touching at exactly zero does not
                    // count.
                    for (int j = 0; j < contactManifold.getNumContacts(); j++) {
                        ManifoldPoint pt = contactManifold.getContactPoint(j);

                        if (pt.getDistance() < 0.f) {
                            isCollision = true;
                            break;
                        }
                    }

                    if (isCollision) {
                        if (physicsObject0 != null) {
                            Freeze freeze0 = physicsObject0.getFreeze();

                            if (freeze0 != null) {
                                Vector3f linearVelocity = new Vector3f();
                                rigidBody0.getLinearVelocity(linearVelocity);

                                // A frozen axis is zeroed and the others kept; linear velocity (2,
                                // -9.8, 1) with only PY frozen becomes (2, 0, 1).
                                linearVelocity.x = freeze0.PX ? 0 : linearVelocity.x;
                                linearVelocity.y = freeze0.PY ? 0 : linearVelocity.y;
                                linearVelocity.z = freeze0.PZ ? 0 : linearVelocity.z;

                                rigidBody0.setLinearVelocity(linearVelocity);

                                // Angular velocity is clamped the same way with the RX, RY and RZ
                                // flags.
                                Vector3f angularVelocity = new Vector3f();
                                rigidBody0.getAngularVelocity(angularVelocity);

                                angularVelocity.x = freeze0.RX ? 0 : angularVelocity.x;
                                angularVelocity.y = freeze0.RY ? 0 : angularVelocity.y;
                                angularVelocity.z = freeze0.RZ ? 0 : angularVelocity.z;

                                rigidBody0.setAngularVelocity(angularVelocity);
                            }
                        }

                        // Body 1 gets the same treatment with its own Freeze flags.
                        if (physicsObject1 != null) {
                            Freeze freeze1 = physicsObject1.getFreeze();

                            if (freeze1 != null) {
                                Vector3f linearVelocity = new Vector3f();
                                rigidBody1.getLinearVelocity(linearVelocity);

                                linearVelocity.x = freeze1.PX ? 0 : linearVelocity.x;
                                linearVelocity.y = freeze1.PY ? 0 : linearVelocity.y;
                                linearVelocity.z = freeze1.PZ ? 0 : linearVelocity.z;

                                rigidBody1.setLinearVelocity(linearVelocity);

                                Vector3f angularVelocity = new Vector3f();
                                rigidBody1.getAngularVelocity(angularVelocity);

                                angularVelocity.x = freeze1.RX ? 0 : angularVelocity.x;
                                angularVelocity.y = freeze1.RY ? 0 : angularVelocity.y;
                                angularVelocity.z = freeze1.RZ ? 0 : angularVelocity.z;

                                rigidBody1.setAngularVelocity(angularVelocity);
                            }
                        }

                    }

                }
            }
        }, null);
    }

    /**
     * Calling it again replaces the world, so bodies added to the old world are no longer
     * simulated.
     */
    public void start() {
        createWorld();
    }

    public void update(Engine engine, Context context, Scene world) {
        // A scaled delta of zero or less, or 0.5 s or more, skips the whole frame: no stepping, no
        // collision records and no pose copy.
        if (Time.getScaledDeltaTime() < 0.5 && Time.getScaledDeltaTime() > 0) {

            if (dynamicsWorld == null) {
                createWorld();
            }

            // The solver iteration count follows the scene's physics settings every frame.
            dynamicsWorld.getSolverInfo().numIterations = world.getPhysicsSettings().getInterations();

            // The longest allowed step in seconds. A minimum of 20 FPS
            // gives 0.05 s.
            float maxStep = 1f / world.getPhysicsSettings().getMinFPS();

            // Long frames are split into equal sub-steps no longer than maxStep; a delta of 0.12 s
            // with maxStep 0.05 gives ceil(2.4) = 3 steps of 0.04 s.
            if (Time.getScaledDeltaTime() > maxStep) {

                int numSteps = (int) Math.ceil((Time.getScaledDeltaTime()) / maxStep);

                Profiller.frameTimes.PHYSICS_SIMULATION.start();

                float dt = (Time.getScaledDeltaTime()) / numSteps;

                for (int i = 0; i < numSteps; i++) {

                    // Assertion errors and null pointers in one sub-step are logged and the loop
                    // goes on with the next sub-step.
                    try {
                        // Passing dt as both time step and fixed step with at most one substep
                        // makes Bullet run exactly one internal step of dt.
                        dynamicsWorld.stepSimulation(dt, 1, dt);
                    } catch (AssertionError e) {
                        Core.console.LogError("PhysicsSimulation error: assertion error");
                        e.printStackTrace();
                    } catch (NullPointerException e) {
                        Core.console.LogError("PhysicsSimulation error: " + e);
                        e.printStackTrace();
                    }
                }

                // The profiler span covers all sub-steps together.
                Profiller.frameTimes.PHYSICS_SIMULATION.finish();
            } else {

                try {
                    Profiller.frameTimes.PHYSICS_SIMULATION.start();
                    // A frame within maxStep is simulated as one step of its whole delta.
                    dynamicsWorld.stepSimulation(Time.getScaledDeltaTime(), 1, Time.getScaledDeltaTime());
                    Profiller.frameTimes.PHYSICS_SIMULATION.finish();
                } catch (AssertionError e) {
                    Core.console.LogError("PhysicsSimulation error: assertion error");
                    e.printStackTrace();
                } catch (NullPointerException e) {
                    Core.console.LogError("PhysicsSimulation error: " + e);
                    e.printStackTrace();
                }


            }

            // Contacts are read after all stepping is done, then simulated poses are copied to
            // game objects.
            getCollisions();
            setTransformations(engine, context);
        }
    }

    /**
     * For each controller whose game object is not garbage, an enabled one has its pose copied
     * through posPhysics, while a disabled one has its Bullet object removed from the world on
     * each frame it stays disabled.
     */
    public void setTransformations(Engine engine, Context context) {
        new ListInterator().interate(runningObjs, new Interator() {
            @Override
            public void onObject(Object el, int i) {
                PhysicsController physicsObject = (PhysicsController) el;

                if (ObjectUtils.notGarbage(physicsObject.gameObject)) {

                    if (physicsObject.isEnabled()) {
                        physicsObject.gameObject.getObjectPhysics().posPhysics(physicsObject.gameObject, engine, context);
                    } else {
                        if (physicsObject.getBulletObject() != null) {
                            // Rigid bodies are removed with removeRigidBody, other objects with
                            // removeCollisionObject.
                            if (physicsObject.getBulletObject() instanceof RigidBody) {
                                dynamicsWorld.removeRigidBody((RigidBody) physicsObject.getBulletObject());
                            } else {
                                dynamicsWorld.removeCollisionObject(physicsObject.getBulletObject());
                            }
                        }
                    }

                }
            }

            // Null list entries are skipped.
            @Override
            public void onNull(int i) {

            }
        });
    }

    /**
     * Turns each penetrating manifold into a pair of Collision records, one per controller. Unlike
     * the tick callback, it reads the user pointer of any collision object, not only rigid bodies,
     * and records nothing unless both sides have a controller.
     */
    private void getCollisions() {

        Dispatcher dispatcher = dynamicsWorld.getDispatcher();

        int numManifolds = dispatcher.getNumManifolds();
        for (int i = 0; i < numManifolds; i++) {
            PersistentManifold contactManifold = dispatcher.getManifoldByIndexInternal(i);

            CollisionObject obA = (CollisionObject) contactManifold.getBody0();
            PhysicsController physicsObjectA = (PhysicsController) obA.getUserPointer();

            CollisionObject obB = (CollisionObject) contactManifold.getBody1();
            PhysicsController physicsObjectB = (PhysicsController) obB.getUserPointer();

            boolean isCollision = false;

            Vector3f normal = null;
            Vector3 colpos = null;

            for (int j = 0; j < contactManifold.getNumContacts(); j++) {
                ManifoldPoint pt = contactManifold.getContactPoint(j);

                if (pt.getDistance() < 0.f) {
                    isCollision = true;
                    // Only the first overlapping point is kept; its normal and A-side position are
                    // used for both records.
                    normal = pt.normalWorldOnB;
                    colpos = new Vector3(pt.positionWorldOnA);
                    break;
                }
            }

            if (isCollision) {
                if (physicsObjectA != null && physicsObjectB != null) {

                    physicsObjectA.addCollision(new Collision(physicsObjectB.gameObject, physicsObjectB, new Vector3(normal), colpos));
                    // B's record gets the reversed normal, so a normal of (0, 1, 0) for A becomes
                    // (0, -1, 0) for B, while both records share the same position object.
                    physicsObjectB.addCollision(new Collision(physicsObjectA.gameObject, physicsObjectA, new Vector3(-normal.x, -normal.y, -normal.z), colpos));
                }
            }
        }

    }

    /**
     * Resets every live controller, then builds a fresh world and empties runningObjs, so
     * controllers must be added again to be simulated or synced.
     */
    public void reset() {

        new ListInterator().interate(runningObjs, new Interator() {
            @Override
            public void onObject(Object el, int i) {
                PhysicsController physicsObject = (PhysicsController) el;

                if (ObjectUtils.notGarbage(physicsObject.gameObject)) {
                    physicsObject.reset();
                }
            }

            @Override
            public void onNull(int i) {

            }
        });

        dynamicsWorld = null;
        createWorld();
        runningObjs.clear();
    }

    /**
     * Only drops the world reference; the next update that passes the delta check builds a new
     * empty world.
     */
    public void destroy() {
        dynamicsWorld = null;
    }

    enum CollisionTypes {
        COL_NOTHING,
        COL_STATIC,
        COL_RIGIDBODY
    }
}

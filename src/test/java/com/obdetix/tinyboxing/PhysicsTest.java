/*
 * Robolectric tests that build a world from JSON strings, load it through TestProject, advance
 * frames and then check the engine's physics results against the JBullet objects behind each
 * controller. object, box and world compose the JSON, and run writes and starts it. frame,
 * simulate and stepUntilColliding advance time by raising the static Time.timeScale for one frame
 * and restoring it afterwards. controller and body find a named object's PhysicsController and its
 * JBullet RigidBody. Every lookup goes through the static Core.engine and TestProject.find, so
 * each helper reads the world loaded last.
 */
package com.obdetix.tinyboxing;

import com.bulletphysics.collision.dispatch.CollisionObject;
import com.bulletphysics.dynamics.RigidBody;
import com.obdetix.tinyboxing.Activities.Main.Core.MainCore;
import com.obdetix.tinyboxing.Core.Core;
import com.obdetix.tinyboxing.Engines.Engine.LoaderProgress.WorldLoaderProgress;
import com.obdetix.tinyboxing.Engines.Engine.VOS.ObjectOriented.GameObject.GameObject;
import com.obdetix.tinyboxing.Engines.Engine.VOS.ObjectOriented.Physics.PhysicsController;
import com.obdetix.tinyboxing.Engines.Engine.VOS.ObjectOriented.Physics.Rigidbody;
import com.obdetix.tinyboxing.Engines.Engine.VOS.ObjectOriented.Physics.Staticbody;
import com.obdetix.tinyboxing.Engines.Engine.VOS.ObjectOriented.Physics.VehiclePhysics;
import com.obdetix.tinyboxing.Engines.Engine.VOS.ObjectOriented.Transform.Transform;
import com.obdetix.tinyboxing.Engines.Engine.VOS.Time;
import com.obdetix.tinyboxing.Engines.Physics.Objects.ClosestRaycastResultCallback;
import com.obdetix.tinyboxing.Engines.Physics.PhysicsEngine;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import javax.vecmath.Vector3f;

import JAVARuntime.Collision;
import JAVARuntime.Vector3;

import static com.obdetix.tinyboxing.TestProject.find;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class PhysicsTest {

    /**
     * A ground 10 wide and 1 tall at the origin. The box tests expect its top face at y = 1, since
     * a box of scale 0.5 dropped on it comes to rest at 1.5.
     */
    private static final String GROUND = object("Ground", 0, 0, 10, 1, "{\"serializedName\":\"Collider\"}", "{\"type\":\"Staticbody\"}", "");

    /**
     * Position x is always written as 0, and it is the first "x":0, in the string, so callers move
     * an object along x with replaceFirst on that text. A null physics argument leaves the physics
     * key out; the vehicle's wheels use this.
     */
    private static String object(String name, float y, float z, float scaleXZ, float scaleY, String components, String physics, String children) {
        return "{\"name\":\"" + name + "\",\"transform\":{\"position\":{\"x\":0,\"y\":" + y + ",\"z\":" + z + "},"
                + "\"rotation\":{\"w\":1,\"x\":0,\"y\":0,\"z\":0},\"scale\":{\"x\":" + scaleXZ + ",\"y\":" + scaleY + ",\"z\":" + scaleXZ + "}},"
                + "\"components\":[" + components + "],\"children\":[" + children + "]" + (physics == null ? "" : ",\"physics\":" + physics) + "}";
    }

    private static String box(String name, float y, String physics) {
        // A half-size box with a collider at x = 0 and z = 0. Only its height and physics JSON
        // vary.
        return object(name, y, 0, 0.5f, 0.5f, "{\"serializedName\":\"Collider\"}", physics, "");
    }

    /**
     * Steps of at most 1/120 s, so that the uneven frame times here give the same motion.
     */
    private static String world(String... objects) {
        // The objects are joined with commas inside the gameObjects array, so each argument must
        // be one complete object.
        return "{\"gameObjects\":[" + String.join(",", objects) + "],\"physicsSettings\":{\"interations\":10,\"minFPS\":120}}";
    }

    private static MainCore run(String world) throws Exception {
        // Writes the world under the fixed name world.json and starts it with 2 as run's second
        // argument. loadingWaitsForColliders passes 1 instead and sees loading not yet finished.
        return new TestProject().write("world.json", world).run("world.json", 2);
    }

    /**
     * One frame whose physics step lasts about 1/60 s or a little more: a short pause before it,
     * at four times the speed. Gives the step's length, 0 when none ran.
     */
    private static float frame(MainCore main) throws InterruptedException {
        // The sleep guarantees some wall time between frames. At time scale 4, a gap of 4.2 ms
        // becomes a scaled step of about 16.8 ms.
        Thread.sleep(4);
        // Time.timeScale is static and global, so it is set back to 1 right after the frame to
        // leave other code at normal speed.
        Time.timeScale = 4;
        TestProject.frames(main, 1);
        float delta = Time.getScaledDeltaTime();
        Time.timeScale = 1;
        // A delta of 0.5 s or more, such as the gap since loading, is returned as 0. It then adds
        // nothing to simulate's total.
        return delta > 0 && delta < 0.5f ? delta : 0;
    }

    private static void simulate(MainCore main, float seconds) throws InterruptedException {
        float stepped = 0;
        // The 5000-frame cap ends the loop even if frames keep returning 0. Two seconds at about
        // 1/60 s a step takes roughly 120 frames.
        for (int i = 0; i < 5000 && stepped < seconds; i++) {
            stepped += frame(main);
        }
    }

    /**
     * Runs frames, each after before, until a frame that stepped leaves the object colliding;
     * false when none does in 500 frames.
     */
    private static boolean stepUntilColliding(MainCore main, String name, Runnable before) throws InterruptedException {
        for (int i = 0; i < 500; i++) {
            before.run();
            // isColliding is read only after a frame that actually stepped, so the collision state
            // it sees comes from a fresh physics step.
            if (frame(main) > 0 && controller(name).isColliding()) return true;
        }
        return false;
    }

    private static PhysicsController controller(String name) {
        return find(name).getObjectPhysics().physicsController;
    }

    private static RigidBody body(String name) {
        // Throws ClassCastException for a controller whose JBullet object is not a RigidBody.
        return (RigidBody) controller(name).getBulletObject();
    }

    @Test
    public void boxFallsOntoTheGroundAndRests() throws Exception {
        // The box starts at y = 2, so its bottom at 1.5 is half a unit above the ground's top.
        MainCore main = run(world(GROUND, box("Box", 2, "{\"type\":\"Rigidbody\"}")));
        simulate(main, 2);

        GameObject box = find("Box");
        assertEquals(1.5f, box.transform.position.y, 0.05f);
        assertEquals(0, body("Box").getLinearVelocity(new Vector3f()).length(), 0.05f);
        // Zero tolerance: the game object's y must equal the JBullet body's origin exactly.
        assertEquals(body("Box").getWorldTransform(new com.bulletphysics.linearmath.Transform()).origin.y, box.transform.position.y, 0);
    }

    @Test
    public void collisionsNameTheOtherUntilTheyPart() throws Exception {
        MainCore main = run(world(GROUND, box("Box", 2, "{\"type\":\"Rigidbody\"}")));
        assertTrue(stepUntilColliding(main, "Box", () -> { }));

        // Wraps the controller in the scripting API, so the checks below go through the calls a
        // script would make.
        JAVARuntime.Rigidbody script = new JAVARuntime.Rigidbody((Rigidbody) controller("Box"));
        assertTrue(script.isColliding());
        assertTrue(script.colliderWithName("Ground"));
        assertFalse(script.colliderWithName("Box"));
        Collision collision = script.getCollisionAt(0);
        assertEquals(script.getCollisionList().size(), controller("Box").getCollisions().size());
        // The contact normal points up from the ground into the box. The contact point lies near
        // the ground's top at y = 1.
        assertEquals(1, collision.getNormal().vector3.y, 0.01f);
        assertEquals(1, collision.getPosition().vector3.y, 0.25f);
        // The ground's own list names the box, so both sides of a contact record it.
        assertSame(find("Box"), controller("Ground").getCollisions().get(0).gameObject);
        // An index past the end gives null rather than throwing.
        assertNull(script.getCollisionAt(99));

        // Thrown up, the box leaves the ground, and both lists empty on the next steps.
        script.setVelocity(new Vector3(0, 20, 0));
        // At 20 units/s upward for 0.2 s, the box rises a few units, well clear of the ground.
        simulate(main, 0.2f);
        assertFalse(script.isColliding());
        assertFalse(controller("Ground").isColliding());

        // A disabled body leaves the world; enabled again, it comes back.
        find("Box").enabled = false;
        TestProject.frames(main, 2);
        // A null broadphase handle means the body has been removed from the dynamics world.
        assertEquals(null, body("Box").getBroadphaseHandle());
        find("Box").enabled = true;
        TestProject.frames(main, 1);
        assertTrue(body("Box").getBroadphaseHandle() != null);
    }

    @Test
    public void scriptValuesAndMotionReachTheBody() throws Exception {
        // No ground here, so once gravity is off, nothing but the script's calls moves the box.
        MainCore main = run(world(box("Box", 5, "{\"type\":\"Rigidbody\"}")));
        JAVARuntime.Rigidbody script = new JAVARuntime.Rigidbody((Rigidbody) controller("Box"));
        script.setMass(2);
        script.setFriction(0.9f);
        script.setLinearDamping(0.1f);
        script.setAngularDamping(0.2f);
        script.setGravityEnabled(false);
        // One frame runs before the body is read; the assertions below expect the values on the
        // body after it.
        TestProject.frames(main, 1);
        RigidBody body = body("Box");
        // An inverse mass of 0.5 is 1 / 2, the mass just set.
        assertEquals(0.5f, body.getInvMass(), 0.0001f);
        assertEquals(0.9f, body.getFriction(), 0.0001f);
        assertEquals(0.1f, body.getLinearDamping(), 0.0001f);
        assertEquals(0.2f, body.getAngularDamping(), 0.0001f);
        assertEquals(0, body.getGravity(new Vector3f()).length(), 0);

        script.setVelocity(new Vector3(1, 0, 0));
        // x stays at 1 from setVelocity, while z gathers 2 + 1 = 3 from the two adds.
        script.addVelocity(0, 0, 2);
        script.addVelocity(new Vector3(0, 0, 1));
        Vector3 velocity = script.getVelocity();
        assertEquals(1, velocity.vector3.x, 0.0001f);
        assertEquals(3, velocity.vector3.z, 0.0001f);
        script.addVelocityBySecond(0, 10, 0);
        // The per-second variant scales by the frame's delta time, so y becomes 10 * deltaTime
        // rather than 10.
        assertEquals(10 * JAVARuntime.Time.deltaTime(), script.getVelocity().vector3.y, 0.0001f);

        script.setVelocity(new Vector3(0, 0, 0));
        script.addForce(new Vector3(0, 0, 100));
        script.addForce(0, 100, 0);
        frame(main);
        assertTrue(script.getVelocity().vector3.z > 0);
        // Gravity is off, so the upward velocity can only come from the y force.
        assertTrue(script.getVelocity().vector3.y > 0);
        script.setVelocity(new Vector3(0, 0, 0));
        script.addForceBySecond(100, 0, 0);
        // Two equal x forces, one through each overload, both given per second.
        script.addForceBySecond(new Vector3(100, 0, 0));
        frame(main);
        assertTrue(script.getVelocity().vector3.x > 0);

        float y = find("Box").transform.position.y;
        simulate(main, 0.5f);
        assertTrue(find("Box").transform.position.x > 0);
        // With gravity off and y velocity zeroed, y stays within 0.001 over half a second while x
        // grows.
        assertEquals(y, find("Box").transform.position.y, 0.001f);
    }

    @Test
    public void frozenAxisStaysStillInContact() throws Exception {
        // The boxes sit at x = -3 and x = 3, far enough apart that they never touch. Only Frozen
        // has its x position frozen.
        MainCore main = run(world(GROUND,
                box("Frozen", 2, "{\"type\":\"Rigidbody\",\"freeze\":{\"PX\":true}}").replaceFirst("\"x\":0,", "\"x\":-3,"),
                box("Free", 2, "{\"type\":\"Rigidbody\"}").replaceFirst("\"x\":0,", "\"x\":3,")));
        JAVARuntime.Rigidbody frozen = new JAVARuntime.Rigidbody((Rigidbody) controller("Frozen"));
        JAVARuntime.Rigidbody free = new JAVARuntime.Rigidbody((Rigidbody) controller("Free"));
        // Pushed along x before each frame; falling goes on.
        Runnable push = () -> {
            // Each push keeps the current y velocity, so falling goes on while x is forced to 2.
            frozen.setVelocity(new Vector3(2, frozen.getVelocity().vector3.y, 0));
            free.setVelocity(new Vector3(2, free.getVelocity().vector3.y, 0));
        };
        assertTrue(stepUntilColliding(main, "Frozen", push));
        // Frozen's x velocity stays exactly 0 despite the push before every frame, while Free
        // keeps more than 0.5 of its 2.
        assertEquals(0, frozen.getVelocity().vector3.x, 0);
        assertTrue(stepUntilColliding(main, "Free", push));
        assertTrue(free.getVelocity().vector3.x > 0.5f);
    }

    @Test
    public void vehicleDrivesOnTheGround() throws Exception {
        StringBuilder wheels = new StringBuilder();
        float[][] places = {{-1, 1}, {1, 1}, {-1, -1}, {1, -1}};
        for (float[] place : places) {
            if (wheels.length() > 0) wheels.append(",");
            // Wheels sit at y = -1 under the car, at x and z of ±1. Only the z = 1 pair is
            // steerable, and physics is null so the wheels have no physics key.
            wheels.append(object("Wheel", -1, place[1], 1, 1,
                    "{\"serializedName\":\"VehicleWheel\",\"radius\":0.5,\"suspensionRestLength\":0.3,\"frictionSlip\":10,\"steerable\":" + (place[1] > 0) + ",\"type\":\"Model\"}",
                    null, "").replaceFirst("\"x\":0,", "\"x\":" + place[0] + ","));
        }
        MainCore main = run(world(object("Ground", 0, 0, 50, 1, "{\"serializedName\":\"Collider\"}", "{\"type\":\"Staticbody\"}", ""),
                object("Car", 2, 0, 1, 0.5f, "{\"serializedName\":\"Collider\"}", "{\"type\":\"VehiclePhysics\",\"mass\":100}", wheels.toString())));
        simulate(main, 1.5f);
        VehiclePhysics car = (VehiclePhysics) controller("Car");
        assertEquals(4, car.vehicle.getNumWheels());
        // The car stands on its wheels (its box would rest at 1.5), their springs pressed.
        for (int i = 0; i < 4; i++) {
            // A suspension length under the 0.3 rest length means each spring is compressed by the
            // car's weight.
            assertTrue(car.vehicle.getWheelInfo(i).raycastInfo.suspensionLength < 0.3f);
        }
        float y = find("Car").transform.position.y;
        assertTrue(y > 1.6f);

        // With this engine force the car must travel more than 0.5 along z in one second and keep
        // its height within 0.2.
        car.engineForce = 300;
        simulate(main, 1);
        GameObject carObject = find("Car");
        assertTrue(carObject.transform.position.z > 0.5f);
        assertEquals(y, carObject.transform.position.y, 0.2f);
        // A Model wheel's object follows its wheel, relative to the car: in place, rolled about x.
        Transform wheel = carObject.getChildren().get(0).transform;
        float roll = car.vehicle.getWheelInfo(0).rotation;
        assertTrue(roll > 1);
        assertEquals(-1, wheel.position.x, 0.01f);
        // A rotation by angle a about x has quaternion x = sin(a/2) and w = cos(a/2). Absolute
        // values allow for q and -q being the same rotation; for a = 2, |x| ≈ 0.841 and |w| ≈
        // 0.540.
        assertEquals(Math.abs(Math.sin(roll / 2)), Math.abs(wheel.rotation.x), 0.01f);
        assertEquals(Math.abs(Math.cos(roll / 2)), Math.abs(wheel.rotation.w), 0.01f);
    }

    @Test
    public void rayHitsTheNearestBody() throws Exception {
        // The box at 1.5 has its top at 2, above the ground's top at 1, so a downward ray meets
        // the box first.
        MainCore main = run(world(GROUND, box("Box", 1.5f, "{\"type\":\"Rigidbody\"}")));
        Vector3f from = new Vector3f(0, 10, 0);
        Vector3f to = new Vector3f(0, -10, 0);
        ClosestRaycastResultCallback callback = new ClosestRaycastResultCallback(from, to);
        Core.engine.physicsEngine.dynamicsWorld.rayTest(from, to, callback);

        assertTrue(callback.hasHit());
        // The collision object's user pointer holds its PhysicsController, which leads back to the
        // game object.
        assertSame(find("Box"), ((PhysicsController) callback.collisionObject.getUserPointer()).gameObject);
        assertEquals(2, callback.hitPointWorld.y, 0.05f);
        assertEquals(1, callback.hitNormalWorld.y, 0.001f);
    }

    @Test
    public void loadingWaitsForColliders() throws Exception {
        MainCore main = new TestProject().write("world.json", world(GROUND)).run("world.json", 1);
        WorldLoaderProgress progress = Core.engine.worldLoaderProgress;
        assertFalse(progress.finished);
        // A total of 1 counts the ground's single collider, and none of it has loaded before the
        // extra frame.
        assertEquals(1, progress.total);
        assertEquals(0, progress.loaded);
        TestProject.frames(main, 1);
        assertTrue(progress.finished);
        assertEquals(1, progress.progress, 0);
    }

    @Test
    public void controllersAreSavedAndANewWorldStartsAnEmptyPhysicsWorld() throws Exception {
        TestProject project = new TestProject().write("world.json", world(GROUND,
                box("Box", 3, "{\"type\":\"Rigidbody\",\"mass\":2}"),
                box("Car", 6, "{\"type\":\"VehiclePhysics\"}"),
                box("Odd", 9, "{\"type\":\"Jetpack\"}")));
        MainCore main = project.run("world.json", 2);
        assertTrue(TestProject.logged("Unknown physics type of Odd: Jetpack"));
        PhysicsEngine physicsEngine = Core.engine.physicsEngine;
        // Three running controllers: Ground, Box and Car.
        assertEquals(3, physicsEngine.runningObjs.size());

        Core.worldController.saveWorld("saved.json", main);
        String saved = new String(Files.readAllBytes(new File(project.dir, "saved.json").toPath()), StandardCharsets.UTF_8);
        assertTrue(saved.contains("\"physics\":{"));
        Core.worldController.loadWorld("saved.json", main);
        // Loading empties runningObjs; the next frame builds them again.
        assertEquals(0, physicsEngine.runningObjs.size());
        TestProject.frames(main, 1);
        assertEquals(3, physicsEngine.runningObjs.size());
        // The dynamics world holds just the three new objects, so none of the previous world's
        // bodies remain.
        assertEquals(3, physicsEngine.dynamicsWorld.getNumCollisionObjects());
        assertEquals(2, ((Rigidbody) controller("Box")).mass, 0);
        // The world set no stiffness for Car, yet 40 comes back after saving and loading.
        assertEquals(40, ((VehiclePhysics) controller("Car")).suspensionStiffness, 0);
        assertSame(Staticbody.class, controller("Ground").getClass());
    }

    @Test
    public void aStepJBulletRefusesIsToldAndTheFrameGoesOn() throws Exception {
        MainCore main = run(world(GROUND));
        CollisionObject shapeless = new CollisionObject();
        try {
            // A collision object with no shape; adding it makes later steps fail inside JBullet.
            Core.engine.physicsEngine.dynamicsWorld.addCollisionObject(shapeless);
        } catch (NullPointerException e) {
            // JBullet keeps it although it cannot bound it.
        }
        int frame = Core.engine.frameCount;
        simulate(main, 0.1f);
        assertTrue(TestProject.logged("PhysicsSimulation error"));
        // The step error is logged, and frameCount still advances past its earlier value.
        assertTrue(Core.engine.frameCount > frame);
    }
}

package com.obdetix.tinyboxing.Engines.Engine.VOS.ObjectOriented.Physics;

import com.bulletphysics.collision.dispatch.CollisionObject;
import com.bulletphysics.dynamics.RigidBody;
import com.bulletphysics.dynamics.vehicle.DefaultVehicleRaycaster;
import com.bulletphysics.dynamics.vehicle.RaycastVehicle;
import com.bulletphysics.dynamics.vehicle.VehicleTuning;
import com.bulletphysics.dynamics.vehicle.WheelInfo;
import com.bulletphysics.linearmath.Transform;
import com.google.gson.annotations.Expose;
import com.obdetix.tinyboxing.Engines.Engine.Engine;
import com.obdetix.tinyboxing.Engines.Engine.VOS.ComponentsV2.Component;
import com.obdetix.tinyboxing.Engines.Engine.VOS.ComponentsV2.Vehicle.VehicleWheel;
import com.obdetix.tinyboxing.Engines.Engine.VOS.ObjectOriented.GameObject.GameObject;
import com.obdetix.tinyboxing.Engines.Engine.VOS.Vector.Vector3.Vector3;
import com.obdetix.tinyboxing.Engines.Physics.Objects.FastDynamicsWorld;

import java.util.ArrayList;
import java.util.List;

import javax.vecmath.AxisAngle4f;
import javax.vecmath.Quat4f;
import javax.vecmath.Vector3f;

/**
 * A vehicle body: a rigidbody chassis on JBullet's RaycastVehicle, with one wheel for each
 * VehicleWheel on a child object. The suspension values have the names of JBullet's VehicleTuning
 * fields. The axes are the object's: x right, y up, z forward.
 */
public class VehiclePhysics extends Rigidbody {

    @Expose
    public float maxSuspensionTravelCm;
    @Expose
    public float suspensionCompression;
    @Expose
    public float suspensionDamping;
    @Expose
    public float suspensionStiffness;
    /**
     * True: the suspension values reach the wheels when the vehicle is built. False: on every
     * frame, so changes to them take effect.
     */
    @Expose
    public boolean staticConfigs;

    /**
     * The driving input, on every wheel.
     */
    public transient float engineForce;

    public transient RaycastVehicle vehicle;
    public transient List<VehicleWheel> wheels = new ArrayList<>();

    public VehiclePhysics(float maxSuspensionTravelCm, float suspensionCompression, float suspensionDamping, float suspensionStiffness, boolean staticConfigs) {
        this.maxSuspensionTravelCm = maxSuspensionTravelCm;
        this.suspensionCompression = suspensionCompression;
        this.suspensionDamping = suspensionDamping;
        this.suspensionStiffness = suspensionStiffness;
        this.staticConfigs = staticConfigs;
    }

    /**
     * A loaded vehicle starts from the V1 defaults before its saved values are read.
     */
    private VehiclePhysics() {
        this(50f, 0.7f, 0.8f, 40f, true);
    }

    @Override
    protected CollisionObject build(GameObject gameObject, FastDynamicsWorld world) {
        RigidBody chassis = (RigidBody) super.build(gameObject, world);
        chassis.setActivationState(CollisionObject.DISABLE_DEACTIVATION);
        VehicleTuning tuning = new VehicleTuning();
        tuning.maxSuspensionTravelCm = maxSuspensionTravelCm;
        tuning.suspensionCompression = suspensionCompression;
        tuning.suspensionDamping = suspensionDamping;
        tuning.suspensionStiffness = suspensionStiffness;
        vehicle = new RaycastVehicle(tuning, chassis, new DefaultVehicleRaycaster(world));
        vehicle.setCoordinateSystem(0, 1, 2);

        // A Model wheel's object is the wheel's centre; a ContactPoint one is where it touches the
        // ground. The suspension hangs from above the centre by its rest length.
        Vector3 scale = gameObject.transform.getGlobalScale();
        wheels.clear();
        for (GameObject child : gameObject.getChildren()) {
            VehicleWheel wheel = (VehicleWheel) child.getObjectComponents().findComponent(Component.Type.VehicleWheel);
            if (wheel != null) {
                Vector3 position = child.transform.position;
                float up = wheel.suspensionRestLength + (wheel.type == VehicleWheel.Type.Model ? 0 : wheel.radius);
                Vector3f connection = new Vector3f(position.x * scale.x, position.y * scale.y + up, position.z * scale.z);
                WheelInfo info = vehicle.addWheel(connection, new Vector3f(0, -1, 0), new Vector3f(-1, 0, 0),
                        wheel.suspensionRestLength, wheel.radius, tuning, wheel.steerable);
                info.frictionSlip = wheel.frictionSlip;
                wheels.add(wheel);
            }
        }
        return chassis;
    }

    @Override
    protected void addToWorld(FastDynamicsWorld world) {
        super.addToWorld(world);
        world.addVehicle(vehicle);
    }

    /**
     * The vehicle leaves the world with its chassis, which PhysicsEngine removes.
     */
    @Override
    public void prePhysics(GameObject gameObject, Engine engine) {
        if (vehicle != null && !isEnabled()) {
            engine.physicsEngine.dynamicsWorld.removeVehicle(vehicle);
        }
        super.prePhysics(gameObject, engine);
    }

    @Override
    protected void updateBody(FastDynamicsWorld world, boolean shapeChanged) {
        super.updateBody(world, shapeChanged);
        for (int i = 0; i < vehicle.getNumWheels(); i++) {
            WheelInfo info = vehicle.getWheelInfo(i);
            if (!staticConfigs) {
                info.maxSuspensionTravelCm = maxSuspensionTravelCm;
                info.wheelsDampingCompression = suspensionCompression;
                info.wheelsDampingRelaxation = suspensionDamping;
                info.suspensionStiffness = suspensionStiffness;
            }
            vehicle.applyEngineForce(engineForce, i);
        }
    }

    /**
     * Besides the chassis, the objects of Model wheels take the pose of their wheel: the car's
     * rotation, turned by the steering about y and by the wheel's roll about x.
     */
    @Override
    public void posPhysics(GameObject gameObject) {
        super.posPhysics(gameObject);
        Quat4f chassis = bulletObject.getWorldTransform(new Transform()).getRotation(new Quat4f());
        for (int i = 0; i < vehicle.getNumWheels(); i++) {
            VehicleWheel wheel = wheels.get(i);
            if (wheel.type == VehicleWheel.Type.Model && wheel.gameObject != null) {
                vehicle.updateWheelTransform(i, true);
                WheelInfo info = vehicle.getWheelInfo(i);
                Quat4f steer = new Quat4f();
                steer.set(new AxisAngle4f(0, 1, 0, info.steering));
                Quat4f roll = new Quat4f();
                roll.set(new AxisAngle4f(1, 0, 0, info.rotation));
                Quat4f rotation = new Quat4f(chassis);
                rotation.mul(steer);
                rotation.mul(roll);
                Transform pose = new Transform(info.worldTransform);
                pose.setRotation(rotation);
                setWorldTransform(wheel.gameObject, pose);
            }
        }
    }

    @Override
    public void reset() {
        super.reset();
        vehicle = null;
    }
}

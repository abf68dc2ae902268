package com.obdetix.tinyboxing.Engines.Engine.VOS.ObjectOriented.Physics;

import com.google.gson.annotations.Expose;

/**
 * A vehicle body. The suspension values have the names of JBullet's VehicleTuning fields.
 */
public class VehiclePhysics extends PhysicsController {

    @Expose
    public float maxSuspensionTravelCm;
    @Expose
    public float suspensionCompression;
    @Expose
    public float suspensionDamping;
    @Expose
    public float suspensionStiffness;
    @Expose
    public boolean staticConfigs;

    public VehiclePhysics(float maxSuspensionTravelCm, float suspensionCompression, float suspensionDamping, float suspensionStiffness, boolean staticConfigs) {
        this.maxSuspensionTravelCm = maxSuspensionTravelCm;
        this.suspensionCompression = suspensionCompression;
        this.suspensionDamping = suspensionDamping;
        this.suspensionStiffness = suspensionStiffness;
        this.staticConfigs = staticConfigs;
    }
}

/*
 * Holds deprecated first-format vehicle suspension settings whose initializers set defaults, such
 * as a maxSuspensionTravelCm of 50 and stiffness 40. upgrade passes all five, staticConfigs last,
 * to a new VehiclePhysics.
 */
package com.obdetix.tinyboxing.Engines.Engine.VOS.ComponentsV1;

import com.google.gson.annotations.Expose;
import com.obdetix.tinyboxing.Engines.Engine.VOS.ObjectOriented.Physics.VehiclePhysics;

import java.io.Serializable;

@Deprecated
public class V1LoaderVehiclePhysics implements Serializable {
    @Expose public float maxSuspensionTravelCm = 50f;
    @Expose public float suspensionCompression = 0.7f;
    @Expose public float suspensionDamping = 0.8f;
    @Expose public float suspensionStiffness = 40f;
    @Expose public boolean staticConfigs = true;

    public VehiclePhysics upgrade() {
        return new VehiclePhysics(maxSuspensionTravelCm, suspensionCompression, suspensionDamping, suspensionStiffness, staticConfigs);
    }
}

/*
 * Stores deprecated first-format wheel settings; upgrade maps its Type onto VehicleWheel.Type and
 * builds a VehicleWheel from radius, suspension rest length, friction slip, steerable, that type,
 * showGizmo and a fixed false.
 */
package com.obdetix.tinyboxing.Engines.Engine.VOS.ComponentsV1;

import com.google.gson.annotations.Expose;
import com.obdetix.tinyboxing.Engines.Engine.VOS.ComponentsV2.Vehicle.VehicleWheel;

import java.io.Serializable;

@Deprecated
public class V1LoaderVehicleWheel implements Serializable {

    @Expose private float radius = 0.5f;
    @Expose private float suspensionRestLength = 0.2f;
    @Expose private float frictionSlip = 0.9f;
    @Expose private boolean steerable = false;
    @Expose private Type type = Type.Model;

    @Expose public boolean showGizmo;

    public VehicleWheel upgrade() {
        // Begins at ContactPoint, so only Model changes it; ContactPoint and null both yield
        // ContactPoint.
        VehicleWheel.Type type = VehicleWheel.Type.ContactPoint;
        if (this.type == Type.Model) {type = VehicleWheel.Type.Model; }
        return new VehicleWheel(radius, suspensionRestLength, frictionSlip, steerable, type, showGizmo, false);
    }

    public enum Type { ContactPoint, Model };
}

package com.obdetix.tinyboxing.Engines.Engine.VOS.ComponentsV2.Vehicle;

import com.google.gson.annotations.Expose;
import com.obdetix.tinyboxing.Engines.Engine.VOS.ComponentsV2.Component;

/**
 * A wheel of the VehiclePhysics above it. With Type.Model the object is the wheel's model; with
 * ContactPoint it only marks where the wheel touches.
 */
public class VehicleWheel extends Component {
    public static final String SERIALIZED_NAME = "VehicleWheel";

    public enum Type { ContactPoint, Model }

    @Expose
    public float radius;
    @Expose
    public float suspensionRestLength;
    @Expose
    public float frictionSlip;
    @Expose
    public boolean steerable;
    @Expose
    public Type type;
    @Expose
    public boolean showGizmo;
    /**
     * V1 has no such field, so upgraded V1 wheels start with it false.
     */
    @Expose
    public boolean showSuspensionGizmo;

    public VehicleWheel(float radius, float suspensionRestLength, float frictionSlip, boolean steerable, Type type,
                        boolean showGizmo, boolean showSuspensionGizmo) {
        super(SERIALIZED_NAME);
        this.radius = radius;
        this.suspensionRestLength = suspensionRestLength;
        this.frictionSlip = frictionSlip;
        this.steerable = steerable;
        this.type = type;
        this.showGizmo = showGizmo;
        this.showSuspensionGizmo = showSuspensionGizmo;
    }

    @Override
    public String getTittle() {
        return SERIALIZED_NAME;
    }

    @Override
    public Component.Type getType() {
        return Component.Type.VehicleWheel;
    }
}

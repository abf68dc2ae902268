package com.obdetix.tinyboxing.Engines.Engine.VOS.ObjectOriented.Physics.Utils;

import com.google.gson.annotations.Expose;

/**
 * Per-axis locks: P* zero the linear velocity on that axis, R* the angular one.
 */
public class Freeze {

    @Expose
    public boolean PX, PY, PZ;
    @Expose
    public boolean RX, RY, RZ;
}

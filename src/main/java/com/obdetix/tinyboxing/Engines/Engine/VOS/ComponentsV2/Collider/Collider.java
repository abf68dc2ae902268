package com.obdetix.tinyboxing.Engines.Engine.VOS.ComponentsV2.Collider;

import com.obdetix.tinyboxing.Engines.Engine.VOS.ComponentsV2.Component;

/**
 * The collision shape of a GameObject, which its physics controller adds to its body. The
 * loading screen waits until isLoaded.
 */
public class Collider extends Component {

    public static final String SERIALIZED_NAME = "Collider";

    public Collider() {
        super(SERIALIZED_NAME);
    }

    @Override
    public String getTittle() {
        return SERIALIZED_NAME;
    }

    @Override
    public Type getType() {
        return Type.Collider;
    }

    public boolean isLoaded() {
        // TODO(physics): true once the shape is built.
        return true;
    }

    JAVARuntime.Collider run;

    @Override
    public JAVARuntime.Collider toJAVARuntime() {
        if (run == null) {
            run = new JAVARuntime.Collider(this);
        }
        return run;
    }
}

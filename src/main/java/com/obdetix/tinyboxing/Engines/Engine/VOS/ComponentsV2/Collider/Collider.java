package com.obdetix.tinyboxing.Engines.Engine.VOS.ComponentsV2.Collider;

import android.content.Context;

import com.bulletphysics.collision.shapes.BoxShape;
import com.bulletphysics.collision.shapes.CollisionShape;
import com.obdetix.tinyboxing.Engines.Engine.Engine;
import com.obdetix.tinyboxing.Engines.Engine.VOS.ComponentsV2.Component;
import com.obdetix.tinyboxing.Engines.Engine.VOS.ObjectOriented.GameObject.GameObject;
import com.obdetix.tinyboxing.Engines.Engine.VOS.Vector.Vector3.Vector3;

import javax.vecmath.Vector3f;

/**
 * The collision shape of a GameObject, which its physics controller adds to its body: the box
 * from -1 to 1 on each axis of the object, so its half extents are the object's scale. The
 * loading screen waits until isLoaded.
 */
public class Collider extends Component {

    public static final String SERIALIZED_NAME = "Collider";

    /**
     * Built on the collider's first frame.
     */
    public transient CollisionShape shape;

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

    @Override
    public void start(GameObject gameObject, Engine engine, Context context, boolean playing) {
        Vector3 scale = gameObject.transform.getGlobalScale();
        shape = new BoxShape(new Vector3f(scale.x, scale.y, scale.z));
    }

    public boolean isLoaded() {
        return shape != null;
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

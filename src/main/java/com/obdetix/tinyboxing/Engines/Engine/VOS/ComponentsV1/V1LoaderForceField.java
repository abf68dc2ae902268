package com.obdetix.tinyboxing.Engines.Engine.VOS.ComponentsV1;

import com.obdetix.tinyboxing.Engines.Engine.VOS.ObjectOriented.Physics.Staticbody;

import java.io.Serializable;

/**
 * A V1 force field. There is no V2 force field, so it becomes a default Staticbody, a body that
 * does not move and still reports its collisions.
 */
@Deprecated
public class V1LoaderForceField implements Serializable {

    public Staticbody upgrade() {
        return new Staticbody();
    }
}

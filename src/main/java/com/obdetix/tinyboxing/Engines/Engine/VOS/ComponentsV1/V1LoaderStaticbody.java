/*
 * Keeps a deprecated first-format static body record whose upgrade returns a new Staticbody from
 * its no-argument constructor.
 */
package com.obdetix.tinyboxing.Engines.Engine.VOS.ComponentsV1;

import com.google.gson.annotations.Expose;
import com.obdetix.tinyboxing.Engines.Engine.VOS.ObjectOriented.Physics.Staticbody;

import java.io.Serializable;

@Deprecated
public class V1LoaderStaticbody implements Serializable {

    /**
     * Stays false unless the loaded data sets it.
     */
    @Expose public boolean movable = false;

    public Staticbody upgrade() {
        return new Staticbody();
    }
}

package com.obdetix.tinyboxing.Engines.Engine.VOS.ObjectOriented.GameObject;

import com.google.gson.annotations.Expose;
import com.obdetix.tinyboxing.Utils.StringFunctions.StringUtils;

/**
 * The identity of a GameObject. GUID is unique to the object; DUPLICABLE_GUID is kept by copies
 * of it, so that references such as animation entries find the object in any copy.
 */
public class Guid {

    @Expose
    public String GUID = StringUtils.randomUUID();
    @Expose
    public String DUPLICABLE_GUID = StringUtils.randomUUID();

    public void setDUPLICABLE_GUID(String DUPLICABLE_GUID) {
        this.DUPLICABLE_GUID = DUPLICABLE_GUID;
    }
}

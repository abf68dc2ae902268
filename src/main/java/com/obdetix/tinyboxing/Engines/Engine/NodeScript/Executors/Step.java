package com.obdetix.tinyboxing.Engines.Engine.NodeScript.Executors;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.List;

/**
 * One step of a NodeScript; one of get, set, call and create says what it does: read the property
 * get of the variable on, set the property set of on to the first argument, call the method call
 * (e.g. "setColor()") on on, or create the object create (e.g. "Material()", saved as "new").
 * Arguments are variable names; the result is kept under the name to.
 */
public class Step {
    @Expose
    public String get, set, call;
    @Expose
    @SerializedName("new")
    public String create;
    @Expose
    public String on, to;
    @Expose
    public List<String> args = new ArrayList<>();
}

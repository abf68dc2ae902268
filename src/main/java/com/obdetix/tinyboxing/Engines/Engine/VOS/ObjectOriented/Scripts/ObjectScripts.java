package com.obdetix.tinyboxing.Engines.Engine.VOS.ObjectOriented.Scripts;

/**
 * The NodeScripts of one GameObject.
 */
public class ObjectScripts {
    // TODO(nodescript): the object's NodeScripts and their variables.
}

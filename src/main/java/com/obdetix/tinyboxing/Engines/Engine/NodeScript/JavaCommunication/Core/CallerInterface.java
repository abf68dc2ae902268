package com.obdetix.tinyboxing.Engines.Engine.NodeScript.JavaCommunication.Core;

import com.obdetix.tinyboxing.Engines.Engine.NodeScript.Executors.Variables.Variable;

/**
 * Body of one script method or constructor. May return null.
 */
public interface CallerInterface {
    Variable call(CallerPL callerPL);
}

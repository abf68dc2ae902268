package com.obdetix.tinyboxing.Engines.Engine.NodeScript.JavaCommunication.Core;

import com.obdetix.tinyboxing.Engines.Engine.NodeScript.Executors.Variables.Variable;
import com.obdetix.tinyboxing.Engines.Engine.VOS.ObjectOriented.Scripts.ObjectScripts;

/**
 * Getter and setter of one script property; variable is the object the property is read on.
 */
public interface CDInterface {
    Variable get(ObjectScripts scripts, Variable variable);

    void set(ObjectScripts scripts, Variable variable, Variable value);
}

package com.obdetix.tinyboxing.Engines.Engine.NodeScript.JavaCommunication.Core;

import com.obdetix.tinyboxing.Engines.Engine.NodeScript.Executors.Variables.Variable;

/**
 * Call descriptor of a class's script dictionary: either a property (name, type, getter/setter)
 * or a method (caller).
 */
public class CD {
    public String name;
    public Variable.Type type;
    public CDInterface cdInterface;
    public Caller caller;

    public CD(String name, Variable.Type type, CDInterface cdInterface) {
        this.name = name;
        this.type = type;
        this.cdInterface = cdInterface;
    }

    public CD(Caller caller) {
        this.caller = caller;
        this.name = caller.name;
        this.type = caller.returnType;
    }
}

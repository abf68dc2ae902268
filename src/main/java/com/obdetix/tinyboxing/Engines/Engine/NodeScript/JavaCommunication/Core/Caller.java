package com.obdetix.tinyboxing.Engines.Engine.NodeScript.JavaCommunication.Core;

import com.obdetix.tinyboxing.Engines.Engine.NodeScript.Executors.Variables.Variable;

/**
 * A script method: its name with the parentheses (e.g. "getColor()"), its body, how many
 * arguments it takes and the type it returns.
 */
public class Caller {
    public String name;
    public CallerInterface callerInterface;
    public int argumentCount;
    public Variable.Type returnType;

    public Caller(String name, CallerInterface callerInterface, int argumentCount, Variable.Type returnType) {
        this.name = name;
        this.callerInterface = callerInterface;
        this.argumentCount = argumentCount;
        this.returnType = returnType;
    }
}

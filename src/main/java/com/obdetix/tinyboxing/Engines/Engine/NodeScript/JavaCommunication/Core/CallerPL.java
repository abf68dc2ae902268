package com.obdetix.tinyboxing.Engines.Engine.NodeScript.JavaCommunication.Core;

import com.obdetix.tinyboxing.Engines.Engine.NodeScript.Executors.Variables.Variable;

import java.util.List;

/**
 * Parameters of one call: the receiver (parent, a New-typed variable for a constructor) and the
 * evaluated arguments by position.
 */
public class CallerPL {
    private Variable parent;
    private List<Variable> variables;

    public CallerPL(Variable parent, List<Variable> variables) {
        this.parent = parent;
        this.variables = variables;
    }

    public Variable getParent() {
        return parent;
    }

    public List<Variable> getVariables() {
        return variables;
    }
}

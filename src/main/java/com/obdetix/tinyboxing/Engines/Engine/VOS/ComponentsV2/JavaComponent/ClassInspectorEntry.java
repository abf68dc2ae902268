package com.obdetix.tinyboxing.Engines.Engine.VOS.ComponentsV2.JavaComponent;

import com.obdetix.tinyboxing.Engines.Engine.NodeScript.Executors.Variables.Variable;

/**
 * How ClassInspector stores and restores the values of one kind of class that is neither simple
 * nor a script class.
 */
public class ClassInspectorEntry {

    public interface ClassInterface {
        /**
         * True if this entry handles the fully qualified class name.
         */
        boolean match(String className);

        /**
         * The value as a Variable named name, or null to leave it out.
         */
        Variable save(String name, Object value);

        Object restore(Variable variable);
    }

    public ClassInterface classInterface;

    public ClassInspectorEntry(ClassInterface classInterface) {
        this.classInterface = classInterface;
    }
}

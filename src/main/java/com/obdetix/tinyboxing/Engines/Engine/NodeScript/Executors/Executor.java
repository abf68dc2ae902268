/*
 * Executes NodeScript steps one at a time against per-type dictionaries of CD entries. init fills
 * them from Material, Vertex and ModelRenderer, merging their constructors under
 * Variable.Type.New, and must run before any step. run looks up the target and argument variables
 * by name in the script's values map. It then either calls a method or constructor, or gets or
 * sets a property through a CD's cdInterface, and stores any result under step.to. Failures are
 * logged with an "NS Error" prefix.
 */
package com.obdetix.tinyboxing.Engines.Engine.NodeScript.Executors;

import com.obdetix.tinyboxing.Core.Core;
import com.obdetix.tinyboxing.Engines.Engine.NodeScript.Executors.Variables.Variable;
import com.obdetix.tinyboxing.Engines.Engine.NodeScript.JavaCommunication.Core.CD;
import com.obdetix.tinyboxing.Engines.Engine.NodeScript.JavaCommunication.Core.CallerPL;
import com.obdetix.tinyboxing.Engines.Engine.VOS.ComponentsV2.Mesh.ModelRenderer;
import com.obdetix.tinyboxing.Engines.Engine.VOS.ComponentsV2.Mesh.Primitives.Vertex;
import com.obdetix.tinyboxing.Engines.Engine.VOS.Material.Material;
import com.obdetix.tinyboxing.Engines.Engine.VOS.ObjectOriented.Scripts.ObjectScripts;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.EnumMap;
import java.util.List;
import java.util.Map;

/**
 * Runs the steps of NodeScripts against the dictionaries of the classes scripts can use, found by
 * the type of the variable a step acts on.
 */
public class Executor {

    /**
     * Keyed by variable type; a type without an entry yields a null array, which find skips.
     */
    private static final Map<Variable.Type, CD[]> dictionaries = new EnumMap<>(Variable.Type.class);

    /**
     * Builds the dictionaries once, at start. The constructors are the dictionary of New.
     */
    public static void init() {
        Material.initInterpreteList();
        Vertex.initInterpreteList();
        ModelRenderer.initInterpreteList();
        dictionaries.put(Variable.Type.Material, Material.dictionary);
        dictionaries.put(Variable.Type.Vertex, Vertex.dictionary);
        // Variables of type MeshRenderer use ModelRenderer's dictionary.
        dictionaries.put(Variable.Type.MeshRenderer, ModelRenderer.dictionary);
        // The constructors are joined in the order Material, Vertex, ModelRenderer; since find
        // returns the first match, a name used twice resolves to the earliest.
        List<CD> constructors = new ArrayList<>(Material.constructors);
        constructors.addAll(Vertex.constructors);
        constructors.addAll(ModelRenderer.constructors);
        dictionaries.put(Variable.Type.New, constructors.toArray(new CD[0]));
    }

    /**
     * A variable name that the script does not hold gives a null argument, which the called code
     * tells.
     */
    public static void run(ObjectScripts scripts, Map<String, Variable> values, Step step) {
        // A create step gets a placeholder of type New, so only the constructor dictionary is
        // searched. Otherwise the target is looked up by step.on and is null if absent.
        Variable parent = step.create != null ? new Variable("", Variable.Type.New) : values.get(step.on);
        List<Variable> args = new ArrayList<>();
        // A missing argument name still adds a null entry, so it counts toward the argument count.
        for (String arg : step.args) {
            args.add(values.get(arg));
        }

        Variable result;
        if (step.call != null || step.create != null) {
            // A method called on a null variable is looked up in every dictionary, so that its
            // own code tells the null.
            result = call(step.call != null ? step.call : step.create, parent, args);
        } else {
            String name = step.get != null ? step.get : step.set;
            // A null target, or a type with no dictionary, leaves cd null and reaches the error
            // below.
            CD cd = parent != null ? find(name, Collections.singleton(dictionaries.get(parent.type))) : null;
            if (cd == null || cd.cdInterface == null) {
                Core.console.LogError("NS Error: no property " + name + " on the variable " + step.on + " (" + (parent != null ? parent.type : null) + ")");
                return;
            }
            // Set is chosen when get is null. Only the first argument is used, none gives null,
            // and nothing is stored under step.to.
            if (step.get == null) {
                cd.cdInterface.set(scripts, parent, args.isEmpty() ? null : args.get(0));
                return;
            }
            result = cd.cdInterface.get(scripts, parent);
        }
        // A failed call returns null, which is then stored under step.to and overwrites any
        // earlier value.
        if (step.to != null) {
            values.put(step.to, result);
        }
    }

    private static CD find(String name, Collection<CD[]> in) {
        for (CD[] dictionary : in) {
            if (dictionary == null) continue;
            for (CD cd : dictionary) {
                if (cd.name.equals(name)) return cd;
            }
        }
        return null;
    }

    private static Variable call(String name, Variable parent, List<Variable> args) {
        // EnumMap values iterate in the declaration order of Variable.Type, so with a null target
        // a name found in several dictionaries resolves to the earliest type.
        CD cd = find(name, parent != null ? Collections.singleton(dictionaries.get(parent.type)) : dictionaries.values());
        if (cd == null || cd.caller == null) {
            Core.console.LogError("NS Error: no method " + name + (parent != null ? " on " + parent.type : ""));
            return null;
        }
        // The count must match exactly: a caller with argumentCount 2 given 3 variables logs
        // "takes 2 variables, not 3".
        if (args.size() != cd.caller.argumentCount) {
            Core.console.LogError("NS Error: " + name + " takes " + cd.caller.argumentCount + " variables, not " + args.size());
            return null;
        }
        return cd.caller.callerInterface.call(new CallerPL(parent, args));
    }
}

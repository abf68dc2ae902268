package com.obdetix.tinyboxing.Engines.Engine.NodeScript.Executors;

import com.google.gson.annotations.Expose;
import com.obdetix.tinyboxing.Engines.Engine.NodeScript.Executors.Variables.Variable;
import com.obdetix.tinyboxing.Engines.Engine.VOS.ComponentsV2.Component;
import com.obdetix.tinyboxing.Engines.Engine.VOS.ComponentsV2.Mesh.ModelRenderer;
import com.obdetix.tinyboxing.Engines.Engine.VOS.ObjectOriented.GameObject.GameObject;
import com.obdetix.tinyboxing.Engines.Engine.VOS.ObjectOriented.Scripts.ObjectScripts;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * A visual script of a GameObject: its variables, the steps run on its first frame (start) and
 * the steps run on every later frame (update). A MeshRenderer variable saved without a renderer
 * stands for the object's ModelRenderer.
 */
public class NodeScript {
    @Expose
    public String name;
    @Expose
    public List<Variable> variables = new ArrayList<>();
    @Expose
    public List<Step> start = new ArrayList<>();
    @Expose
    public List<Step> update = new ArrayList<>();

    /**
     * The variables by name while the script runs; the steps keep their results here.
     */
    public transient Map<String, Variable> values;

    public void run(ObjectScripts scripts, GameObject gameObject) {
        List<Step> steps = update;
        if (values == null) {
            values = new HashMap<>();
            for (Variable variable : variables) {
                if (variable.type == Variable.Type.MeshRenderer && variable.modelRenderer == null) {
                    variable.modelRenderer = (ModelRenderer) gameObject.getObjectComponents().findComponent(Component.Type.ModelRenderer);
                }
                values.put(variable.name, variable);
            }
            steps = start;
        }
        for (Step step : steps) {
            Executor.run(scripts, values, step);
        }
    }
}

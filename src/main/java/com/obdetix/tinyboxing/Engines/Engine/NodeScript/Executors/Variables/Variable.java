package com.obdetix.tinyboxing.Engines.Engine.NodeScript.Executors.Variables;

import com.google.gson.annotations.Expose;
import com.obdetix.tinyboxing.Engines.Engine.VOS.Color.ColorINT;
import com.obdetix.tinyboxing.Engines.Engine.VOS.ComponentsV2.Mesh.ModelRenderer;
import com.obdetix.tinyboxing.Engines.Engine.VOS.ComponentsV2.Mesh.Primitives.Vertex;
import com.obdetix.tinyboxing.Engines.Engine.VOS.Material.Material;
import com.obdetix.tinyboxing.Engines.Engine.VOS.Vector.Vector2;
import com.obdetix.tinyboxing.Engines.Engine.VOS.Vector.Vector3.Vector3;

import java.util.List;

/**
 * A named NodeScript value. type tells which of the value fields holds it; each constructor sets
 * the type that matches its argument. A File variable keeps its path in str_value; a Component
 * variable (a script's field, ClassInspectorDic) the GUID of the component's object in str_value
 * and the component's place among the object's components in int_value.
 */
public class Variable {

    public enum Type {
        Float, Int, String, Boolean, List, NULL, Color, File, Material, MeshRenderer, New, Vector2, Vertex, Vector3, Component
    }

    @Expose
    public String name;
    @Expose
    public Type type;

    @Expose
    public float float_value;
    @Expose
    public int int_value;
    @Expose
    public String str_value;
    @Expose
    public Boolean booolean_value;
    @Expose
    public List<Variable> list_value;
    @Expose
    public ColorINT color_value;
    @Expose
    public Vector2 vector2_value;
    @Expose
    public Vector3 vector3_value;
    /**
     * Class name of a script object stored as a list of its fields (ClassInspector).
     */
    @Expose
    public String inspectorClass;

    public transient Material material_value;
    public transient Vertex vertex;
    public transient ModelRenderer modelRenderer;

    public Variable(String name, Type type) {
        this.name = name;
        this.type = type;
    }

    public Variable(String name, float value) {
        this(name, Type.Float);
        this.float_value = value;
    }

    public Variable(String name, int value) {
        this(name, Type.Int);
        this.int_value = value;
    }

    public Variable(String name, String value) {
        this(name, Type.String);
        this.str_value = value;
    }

    public Variable(String name, boolean value) {
        this(name, Type.Boolean);
        this.booolean_value = value;
    }

    public Variable(String name, List<Variable> value) {
        this(name, Type.List);
        this.list_value = value;
    }

    public Variable(String name, ColorINT value) {
        this(name, Type.Color);
        this.color_value = value;
    }

    public Variable(String name, Material value) {
        this(name, Type.Material);
        this.material_value = value;
    }

    public Variable(String name, Vertex value) {
        this(name, Type.Vertex);
        this.vertex = value;
    }

    public Variable(String name, ModelRenderer value) {
        this(name, Type.MeshRenderer);
        this.modelRenderer = value;
    }

    public List<Variable> getList_value() {
        return list_value;
    }
}

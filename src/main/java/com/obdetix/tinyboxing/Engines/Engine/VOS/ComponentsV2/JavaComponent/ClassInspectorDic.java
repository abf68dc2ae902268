package com.obdetix.tinyboxing.Engines.Engine.VOS.ComponentsV2.JavaComponent;

import com.obdetix.tinyboxing.Core.Core;
import com.obdetix.tinyboxing.Engines.Engine.NodeScript.Executors.Variables.Variable;

import java.util.ArrayList;
import java.util.List;

/**
 * The ClassInspector entries, tried in order; the first that matches a class handles it. They
 * hold the script API value types a script field can hold; a null value is not stored.
 */
public class ClassInspectorDic {
    public static final List<ClassInspectorEntry> classes = new ArrayList<>();

    static {
        classes.add(new ClassInspectorEntry(new ClassInspectorEntry.ClassInterface() {
            @Override
            public boolean match(String className) {
                return JAVARuntime.Vector3.class.getName().equals(className);
            }

            @Override
            public Variable save(String name, Object value) {
                if (value == null) {
                    return null;
                }
                Variable variable = new Variable(name, Variable.Type.Vector3);
                variable.vector3_value = ((JAVARuntime.Vector3) value).vector3.clone();
                return variable;
            }

            @Override
            public Object restore(Variable variable) {
                return variable.vector3_value != null ? variable.vector3_value.clone().toJAVARuntime() : null;
            }
        }));
        classes.add(new ClassInspectorEntry(new ClassInspectorEntry.ClassInterface() {
            @Override
            public boolean match(String className) {
                return JAVARuntime.Vector2.class.getName().equals(className);
            }

            @Override
            public Variable save(String name, Object value) {
                if (value == null) {
                    return null;
                }
                Variable variable = new Variable(name, Variable.Type.Vector2);
                variable.vector2_value = ((JAVARuntime.Vector2) value).vector2.clone();
                return variable;
            }

            @Override
            public Object restore(Variable variable) {
                return variable.vector2_value != null ? new JAVARuntime.Vector2(variable.vector2_value.x, variable.vector2_value.y) : null;
            }
        }));
        classes.add(new ClassInspectorEntry(new ClassInspectorEntry.ClassInterface() {
            @Override
            public boolean match(String className) {
                return JAVARuntime.Texture.class.getName().equals(className);
            }

            /**
             * A texture is stored as its file, and loaded again through the texture manager.
             */
            @Override
            public Variable save(String name, Object value) {
                if (value == null) {
                    return null;
                }
                Variable variable = new Variable(name, Variable.Type.File);
                variable.str_value = ((JAVARuntime.Texture) value).texture.file;
                return variable;
            }

            @Override
            public Object restore(Variable variable) {
                com.obdetix.tinyboxing.Engines.Engine.VOS.Texture.Texture texture = Core.engine.graphicsEngine.textureManager.loadTexture(variable.str_value);
                return texture != null ? texture.toJAVARuntime() : null;
            }
        }));
    }
}

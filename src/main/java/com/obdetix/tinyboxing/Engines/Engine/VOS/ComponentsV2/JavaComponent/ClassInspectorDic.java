package com.obdetix.tinyboxing.Engines.Engine.VOS.ComponentsV2.JavaComponent;

import com.obdetix.tinyboxing.Core.Core;
import com.obdetix.tinyboxing.Engines.Engine.NodeScript.Executors.Variables.Variable;
import com.obdetix.tinyboxing.Engines.Engine.VOS.ComponentsV2.Component;
import com.obdetix.tinyboxing.Engines.Engine.VOS.ObjectOriented.GameObject.GameObject;

import java.util.ArrayList;
import java.util.List;

/**
 * The ClassInspector entries, tried in order; the first that matches a class handles it. They
 * hold the script API value types a script field can hold, and components; a null value is not
 * stored.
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
        classes.add(new ClassInspectorEntry(new ClassInspectorEntry.ClassInterface() {
            /**
             * A component of the script API (JAVARuntime.Component, a wrapper such as
             * JAVARuntime.ModelRenderer) or a script.
             */
            @Override
            public boolean match(String className) {
                Class type = Core.jCompiller.trySearchClass(className);
                try {
                    type = type != null ? type : Class.forName(className);
                } catch (ClassNotFoundException | LinkageError e) {
                    return false;
                }
                return JAVARuntime.Component.class.isAssignableFrom(type);
            }

            /**
             * A component is stored as which object of the world holds it (its GUID) and its place
             * among that object's components.
             */
            @Override
            public Variable save(String name, Object value) {
                if (value == null) {
                    return null;
                }
                JAVARuntime.Component wrapper = (JAVARuntime.Component) value;
                Component component = wrapper.component != null ? wrapper.component : wrapper.javaComponent;
                Variable variable = new Variable(name, Variable.Type.Component);
                variable.str_value = component.gameObject.getGuid().GUID;
                variable.int_value = component.gameObject.getObjectComponents().getComponentsList().indexOf(component);
                return variable;
            }

            /**
             * The component of the loaded scene, as a script sees it: a script, or the component's
             * wrapper. Null when the scene no longer holds it.
             */
            @Override
            public Object restore(Variable variable) {
                Component component = find(Core.worldController.loadedScene.gameObjects, variable);
                if (component instanceof JavaComponent) {
                    return ((JavaComponent) component).getScript();
                }
                return component != null ? component.toJAVARuntime() : null;
            }
        }));
    }

    /**
     * The component that a Component variable names, among these objects and their children.
     */
    private static Component find(List<GameObject> gameObjects, Variable variable) {
        for (GameObject gameObject : gameObjects) {
            List<Component> components = gameObject.getObjectComponents().getComponentsList();
            if (gameObject.getGuid().GUID.equals(variable.str_value)) {
                return variable.int_value >= 0 && variable.int_value < components.size() ? components.get(variable.int_value) : null;
            }
            Component found = find(gameObject.getChildren(), variable);
            if (found != null) {
                return found;
            }
        }
        return null;
    }
}

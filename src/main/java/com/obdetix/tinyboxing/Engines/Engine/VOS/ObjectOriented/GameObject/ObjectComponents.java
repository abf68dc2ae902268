package com.obdetix.tinyboxing.Engines.Engine.VOS.ObjectOriented.GameObject;

import com.google.gson.annotations.Expose;
import com.obdetix.tinyboxing.Engines.Engine.VOS.ComponentsV2.Component;

import java.util.ArrayList;
import java.util.Collections;
import java.util.IdentityHashMap;
import java.util.List;
import java.util.Set;

/**
 * The V2 components of one GameObject.
 */
public class ObjectComponents {

    @Expose
    private List<Component> components = new ArrayList<>();

    /**
     * The components whose start has run (by identity).
     */
    public transient Set<Component> started = Collections.newSetFromMap(new IdentityHashMap<Component, Boolean>());

    public ObjectComponents() {
    }

    public List<Component> getComponentsList() {
        return components;
    }

    /**
     * The first component of that type, or null.
     */
    public Component findComponent(Component.Type type) {
        for (int i = 0; i < components.size(); i++) {
            Component component = components.get(i);
            if (component != null && component.getType() == type) {
                return component;
            }
        }
        return null;
    }
}

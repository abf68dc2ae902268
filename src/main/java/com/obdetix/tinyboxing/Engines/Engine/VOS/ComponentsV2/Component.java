package com.obdetix.tinyboxing.Engines.Engine.VOS.ComponentsV2;

import android.content.Context;

import com.google.gson.JsonElement;
import com.google.gson.annotations.Expose;
import com.obdetix.tinyboxing.Core.Core;
import com.obdetix.tinyboxing.Engines.Engine.Engine;
import com.obdetix.tinyboxing.Engines.Engine.VOS.ObjectOriented.GameObject.GameObject;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The base of every V2 component of a GameObject. The serialized name is saved with the
 * component's @Expose fields, so that loading can build the right class.
 */
public abstract class Component {
    public enum Type {
        ModelRenderer, SkinnedModelRenderer, SkinJoint, Camera, Light, HPOP, Collider, JavaComponent,
        UIImage, UIRect, UIController, UIAnchor, UIAspectRatio, UIEventListener, UIJoystick,
        UIProgressBar, UIText, SoundPlayer, VehicleWheel, AnimationPlayer
    }

    @Expose
    public String serializedName;
    @Expose
    public boolean enabled = true;

    public transient GameObject gameObject;

    public Component(String serializedName) {
        this.serializedName = serializedName;
    }

    public void start(GameObject gameObject, Engine engine, Context context, boolean playing) {
    }

    public void update(GameObject gameObject, Engine engine, Context context, boolean playing) {
    }

    public void disabledUpdate(GameObject gameObject, Engine engine, Context context, boolean playing) {
    }

    public Component clone(Engine engine, Context context) {
        return null;
    }

    public void turnGarbage(Engine engine, Context context) {
        gameObject = null;
    }

    public String getTittle() {
        return serializedName;
    }

    public abstract Type getType();

    public void reload() {
    }

    public JsonElement serialize(Context context) {
        return Core.classExporter.getBuilder().toJsonTree(this);
    }

    /**
     * Returns the JSON object of a network message, or null when it is not valid JSON.
     */
    public JSONObject networkDeserialize(String serialized) {
        try {
            return new JSONObject(serialized);
        } catch (JSONException e) {
            return null;
        }
    }

    public JAVARuntime.Component toJAVARuntime() {
        return null;
    }
}

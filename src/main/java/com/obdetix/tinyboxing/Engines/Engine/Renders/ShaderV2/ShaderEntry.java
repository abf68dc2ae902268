/*
 * Describes one shader parameter: its type, code name, display name and a default value matching
 * that type. The short constructors pick the type from the default supplied, so a Float entry
 * carries defaultFloat, a Color entry defaultColor, and so on. The full constructor takes every
 * field. clone copies the fields into a new entry.
 */
package com.obdetix.tinyboxing.Engines.Engine.Renders.ShaderV2;

import com.obdetix.tinyboxing.Engines.Engine.VOS.Color.ColorINT;
import com.obdetix.tinyboxing.Engines.Engine.VOS.Vector.Vector2;

public class ShaderEntry
{
    public Type type;

    public String codeName;
    public String name;

    public String defaultTexture = null;
    public ColorINT defaultColor = null;
    public Vector2 defaultVector2 = null;
    public float defaultFloat = 0;

    public enum Type {
        Texture, Color, Vector2, Notetext, Float
    }
    public ShaderEntry(Type type, String codeName, String name) {
        this.type = type;
        this.codeName = codeName;
        this.name = name;
    }

    /**
     * Sets every field as given; nothing checks that the default matches the type.
     */
    public ShaderEntry(Type type, String codeName, String name, String defaultTexture, ColorINT defaultColor, Vector2 defaultVector2, float defaultFloat) {
        this.type = type;
        this.codeName = codeName;
        this.name = name;
        this.defaultTexture = defaultTexture;
        this.defaultColor = defaultColor;
        this.defaultVector2 = defaultVector2;
        this.defaultFloat = defaultFloat;
    }

    /**
     * Notetext entries carry no default value.
     */
    public ShaderEntry(String codeName, String name) {
        this.codeName = codeName;
        this.type = Type.Notetext;
        this.name = name;
    }
    public ShaderEntry(String codeName, String name, float defaultFloat) {
        this.codeName = codeName;
        this.name = name;
        this.defaultFloat = defaultFloat;
        this.type = Type.Float;
    }
    public ShaderEntry(String codeName, String name, ColorINT defaultColor) {
        this.codeName = codeName;
        this.name = name;
        this.defaultColor = defaultColor;
        this.type = Type.Color;
    }
    public ShaderEntry(String codeName, String name, Vector2 defaultVector2) {
        this.codeName = codeName;
        this.name = name;
        this.defaultVector2 = defaultVector2;
        this.type = Type.Vector2;
    }
    public ShaderEntry(String codeName, String name, String defaultTexture) {
        this.codeName = codeName;
        this.name = name;
        this.defaultTexture = defaultTexture;
        this.type = Type.Texture;
    }

    /**
     * Always false, and setSendOnShadowMap below stores nothing, so no entry reports shadow-map
     * use.
     */
    public boolean isSendOnShadowMap() {
        return false;
    }
    public ShaderEntry setSendOnShadowMap(boolean sendOnShadowMap) {
        return this;
    }
    /**
     * Shallow copy: the new entry shares the same ColorINT and Vector2 objects, so changing one
     * entry's default color or vector also changes the clone's.
     */
    @Override
    public ShaderEntry clone() {
        return new ShaderEntry(type,codeName,name,defaultTexture,defaultColor,defaultVector2,defaultFloat);
    }
}

/*
 * Stores a material's value for one shader parameter, mirroring ShaderEntry's types: a texture
 * file name, color, 2D vector or float, chosen by constructor. The @Expose fields are what Gson
 * writes when it is set to require that annotation. The texture object, loadedTexture and
 * forcedTexConfig are transient, so they are runtime state that must be rebuilt after loading.
 * setShaderEntry links the parameter back to its ShaderEntry and returns this for chaining.
 */
package com.obdetix.tinyboxing.Engines.Engine.Renders.ShaderV2;

import com.google.gson.annotations.Expose;
import com.obdetix.tinyboxing.Engines.Engine.VOS.Color.ColorINT;
import com.obdetix.tinyboxing.Engines.Engine.VOS.Texture.TexConfig;
import com.obdetix.tinyboxing.Engines.Engine.VOS.Texture.Texture;
import com.obdetix.tinyboxing.Engines.Engine.VOS.Vector.Vector2;

import java.io.Serializable;

public class ShaderEntryMaterial implements Serializable
{
    @Expose
    public String codeName;
    @Expose
    public String tittle;
    @Expose
    public ShaderEntry.Type type;

    @Expose
    public String textureFile;
    @Expose
    public ColorINT color;
    @Expose
    public Vector2 vector2;
    @Expose
    public float floatValue;

    /**
     * Runtime texture set through setTexture; because it is transient, it is lost on serialization
     * and must be set again.
     */
    private transient Texture texture;

    /**
     * Internal value
     */
    public transient String loadedTexture = null;

    public transient TexConfig forcedTexConfig = null;

    /**
     * Resets loadedTexture to null only when a non-empty textureFile exists; otherwise it returns
     * and leaves loadedTexture untouched.
     */
    public void reloadIfCan() {
        if (textureFile == null || textureFile.isEmpty())
            return;
        loadedTexture = null;
    }

    public ShaderEntryMaterial(String codeName, String tittle) {
        this.codeName = codeName;
        this.tittle = tittle;
        this.type = ShaderEntry.Type.Notetext;
    }
    public ShaderEntryMaterial(String codeName, String tittle, float floatValue) {
        this.codeName = codeName;
        this.tittle = tittle;
        this.floatValue = floatValue;
        this.type = ShaderEntry.Type.Float;
    }
    public ShaderEntryMaterial(String codeName, String tittle, ColorINT color) {
        this.codeName = codeName;
        this.tittle = tittle;
        this.color = color;
        this.type = ShaderEntry.Type.Color;
    }
    public ShaderEntryMaterial(String codeName, String tittle, Vector2 vector2) {
        this.codeName = codeName;
        this.tittle = tittle;
        this.vector2 = vector2;
        this.type = ShaderEntry.Type.Vector2;
    }
    public ShaderEntryMaterial(String codeName, String tittle, String textureFile) {
        this.codeName = codeName;
        this.tittle = tittle;
        this.textureFile = textureFile;
        this.type = ShaderEntry.Type.Texture;
        this.forcedTexConfig = null;
    }
    /**
     * Texture form with a TexConfig that is kept only in memory, since forcedTexConfig is
     * transient.
     */
    public ShaderEntryMaterial(String codeName, String tittle, String textureFile, TexConfig forcedTexConfig) {
        this.codeName = codeName;
        this.tittle = tittle;
        this.forcedTexConfig = forcedTexConfig;
        this.textureFile = textureFile;
        this.type = ShaderEntry.Type.Texture;
    }

    public void destroyCache() {
    }

    public Texture getTexture() {
        return texture;
    }

    public void setTextureFile(String textureFile) {
        this.textureFile = textureFile;
    }
    public void setTexture(Texture texture) {
        this.texture = texture;
    }

    /**
     * A null color yields a fresh default ColorINT that is not stored, so each call returns a new
     * object and edits to it are lost.
     */
    public ColorINT getColor() {
        if (color == null)
            return new ColorINT();
        return color;
    }
    public void setColor(ColorINT color) {
        this.color = color;
    }

    public Vector2 getVector2() {
        return vector2;
    }
    public void setVector2(Vector2 vector2) {
        this.vector2 = vector2;
    }

    public float getFloatValue() {
        return floatValue;
    }
    public void setFloatValue(float floatValue) {
        this.floatValue = floatValue;
    }

    public ShaderEntry shaderEntry;
    public ShaderEntryMaterial setShaderEntry(ShaderEntry shaderEntry) {
        this.shaderEntry = shaderEntry;
        return this;
    }
}

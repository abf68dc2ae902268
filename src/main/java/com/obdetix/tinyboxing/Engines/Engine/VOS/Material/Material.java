/*
 * Holds one material's shader parameters (colors, textures, two-component vectors, floats), each
 * matched to a shader uniform by its code name, and keeps that set in step with the entries the
 * resolved ShaderV3 declares. Each frame, preRender copies legacy values into the entries, loads
 * changed textures, updates bake data, and rebuilds the set of vertex objects from the renderers
 * linked through addLink. At draw time setAttributes uploads the values as GL uniforms, and a
 * per-entry cache skips uploads whose value has not changed. Fields marked @Expose carry the saved
 * state, while transient fields are rebuilt at runtime. The static dictionary and constructors
 * lists expose getters, setters and a constructor to NodeScript.
 */
package com.obdetix.tinyboxing.Engines.Engine.VOS.Material;

import android.opengl.GLES20;
import android.opengl.GLU;

import com.google.gson.annotations.Expose;
import com.obdetix.tinyboxing.Core.Core;
import com.obdetix.tinyboxing.Engines.Engine.Engine;
import com.obdetix.tinyboxing.Engines.Engine.NodeScript.Executors.Variables.Variable;
import com.obdetix.tinyboxing.Engines.Engine.NodeScript.JavaCommunication.Core.CD;
import com.obdetix.tinyboxing.Engines.Engine.NodeScript.JavaCommunication.Core.Caller;
import com.obdetix.tinyboxing.Engines.Engine.NodeScript.JavaCommunication.Core.CallerInterface;
import com.obdetix.tinyboxing.Engines.Engine.NodeScript.JavaCommunication.Core.CallerPL;
import com.obdetix.tinyboxing.Engines.Engine.Renders.RenderPass.EntryCache;
import com.obdetix.tinyboxing.Engines.Engine.Renders.RenderPass.MaterialEntriesCache;
import com.obdetix.tinyboxing.Engines.Engine.Renders.ShaderV2.ShaderEntry;
import com.obdetix.tinyboxing.Engines.Engine.Renders.ShaderV2.ShaderEntryMaterial;
import com.obdetix.tinyboxing.Engines.Engine.Renders.ShaderV2.ShaderV2;
import com.obdetix.tinyboxing.Engines.Engine.Renders.ShaderV3.ShaderV3;
import com.obdetix.tinyboxing.Engines.Engine.VOS.Color.ColorINT;
import com.obdetix.tinyboxing.Engines.Engine.VOS.Color.ColorUtils;
import com.obdetix.tinyboxing.Engines.Engine.VOS.ComponentsV2.Mesh.ModelRenderer;
import com.obdetix.tinyboxing.Engines.Engine.VOS.ComponentsV2.Mesh.Primitives.Vertex;
import com.obdetix.tinyboxing.Engines.Engine.VOS.ComponentsV2.Mesh.SkinnedModelRenderer;
import com.obdetix.tinyboxing.Engines.Engine.VOS.Texture.TexConfig;
import com.obdetix.tinyboxing.Engines.Engine.VOS.Texture.Texture;
import com.obdetix.tinyboxing.Engines.Engine.VOS.Vector.Vector2;
import com.obdetix.tinyboxing.Engines.Engine.VOS.Vector.Vector3.VectorUtils;
import com.obdetix.tinyboxing.Engines.Graphics.GraphicsEngine;
import com.obdetix.tinyboxing.Engines.Graphics.VOS.GLES202;
import com.obdetix.tinyboxing.Engines.Graphics.VOS.ShaderManager;
import com.obdetix.tinyboxing.Engines.Utils.Interator;
import com.obdetix.tinyboxing.Engines.Utils.ListInterator;
import com.obdetix.tinyboxing.Utils.FileGUID;
import com.obdetix.tinyboxing.Utils.ListTryGet;
import com.obdetix.tinyboxing.Utils.StringFunctions.StringUtils;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

/**
 * Implements Serializable, so its transient fields (renderer links, shader, baker, file name) are
 * left out of Java serialization and must be rebuilt after loading.
 */
public class Material implements Serializable {

    /**
     * Legacy color list. upgrade copies its first element into the first Color entry and then sets
     * the list to null, so the migration runs once.
     */
    @Expose
    @Deprecated
    private List<ColorINT> colors = new LinkedList<>();
    /**
     * Legacy texture list. upgrade copies its first file name into the first Texture entry and
     * then sets the list to null.
     */
    @Expose
    @Deprecated
    private List<String> texturesFiles = new LinkedList<>();
    /**
     * Legacy tiling list. upgrade copies its first vector into the first Vector2 entry and then
     * sets the list to null.
     */
    @Expose
    @Deprecated
    private List<Vector2> tilling = new LinkedList<>();

    /**
     * Name used to look up the ShaderV3. When a shader is found, findShader overwrites it with the
     * name that shader reports.
     */
    @Expose
    public String shaderName ="Standard/Specular";

    /**
     * Active parameters, each matched to a shader entry by codeName. reloadEntries adds, restores
     * and retires items so that this list mirrors the resolved shader.
     */
    @Expose
    public List<ShaderEntryMaterial> shadeEntries = new ArrayList<>();

    /**
     * Parameters whose codeName the current shader does not declare. They are kept here, values
     * intact, so switching back to a shader that declares them restores the earlier settings.
     */
    @Expose
    public  List<ShaderEntryMaterial> unusedShadeEntries = new ArrayList<>();

    /**
     * Created lazily by updateBakeData and cleared whenever baking conditions fail or the material
     * is destroyed.
     */
    public transient MaterialBaker materialBaker;
    /**
     * Name the cached shader was resolved for. getShader compares it with shaderName to notice
     * that the shader was changed.
     */
    public transient String loadedShaderName;

    @Expose
    public FileGUID fg;

    /**
     * Starts as a random "New material" name. preRender skips baking for names that start with
     * "@".
     */
    public transient String file = "";

    public transient boolean isOnController;
    public transient boolean saveable = false;

    /**
     * Cached shader. null makes the next getShader or reloadEntries resolve it again and reconcile
     * the entries.
     */
    private transient ShaderV3 shader = null;

    /**
     * Both maps are used as sets: each key maps to itself. get returning null is how addLink and
     * removeLink test membership.
     */
    private transient HashMap<ModelRenderer,ModelRenderer> modelRenderesLink = new HashMap<>();
    private transient HashMap<SkinnedModelRenderer,SkinnedModelRenderer> skinnedmodelRenderesLink = new HashMap<>();

    /**
     * Distinct vertex objects of the linked renderers that allow rendering, rebuilt from scratch
     * in every preRender.
     */
    private HashMap<Vertex,Vertex> vertexes = new HashMap<>();

    /**
     * Scripting wrapper, created on the first toJAVARuntime call and reused afterwards.
     */
    JAVARuntime.Material run;

    public Material (){
        file = "New material "+ StringUtils.randomUUID();
    }

    /**
     * Per-frame order: migrate legacy values, load textures, bake, then collect vertexes. Legacy
     * migration runs only when entries exist, because the values are copied into existing entries.
     */
    public void preRender(Engine engine){
        if(!getShadeEntries().isEmpty()) upgrade();
        makeScheduledChanges(engine);
        // Bake data is updated only once engine.frameCount has reached 24, and only for materials
        // whose file name does not start with "@".
        if(engine.frameCount >= 24){
            if(file != null && !file.startsWith("@")) updateBakeData();
        }
        refreshVertexesMap();
    }
    /**
     * Bakes only when a shader is resolved, its color pass has requests that are not ordered by Z,
     * and at least one plain ModelRenderer is linked; every other case clears the baker. Skinned
     * renderers are not consulted.
     */
    public void updateBakeData(){
        if(materialBaker == null) materialBaker = new MaterialBaker();
        if(shader != null){
            if(shader.getColorPass() != null && shader.getColorPass().getRequests() != null && shader.getColorPass().getRequests().orderByZ == false){
                if(getModelRenderesLink().isEmpty() == false) materialBaker.update(this);
                else materialBaker.clear();
            }
            else materialBaker.clear();
        }
        else {
            materialBaker.clear();
        }
    }



    public void refreshVertexesMap(){
        // Cleared first, so renderers unlinked or disabled since the last frame drop out of the
        // set.
        vertexes.clear();
        for(Map.Entry<ModelRenderer, ModelRenderer> map:getModelRenderesLink().entrySet()){
            ModelRenderer renderer = map.getKey();
            if(renderer != null && renderer.allowRender){
                Vertex vertex = renderer.getVertex();
                if(vertex != null){
                    while (vertex.blockRender.get() == true) {
                    }
                    // Several renderers can share one Vertex. The containsKey guard keeps a single
                    // entry per vertex object.
                    if(vertexes.containsKey(vertex) == false) vertexes.put(vertex, vertex);
                }
            }
        }
        // The same collection pass for skinned renderers, merged into the same vertexes map.
        for(Map.Entry<SkinnedModelRenderer, SkinnedModelRenderer> map:getSkinnedmodelRenderesLink().entrySet()){
            SkinnedModelRenderer renderer = map.getKey();
            if(renderer != null && renderer.allowRender){
                Vertex vertex = renderer.getVertex();
                if(vertex != null){
                    while (vertex.blockRender.get() == true) {
                    }
                    if(vertexes.containsKey(vertex) == false) vertexes.put(vertex, vertex);
                }
            }
        }
    }

    /**
     * Only the bake data is released. Links, entries and textures stay as they are.
     */
    public void onDestroy(){
        if(materialBaker != null){
            materialBaker.clear();
        }
    }

    /**
     * For each legacy list, only element 0 is copied, and only into the first entry of the
     * matching type. The list is then cleared and nulled even when no such entry exists, in which
     * case the value is dropped. A null first color is skipped, but the list is still cleared.
     */
    private void upgrade(){
        if(colors != null && colors.size() > 0){
            for(ShaderEntryMaterial shadeEntry:getShadeEntries()){
                if(shadeEntry.type == ShaderEntry.Type.Color){
                    if(colors.get(0) != null)  shadeEntry.setColor(colors.get(0));
                    break;
                }
            }
            colors.clear();
            colors = null;
        }

        if(texturesFiles != null && texturesFiles.size() > 0){
            for(ShaderEntryMaterial shadeEntry:getShadeEntries()){
                if(shadeEntry.type == ShaderEntry.Type.Texture){
                    shadeEntry.setTextureFile(texturesFiles.get(0));
                    break;
                }
            }
            texturesFiles.clear();
            texturesFiles = null;
        }

        if(tilling != null && tilling.size() > 0){
            for(ShaderEntryMaterial shadeEntry:getShadeEntries()){
                if(shadeEntry.type == ShaderEntry.Type.Vector2){
                    shadeEntry.setVector2(tilling.get(0));
                    break;
                }
            }
            tilling.clear();
            tilling = null;
        }

    }


    /**
     * Runs the texture check for every non-null Texture entry. Color, vector and float entries
     * need no loading.
     */
    public void makeScheduledChanges(Engine engine){
        for(ShaderEntryMaterial shadeEntry:getShadeEntries()){
            if(shadeEntry != null && shadeEntry.type == ShaderEntry.Type.Texture){
                scheduledChangesTextureEntry(engine.graphicsEngine,shadeEntry);
            }
        }
    }

    /**
     * Registers an existing texture with the texture manager if it is not yet on the controller,
     * and loads a texture when the entry's file differs from loadedTexture, which remembers the
     * file last loaded. Example: textureFile "a.png" with loadedTexture "b.png" loads a.png and
     * records "a.png", so the next frame sees the two equal and loads nothing. A null textureFile
     * clears the texture.
     */
    public void scheduledChangesTextureEntry(GraphicsEngine graphicsEngine,ShaderEntryMaterial shadeEntry){
        if (shadeEntry == null || graphicsEngine == null) return;
        if (shadeEntry.textureFile != null) {
            if (shadeEntry.getTexture() != null && shadeEntry.getTexture().isOnController == false) {
                graphicsEngine.textureManager.addTexture(shadeEntry.getTexture());
            }

            if (shadeEntry.loadedTexture != null) {
                if (shadeEntry.textureFile.equals(shadeEntry.loadedTexture) == false) {
                    shadeEntry.setTexture(graphicsEngine.textureManager.loadTexture(shadeEntry.textureFile));
                    // A forced configuration stored on the entry is copied onto each newly loaded
                    // texture, so it survives a file change.
                    if (shadeEntry.forcedTexConfig != null && shadeEntry.getTexture() != null) {
                        shadeEntry.getTexture().forcedTexConfig = shadeEntry.forcedTexConfig;
                    }
                    shadeEntry.loadedTexture = shadeEntry.textureFile;
                }
            } else {
                // No file loaded yet, so this first load happens unconditionally.
                shadeEntry.setTexture(graphicsEngine.textureManager.loadTexture(shadeEntry.textureFile));
                if (shadeEntry.forcedTexConfig != null && shadeEntry.getTexture() != null) {
                    shadeEntry.getTexture().forcedTexConfig = shadeEntry.forcedTexConfig;
                }
                shadeEntry.loadedTexture = shadeEntry.textureFile;
            }
        } else shadeEntry.setTexture(null);
    }

    /**
     * Returns the shader for shaderName, resolving it and reconciling the entries whenever the
     * name changed or the cache was cleared.
     */
    public ShaderV3 getShader(ShaderManager shaderManager){
        // On a name change it records the name, resolves and reconciles, then drops the shader.
        // The block below then resolves and reconciles again before returning.
        if(loadedShaderName == null || !loadedShaderName.equals(shaderName)){
            loadedShaderName = shaderName;
            findShader(shaderManager);
            reloadEntries();
            shader = null;
        }
        if(shader == null) {
            findShader(shaderManager);
            reloadEntries();
        }
        return shader;
    }

    /**
     * A null lookup leaves shaderName alone. A hit copies the shader's own name into both fields,
     * so getShader sees no mismatch on the next call.
     */
    private void findShader(ShaderManager shaderManager){
        shader = shaderManager.getShaderV3(shaderName);
        if(shader != null)loadedShaderName = shaderName = shader.getName();
    }

    //just clear all list, texture won't be delete
    private void deletEntries(){
        getShadeEntries().clear();
    }

    /**
     * Three phases: link each shader entry to an active parameter with the same codeName;
     * otherwise restore it from the unused list or create it from the shader defaults; finally
     * move active parameters the shader no longer declares into the unused list. If no shader is
     * cached, it falls back to the global engine's shader manager.
     */
    public void reloadEntries(){
        if(shader == null){
            try {
                shader = Core.engine.graphicsEngine.shaderManager.getShaderV3(shaderName);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        // Without a shader there is nothing to reconcile against, so the entry lists are left
        // untouched.
        if(shader == null) return;

        //iterate all shader entries
        for(ShaderEntry entry:shader.getEntries()){
            boolean found = false;
            if(entry == null) continue;

            // Exceptions while matching are swallowed. found then stays false, and the entry is
            // looked up in the unused list or created.
            try {
                for(ShaderEntryMaterial shadeEntry:getShadeEntries()){
                    if(shadeEntry == null) continue;
                    //we founded the correspondent entry
                    if(entry.codeName.equals(shadeEntry.codeName)){
                        found = true;
                        // A matched parameter takes its display title from the shader entry and
                        // drops its cache, so its value is treated as new.
                        shadeEntry.tittle = entry.name;
                        shadeEntry.destroyCache();

                        shadeEntry.shaderEntry = entry;
                        break;
                    }
                }
            }catch (Exception e){}

            if(found == false) {
                //let's search in unused list
                if(unusedShadeEntries == null) unusedShadeEntries = new ArrayList<>();

                // A restored parameter keeps its earlier values. Removing it while the loop is
                // iterating is safe only because the loop breaks right after.
                for (ShaderEntryMaterial shadeEntry : unusedShadeEntries) {
                    if(shadeEntry == null) continue;
                    if (entry.codeName.equals(shadeEntry.codeName)) {
                        shadeEntry.tittle = entry.name;
                        found = true;
                        shadeEntry.destroyCache();
                        shadeEntry.shaderEntry = entry;
                        shadeEntries.add(shadeEntry);
                        unusedShadeEntries.remove(shadeEntry);
                        break;
                    }
                }

                //if we don't found it, let's create it
                if(found == false){
                    // New parameters start from the shader defaults. Color and Vector2 defaults
                    // are passed as clones, the texture default and the float are passed as they
                    // are, and Notetext carries no value.
                    if(entry.type == ShaderEntry.Type.Color){
                        getShadeEntries().add(new ShaderEntryMaterial(entry.codeName,entry.name,entry.defaultColor.clone()).setShaderEntry(entry));
                    }
                    else if(entry.type == ShaderEntry.Type.Texture){
                        getShadeEntries().add(new ShaderEntryMaterial(entry.codeName,entry.name,entry.defaultTexture).setShaderEntry(entry));
                    }
                    else if(entry.type == ShaderEntry.Type.Vector2){
                        getShadeEntries().add(new ShaderEntryMaterial(entry.codeName,entry.name,entry.defaultVector2.clone()).setShaderEntry(entry));
                    }
                    else if(entry.type == ShaderEntry.Type.Float){
                        getShadeEntries().add(new ShaderEntryMaterial(entry.codeName,entry.name,entry.defaultFloat).setShaderEntry(entry));
                    }
                    else if(entry.type == ShaderEntry.Type.Notetext){
                        getShadeEntries().add(new ShaderEntryMaterial(entry.codeName, entry.name).setShaderEntry(entry));
                    }
                    else Core.console.LogError("CREATING ShaderEntryMaterial LIST IN Material.reloadEntries() error: entry.type NOT FOUND ("+entry.type+")");
                }
            }
        }

        // Stale entries are collected first and removed after the traversal, so the list is not
        // changed while it is being iterated.
        List<ShaderEntryMaterial> staleEntries = new LinkedList<>();

        // A parameter is stale when no entry of the resolved shader has its codeName. The onNull
        // body is empty, so nothing is recorded for null slots.
        new ListInterator().interate(shadeEntries, new Interator() {
            @Override
            public void onObject(Object obj, int i) {
                ShaderEntryMaterial shadeEntry = (ShaderEntryMaterial) obj;
                boolean found = false;
                for(ShaderEntry entry:shader.getEntries()){
                    if(shadeEntry.codeName.equals(entry.codeName)) {
                        found = true;
                        break;
                    }
                }
                if(!found) staleEntries.add(shadeEntry);
            }

            @Override
            public void onNull(int i) {

            }
        });

        // Guarded again because the unused list may still be null when the first phase found every
        // entry without consulting it.
        if(unusedShadeEntries == null) unusedShadeEntries = new ArrayList<>();

        unusedShadeEntries.addAll(staleEntries);
        shadeEntries.removeAll(staleEntries);

        staleEntries.clear();
    }

    /**
     * Clearing the shader first makes reloadEntries resolve it again through the global engine's
     * shader manager before reconciling.
     */
    public void forceReloadEntries(){
        shader = null;
        reloadEntries();
    }

    /**
     * Lazy creation covers data loaded without this field, so callers never get null.
     */
    public List<ShaderEntryMaterial> getShadeEntries(){
        if(shadeEntries == null) shadeEntries = new ArrayList<>();
        return shadeEntries;
    }

    /**
     * For each entry of this render pass, finds the parameter with the same codeName and uploads
     * it according to its type. It returns the next free texture unit, so passes can be chained.
     * Example: starting at unit 2 with two texture entries uses units 2 and 3 and returns 4.
     */
    public int setAttributes(GraphicsEngine graphicsEngine,int textureUnit,ShaderV2 shaderPass,int mProgram,MaterialEntriesCache matCache){
        for(ShaderEntry entry:shaderPass.getEntries()){
            for(ShaderEntryMaterial shadeEntry:getShadeEntries()){
                if(entry.codeName.equals(shadeEntry.codeName)){
                    // The cache for this code name stores the last values sent, so unchanged
                    // colors, vectors and floats skip the GL upload.
                    EntryCache cache = matCache.getEntry(entry.codeName);

                    if(entry.type == shadeEntry.type){
                        //texture
                        if(shadeEntry.type == ShaderEntry.Type.Texture){
                            // The sampler uniform is pointed at this unit even when the texture is
                            // missing, and the unit is used up either way.
                            int attributeLocation = GLES202.glGetUniformLocation(mProgram, shadeEntry.codeName);
                            GLES202.glUniform1i(attributeLocation, textureUnit);
                            if(shadeEntry.getTexture() != null && shadeEntry.getTexture().loadedInOpenGL){
                                GLES202.glActiveTexture(GLES20.GL_TEXTURE0 + textureUnit);
                                GLES202.glBindTexture(GLES20.GL_TEXTURE_2D, shadeEntry.getTexture().ID);
                            }
                            else {
                                // For a missing or not-yet-loaded texture, a reload is attempted
                                // and the manager's pinkTexture is bound in its place, so the
                                // sampler still has a texture.
                                shadeEntry.reloadIfCan();
                                //not loaded
                                GLES202.glActiveTexture(GLES20.GL_TEXTURE0 + textureUnit);
                                GLES202.glBindTexture(GLES20.GL_TEXTURE_2D, graphicsEngine.textureManager.pinkTexture.ID);
                            }
                            textureUnit++;
                        }
                        //color
                        else if(shadeEntry.type == ShaderEntry.Type.Color){
                            // Colors are compared by their packed intColor. A null color uploads
                            // opaque white and records -9999999 in the cache, so white is not sent
                            // again on every draw.
                            int colorChange = 0;
                            if(shadeEntry.getColor() != null){
                                if(cache.lastSentColor != shadeEntry.getColor().intColor) colorChange = 1;

                                if(colorChange == 1){
                                    int attributeLocation = GLES202.glGetUniformLocation(mProgram, shadeEntry.codeName);
                                    GLES202.glUniform4f(attributeLocation , shadeEntry.getColor().getFRed(), shadeEntry.getColor().getFGreen(),shadeEntry.getColor().getFBlue(),shadeEntry.getColor().getFAlpha());
                                    cache.lastSentColor = shadeEntry.getColor().intColor;
                                }
                            }
                            else{
                                if(cache.lastSentColor != -9999999) colorChange = 1;

                                if(colorChange == 1){
                                    int attributeLocation = GLES202.glGetUniformLocation(mProgram, shadeEntry.codeName);
                                    GLES202.glUniform4f(attributeLocation , 1, 1,1,1);
                                    cache.lastSentColor = -9999999;
                                }
                            }

                        }
                        //vector 2
                        else if(shadeEntry.type == ShaderEntry.Type.Vector2){
                            int vectorChange = 0;
                            // Compared with VectorUtils.equals against the last sent vector. A
                            // null vector uploads (1,1), and the cache keeps a clone, so later
                            // edits to the entry's vector differ from it.
                            if(!VectorUtils.equals(cache.lastSentVector2,shadeEntry.getVector2())) vectorChange = 1;

                            if(vectorChange == 1){
                                int attributeLocation = GLES202.glGetUniformLocation(mProgram, shadeEntry.codeName);
                                if(shadeEntry.getVector2() != null)GLES202.glUniform2f(attributeLocation , shadeEntry.getVector2().x,shadeEntry.getVector2().y);
                                else GLES202.glUniform2f(attributeLocation , 1,1);
                                cache.lastSentVector2 = shadeEntry.getVector2() != null ? shadeEntry.getVector2().clone() : null;
                            }
                        }
                        //float
                        else if(shadeEntry.type == ShaderEntry.Type.Float){
                            int floatChange = 0;
                            // sentAnyFloat forces the first upload, even when the value equals the
                            // cache's initial lastSentFloat.
                            if(cache.lastSentFloat != shadeEntry.getFloatValue() || !cache.sentAnyFloat) floatChange = 1;

                            if(floatChange == 1){
                                int attributeLocation = GLES202.glGetUniformLocation(mProgram, shadeEntry.codeName);
                                GLES202.glUniform1f(attributeLocation, shadeEntry.getFloatValue());
                                cache.lastSentFloat = shadeEntry.getFloatValue();
                                cache.sentAnyFloat = true;
                            }
                        }
                    }
                    else{
                        // A name match with a mismatched type is only logged. The break then stops
                        // the search at this first parameter with the code name.
                        Core.console.LogError("Material shader entry invalid, name ("+entry.codeName+") equal, but type ("+entry.type+","+shadeEntry.type+") mismatch");
                    }
                    break;
                }
            }
        }
        return textureUnit;
    }

    /**
     * Dropping the cached shader after loading makes the next getShader resolve it and reconcile
     * the entries.
     */
    public void onLoaded() {
        shader = null;
    }

    /**
     * Reads glGetError. A pending error is logged with its GLU text and returns false, otherwise
     * it returns true.
     */
    private static boolean CheckShader(String pre, String shaderCode) {
        int errorCheckValue = GLES20.glGetError();
        if (errorCheckValue != GLES20.GL_NO_ERROR) {
            Core.console.LogError("Could not create shaders " + pre + " " + GLU.gluErrorString(errorCheckValue));
            return false;
        } else {
            Core.console.LogError("Success " + pre);
        }
        return true;
    }

    /**
     * Returns the GLU text of a pending GL error, or an empty string when no error is pending.
     */
    private static String getShaderOutput(){
        int errorCheckValue = GLES20.glGetError();
        String output = "";
        if (errorCheckValue != GLES20.GL_NO_ERROR) {
            output+=GLU.gluErrorString(errorCheckValue);
        }
        return output;
    }

    /**
     * Returns "NOLOG" when the program's info log length is zero, so callers can tell an empty log
     * from a real one.
     */
    public static  String getProgramInfoLog(int program) {
        int[] logLength = new int[1];
        GLES20.glGetProgramiv(program, GLES20.GL_INFO_LOG_LENGTH, logLength, 0);
        if(logLength[0] == 0) return "NOLOG";
        return GLES20.glGetProgramInfoLog(program);
    }

    /**
     * Returns the shader's info log text as GL reports it.
     */
    public static  String getShaderInfoLog(int shader) {
        int[] logLength = new int[1];
        GLES20.glGetShaderiv(shader, GLES20.GL_INFO_LOG_LENGTH, logLength, 0);
        return GLES20.glGetShaderInfoLog(shader);
    }

    /**
     * Adds the renderer only if it is absent, so linking the same renderer twice keeps a single
     * entry.
     */
    public void addLink(ModelRenderer modelRenderer) {
        ModelRenderer mod = getModelRenderesLink().get(modelRenderer);
        boolean has = true;
        if(mod == null) has = false;
        if(!has) getModelRenderesLink().put(modelRenderer, modelRenderer);
    }

    /**
     * Removes the renderer only when it is present. An unknown renderer is ignored.
     */
    public void removeLink(ModelRenderer modelRenderer) {
        ModelRenderer mod = getModelRenderesLink().get(modelRenderer);
        if(mod != null) getModelRenderesLink().remove(modelRenderer);
    }

    /**
     * Same set semantics as the ModelRenderer overload, applied to the skinned map.
     */
    public void addLink(SkinnedModelRenderer modelRenderer) {
        SkinnedModelRenderer mod = getSkinnedmodelRenderesLink().get(modelRenderer);
        boolean has = true;
        if(mod == null) has = false;
        if(!has) getSkinnedmodelRenderesLink().put(modelRenderer, modelRenderer);
    }

    public void removeLink(SkinnedModelRenderer modelRenderer) {
        SkinnedModelRenderer mod = getSkinnedmodelRenderesLink().get(modelRenderer);
        if(mod != null) getSkinnedmodelRenderesLink().remove(modelRenderer);
    }

    /**
     * Returns the live map, not a copy, so changes through it affect baking and the next vertex
     * collection.
     */
    public HashMap<ModelRenderer, ModelRenderer> getModelRenderesLink() {
        return modelRenderesLink;
    }

    public HashMap<SkinnedModelRenderer, SkinnedModelRenderer> getSkinnedmodelRenderesLink() {
        return skinnedmodelRenderesLink;
    }

    public HashMap<Vertex,Vertex> getVertexes(){
        return vertexes;
    }

    //useful functions

    public ColorINT findColor(String entry){
        ColorINT result = null;
        for(ShaderEntryMaterial shadeEntry:getShadeEntries()){
            if(shadeEntry.tittle.equals(entry)){
                result = shadeEntry.color;
                break;
            }
        }
        return result;
    }

    /**
     * Unlike findColor, it applies the color to every parameter with that title, not only the
     * first.
     */
    public void setColor(String entry,ColorINT color){
        for(ShaderEntryMaterial shadeEntry:getShadeEntries()){
            if(shadeEntry.tittle.equals(entry)){
                shadeEntry.setColor(color);
            }
        }
    }

    /**
     * Returns the entry's own Vector2 reference, or null when no title matches.
     */
    public Vector2 findVector2(String entry){
        Vector2 result = null;
        for(ShaderEntryMaterial shadeEntry:getShadeEntries()){
            if(shadeEntry.tittle.equals(entry)){
                result = shadeEntry.vector2;
                break;
            }
        }
        return result;
    }

    public void setVector2(String entry,Vector2 vector2){
        for(ShaderEntryMaterial shadeEntry:getShadeEntries()){
            if(shadeEntry.tittle.equals(entry)){
                shadeEntry.setVector2(vector2);
            }
        }
    }

    /**
     * Returns the first title match's texture object, which may still be null before
     * scheduledChangesTextureEntry loads it.
     */
    public Texture findTexture(String entry){
        Texture result = null;
        for(ShaderEntryMaterial shadeEntry:getShadeEntries()){
            if(shadeEntry.tittle.equals(entry)){
                result = shadeEntry.getTexture();
                break;
            }
        }
        return result;
    }

    /**
     * Returns the file name stored on the first title match, not a loaded texture.
     */
    public String findTextureFile(String entry){
        String result = null;
        for(ShaderEntryMaterial shadeEntry:getShadeEntries()){
            if(shadeEntry.tittle.equals(entry)){
                result = shadeEntry.textureFile;
                break;
            }
        }
        return result;
    }

    /**
     * Sets the file on every parameter with that title and prints each match to standard output.
     */
    public void setTextureFile(String entry,String file){
        for(ShaderEntryMaterial shadeEntry:getShadeEntries()){
            if(shadeEntry.tittle.equals(entry)){
                shadeEntry.setTextureFile(file);
                System.out.println("TEXTURE ENTRY FOUND "+entry);
                System.out.println("TO "+file);
            }
        }
    }

    /**
     * Also stores the forced texture config, which scheduledChangesTextureEntry copies onto the
     * texture loaded for that file.
     */
    public void setTextureFile(String entry,String file,TexConfig texConfig){
        for(ShaderEntryMaterial shadeEntry:getShadeEntries()){
            if(shadeEntry.tittle.equals(entry)){
                shadeEntry.setTextureFile(file);
                shadeEntry.forcedTexConfig = texConfig;
                System.out.println("TEXTURE ENTRY FOUND "+entry);
                System.out.println("TO "+file);
            }
        }
    }


    /**
     * Passes when the shader names match and every parameter here has some parameter in the other
     * material with equal type, codeName, title, texture file, color, vector and float. The check
     * runs one way only, so extra parameters in the other material are ignored. A failed field
     * check moves on to the next candidate, not straight to a false result.
     */
    public boolean identical(Material material,boolean filenameonly){
        //first check shader type
        if(!shaderName.equals(material.shaderName)){
            System.out.println("Failed on shadername");
            return false;
        }

        //now iterate every entry
        for(ShaderEntryMaterial entry:getShadeEntries()){
            boolean identical = false;
            for(ShaderEntryMaterial other:material.getShadeEntries()){
                //is not same
                if(entry.type != other.type){
                    System.out.println("Failed on type");
                    continue;
                }
                //not same
                if(!entry.codeName.equals(other.codeName)){
                    System.out.println("Failed on codename");
                    continue;
                }
                //not same
                if(!entry.tittle.equals(other.tittle)){
                    System.out.println("Failed on tittle");
                    continue;
                }
                boolean same = false;
                //check filename
                if(entry.textureFile == null && other.textureFile == null) same = true;
                else {
                    try {
                        // Null texture files are replaced by "" on both materials. Comparing
                        // therefore changes the compared entries themselves.
                        if(entry.textureFile == null) entry.textureFile = "";
                        if(other.textureFile == null) other.textureFile = "";
                        if (entry.textureFile.isEmpty() && other.textureFile.isEmpty()) same = true;
                        else if (entry.textureFile.equals(other.textureFile)) same = true;
                        else if(filenameonly) {
                            if (StringUtils.getFileName(entry.textureFile,true).equals(StringUtils.getFileName(other.textureFile,true))) {
                                same = true;
                            }
                        }
                    } catch (Exception e) {

                    }
                }
                //not same
                if(!same){
                    System.out.println("Failed on texture");
                    continue;
                }

                same = false;

                // Two null colors match. An exception thrown by ColorUtils.equals leaves the
                // result false.
                if(entry.getColor() == null && other.getColor() == null) same = true;
                else {
                    try {
                        if (ColorUtils.equals(entry.getColor(), other.getColor())) same = true;
                    } catch (Exception e) {

                    }
                }

                //not same
                if(!same){
                    System.out.println("Failed on color");
                    continue;
                }

                same = false;

                // Two null vectors match. An exception thrown by VectorUtils.equals leaves the
                // result false.
                if(entry.vector2 == null && other.vector2 == null) same = true;
                else {
                    try {
                        if (VectorUtils.equals(entry.vector2, other.vector2)) {
                            same = true;
                        }
                    } catch (Exception e) {

                    }
                }
                //not same
                if(!same){
                    System.out.println("Failed on vector2");
                    continue;
                }

                same = false;

                // Floats must be exactly equal. No tolerance is applied.
                if (entry.floatValue == other.floatValue) {
                    same = true;
                }

                //not same
                if(!same){
                    System.out.println("Failed on float");
                    continue;
                }

                identical = true;
                break;
            }
            if(!identical){
                return false;
            }
        }
        return true;
    }

    /**
     * True only when a baker exists and reports an active bake.
     */
    public boolean hasActiveBake(){
        if(materialBaker == null || materialBaker.hasActiveBake() == false) return false;
        return true;
    }

    /**
     * True only when a baker exists and reports a bake that can be rendered.
     */
    public boolean hasRenderableBake(){
        if(materialBaker == null || materialBaker.hasRenderableBake() == false) return false;
        return true;
    }

    /**
     * Serializes through the shared Gson builder from Core.classExporter, with this material as
     * the source.
     */
    public String toJson(){
        return Core.classExporter.getBuilder().toJson(this);
    }

    /**
     * False as soon as a texture entry holds a texture whose isLoaded flag is still false. Entries
     * with no texture object count as loaded.
     */
    public boolean isLoaded(){
        for(int i = 0;i < shadeEntries.size();i++){
            // Each item is read through ListTryGet.tryGet, and a null result is skipped.
            ShaderEntryMaterial entry = ListTryGet.tryGet(i,shadeEntries);
            if(entry != null){
                if(entry.type == ShaderEntry.Type.Texture && entry.getTexture() != null && !entry.getTexture().isLoaded.get()) return false;
            }
        }
        return true;
    }

    /**
     * Created once and reused, so repeated calls return the same wrapper.
     */
    public JAVARuntime.Material toJAVARuntime(){
        if(run == null) return run = new JAVARuntime.Material(this);
        return run;
    }

    /**
     * Script-callable methods for Material variables, filled by initInterpreteList.
     */
    public static CD[] dictionary;
    /**
     * Script-callable constructors for Material, rebuilt by getConstructors.
     */
    public static List<CD> constructors;

    /**
     * Builds six callers. Each one first checks its arguments for null, then that the parent
     * variable exists, holds a material and is of type Material, then checks the argument types.
     * Each Caller also gets an argument count and a return type, and the constructor list is built
     * last.
     */
    public static void initInterpreteList(){
        List<CD> list = new ArrayList<>();
        //getColor
        list.add(new CD(
                new Caller("getColor()",
                        new CallerInterface() {
                            @Override
                            public Variable call(CallerPL caller) {
                                // A null argument returns null at once, before any material or
                                // type check.
                                if(caller.getVariables().get(0) == null){
                                    Core.console.LogError("NS Error: getColor() was called with the 0 variable null");
                                    return null;
                                }

                                if(caller.getParent() != null){
                                    if(caller.getParent().material_value != null){
                                        // When the parent holds a material but its type is not
                                        // Material, nothing is logged and the call falls through
                                        // to the final return.
                                        if(caller.getParent().type == Variable.Type.Material){
                                            // An unknown title returns a variable wrapping a null
                                            // color, not an error.
                                            if(caller.getVariables().get(0).type == Variable.Type.String) return new Variable("",caller.getParent().material_value.findColor(caller.getVariables().get(0).str_value));
                                            else Core.console.LogError("NS Error: getColor() needs a String first variable");
                                        }
                                    }
                                    else Core.console.LogError("NS Error: Calling getColor() on a null material");
                                }
                                else Core.console.LogError("NS Error: Calling getColor() on a null material");
                                return null;
                            }
                        },
                        1,
                        Variable.Type.Color
                )
        ));

        //setColor
        list.add(new CD(
                new Caller("setColor()",
                        new CallerInterface() {
                            @Override
                            public Variable call(CallerPL caller) {
                                if(caller.getVariables().get(0) == null){
                                    Core.console.LogError("NS Error: setColor() was called with the 0 variable null");
                                    return null;
                                }
                                if(caller.getVariables().get(1) == null){
                                    Core.console.LogError("NS Error: setColor() was called with the 2 variable null");
                                    return null;
                                }

                                if(caller.getParent() != null){
                                    if(caller.getParent().material_value != null){
                                        if(caller.getParent().type == Variable.Type.Material){
                                            if(caller.getVariables().get(0).type == Variable.Type.String){
                                                if(caller.getVariables().get(1).type == Variable.Type.Color){
                                                    caller.getParent().material_value.setColor(caller.getVariables().get(0).str_value,caller.getVariables().get(1).color_value);
                                                    // true reports that setColor ran. It does not mean
                                                    // any title matched.
                                                    return new Variable("",true);
                                                }
                                                else Core.console.LogError("NS Error: setColor() needs a Color second variable");
                                            }
                                            else Core.console.LogError("NS Error: setColor() needs a String first variable");
                                        }
                                    }
                                    else Core.console.LogError("NS Error: Calling setColor() on a null material");
                                }
                                else Core.console.LogError("NS Error: Calling setColor() on a null material");

                                // Any failed check after the null-argument checks returns false
                                // rather than null.
                                return new Variable("",false);
                            }
                        },
                        2,
                        Variable.Type.Boolean
                )
        ));

        //getTextureFile
        list.add(new CD(
                new Caller("getTextureFile()",
                        new CallerInterface() {
                            @Override
                            public Variable call(CallerPL caller) {
                                if(caller.getVariables().get(0) == null){
                                    Core.console.LogError("NS Error: getTextureFile() was called with the 0 variable null");
                                    return null;
                                }
                                if(caller.getParent() != null){
                                    if(caller.getParent().material_value != null){
                                        if(caller.getParent().type == Variable.Type.Material){
                                            if(caller.getVariables().get(0).type == Variable.Type.String) {
                                                // Returns a File-typed variable whose string is the
                                                // stored texture file, which is null when no title
                                                // matches.
                                                Variable file = new Variable("", Variable.Type.File);
                                                file.str_value = caller.getParent().material_value.findTextureFile(caller.getVariables().get(0).str_value);
                                                return file;
                                            }
                                            else Core.console.LogError("NS Error: getTextureFile() needs a String first variable");
                                        }
                                    }
                                    else Core.console.LogError("NS Error: Calling getTextureFile() on a null material");
                                }
                                else Core.console.LogError("NS Error: Calling getTextureFile() on a null material");
                                return null;
                            }
                        },
                        1,
                        Variable.Type.File
                )
        ));

        //setTextureFile
        list.add(new CD(
                new Caller("setTextureFile()",
                        new CallerInterface() {
                            @Override
                            public Variable call(CallerPL caller) {
                                if(caller.getVariables().get(0) == null){
                                    Core.console.LogError("NS Error: setTextureFile() was called with the 0 variable null");
                                    return null;
                                }
                                if(caller.getVariables().get(1) == null){
                                    Core.console.LogError("NS Error: setTextureFile() was called with the 2 variable null");
                                    return null;
                                }

                                if(caller.getParent() != null){
                                    if(caller.getParent().material_value != null){
                                        if(caller.getParent().type == Variable.Type.Material){
                                            if(caller.getVariables().get(0).type == Variable.Type.String){
                                                if(caller.getVariables().get(1).type == Variable.Type.File){
                                                    // Uses the two-argument setTextureFile, so the
                                                    // script cannot pass a forced texture config.
                                                    caller.getParent().material_value.setTextureFile(caller.getVariables().get(0).str_value,caller.getVariables().get(1).str_value);
                                                    return new Variable("",true);
                                                }
                                                else Core.console.LogError("NS Error: setTextureFile() needs a File second variable");
                                            }
                                            else Core.console.LogError("NS Error: setTextureFile() needs a String first variable");
                                        }
                                    }
                                    else Core.console.LogError("NS Error: Calling setTextureFile() on a null material");
                                }
                                else Core.console.LogError("NS Error: Calling setTextureFile() on a null material");
                                // Any failed check after the null-argument checks returns false
                                // rather than null.
                                return new Variable("",false);
                            }
                        },
                        2,
                        Variable.Type.Boolean
                )
        ));

        //getVector2
        list.add(new CD(
                new Caller("getVector2()",
                        new CallerInterface() {
                            @Override
                            public Variable call(CallerPL caller) {
                                if(caller.getVariables().get(0) == null){
                                    Core.console.LogError("NS Error: getVector2() was called with the 0 variable null");
                                    return null;
                                }
                                if(caller.getParent() != null){
                                    if(caller.getParent().material_value != null){
                                        if(caller.getParent().type == Variable.Type.Material){
                                            if(caller.getVariables().get(0).type == Variable.Type.String) {
                                                // The variable holds the same Vector2 reference
                                                // stored in the parameter, not a copy.
                                                Variable vector2 = new Variable("", Variable.Type.Vector2);
                                                vector2.vector2_value = caller.getParent().material_value.findVector2(caller.getVariables().get(0).str_value);
                                                return vector2;
                                            }
                                            else Core.console.LogError("NS Error: getVector2() needs a String first variable");
                                        }
                                    }
                                    else Core.console.LogError("NS Error: Calling getVector2() on a null material");
                                }
                                else Core.console.LogError("NS Error: Calling getVector2() on a null material");
                                return null;
                            }
                        },
                        1,
                        Variable.Type.Vector2
                )
        ));

        //setVector2
        list.add(new CD(
                new Caller("setVector2()",
                        new CallerInterface() {
                            @Override
                            public Variable call(CallerPL caller) {
                                if(caller.getVariables().get(0) == null){
                                    Core.console.LogError("NS Error: setVector2() was called with the 0 variable null");
                                    return null;
                                }
                                if(caller.getVariables().get(1) == null){
                                    Core.console.LogError("NS Error: setVector2() was called with the 2 variable null");
                                    return null;
                                }

                                if(caller.getParent() != null){
                                    if(caller.getParent().material_value != null){
                                        if(caller.getParent().type == Variable.Type.Material){
                                            if(caller.getVariables().get(0).type == Variable.Type.String){
                                                if(caller.getVariables().get(1).type == Variable.Type.Vector2){
                                                    // Stores the script's Vector2 through setVector2 on
                                                    // every parameter with a matching title.
                                                    caller.getParent().material_value.setVector2(caller.getVariables().get(0).str_value,caller.getVariables().get(1).vector2_value);
                                                    return new Variable("",true);
                                                }
                                                else Core.console.LogError("NS Error: setVector2() needs a File second variable");
                                            }
                                            else Core.console.LogError("NS Error: setVector2() needs a String first variable");
                                        }
                                    }
                                    else Core.console.LogError("NS Error: Calling setVector2() on a null material");
                                }
                                else Core.console.LogError("NS Error: Calling setVector2() on a null material");
                                // Any failed check after the null-argument checks returns false
                                // rather than null.
                                return new Variable("",false);
                            }
                        },
                        2,
                        Variable.Type.Boolean
                )
        ));


        // The list is copied into an array sized to its contents and published as the static
        // dictionary.
        dictionary = new CD[list.size()];
        dictionary = list.toArray(dictionary);

        // Constructors are rebuilt whenever the dictionary is rebuilt, replacing the earlier list.
        getConstructors();
    }

    /**
     * Replaces the constructor list with a single zero-argument "Material()" entry.
     */
    public static void getConstructors(){
        constructors = new ArrayList<>();
        //new Material();
        constructors.add(new CD(
                new Caller("Material()",
                        new CallerInterface() {
                            @Override
                            public Variable call(CallerPL caller) {
                                if(caller.getParent() != null) {
                                    // Creates a material only when the parent variable has type
                                    // New. Otherwise it returns null.
                                    if(caller.getParent().type == Variable.Type.New) return new Variable("",new Material());
                                }
                                return null;
                            }
                        },
                        0,
                        Variable.Type.Material
                )
        ));
    }

    /**
     * Replaces the whole link map. The next preRender collects vertexes from the new map.
     */
    public void setModelRenderesLink(HashMap<ModelRenderer, ModelRenderer> modelRenderesLink) {
        this.modelRenderesLink = modelRenderesLink;
    }

    /**
     * Replaces the whole skinned link map. The next preRender collects vertexes from it.
     */
    public void setSkinnedmodelRenderesLink(HashMap<SkinnedModelRenderer, SkinnedModelRenderer> skinnedmodelRenderesLink) {
        this.skinnedmodelRenderesLink = skinnedmodelRenderesLink;
    }
}

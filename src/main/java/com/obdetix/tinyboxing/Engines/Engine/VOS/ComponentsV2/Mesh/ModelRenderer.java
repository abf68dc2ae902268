/*
 * A scene component that ties a mesh (a Model wrapping a Vertex) and a Material to a game object,
 * and decides each frame whether that object can be drawn. Most changes are not applied at once.
 * Setters, reload, network updates and script accessors write to scheduled fields, and
 * makeScheduledChanges applies them at the start of everyUpdate, but only when it gets a non-null
 * engine and context. Both start and update go through everyUpdate, which also drives the
 * skeleton, picks up the transform's global matrix and recomputes allowRender. modelsLoaded is
 * false while a scheduled model swap is still waiting. The static initInterpreteList builds the
 * node-script accessors and the script constructor.
 */
package com.obdetix.tinyboxing.Engines.Engine.VOS.ComponentsV2.Mesh;

import JAVARuntime.AtomicBoolean;

import android.content.Context;

import com.google.gson.JsonElement;
import com.google.gson.annotations.Expose;
import com.obdetix.tinyboxing.Core.Core;
import com.obdetix.tinyboxing.Engines.Engine.Engine;
import com.obdetix.tinyboxing.Engines.Engine.NodeScript.Executors.Variables.Variable;
import com.obdetix.tinyboxing.Engines.Engine.NodeScript.JavaCommunication.Core.CD;
import com.obdetix.tinyboxing.Engines.Engine.NodeScript.JavaCommunication.Core.CDInterface;
import com.obdetix.tinyboxing.Engines.Engine.NodeScript.JavaCommunication.Core.Caller;
import com.obdetix.tinyboxing.Engines.Engine.NodeScript.JavaCommunication.Core.CallerInterface;
import com.obdetix.tinyboxing.Engines.Engine.NodeScript.JavaCommunication.Core.CallerPL;
import com.obdetix.tinyboxing.Engines.Engine.VOS.ComponentsV2.Component;
import com.obdetix.tinyboxing.Engines.Engine.VOS.ComponentsV2.Mesh.Primitives.Mesh;
import com.obdetix.tinyboxing.Engines.Engine.VOS.ComponentsV2.Mesh.Primitives.Model;
import com.obdetix.tinyboxing.Engines.Engine.VOS.ComponentsV2.Mesh.Primitives.Vertex;
import com.obdetix.tinyboxing.Engines.Engine.VOS.ComponentsV2.Mesh.Skeleton.Skeleton;
import com.obdetix.tinyboxing.Engines.Engine.VOS.ComponentsV2.Mesh.Utils.GLCache;
import com.obdetix.tinyboxing.Engines.Engine.VOS.Material.Material;
import com.obdetix.tinyboxing.Engines.Engine.VOS.ObjectOriented.GameObject.Editor;
import com.obdetix.tinyboxing.Engines.Engine.VOS.ObjectOriented.GameObject.GameObject;
import com.obdetix.tinyboxing.Engines.Engine.VOS.ObjectOriented.Scripts.ObjectScripts;
import com.obdetix.tinyboxing.Utils.StringFunctions.StringUtils;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class ModelRenderer extends Component implements Serializable {

    /**
     * Passed to Component as the component name, returned as the title, and used in script error
     * messages.
     */
    public static final String SERIALIZED_NAME = "ModelRenderer";

    /**
     * Script accessor table; it stays null until initInterpreteList runs.
     */
    public static CD[] dictionary;
    public static List<CD> constructors;

    /**
     * Format marker: start raises any value below 1 to 1 and, only in that case, forces castShadow
     * back on.
     */
    @Expose
    public char version = 0;
    @Expose
    public String meshFile = "", materialFile;
    @Expose
    public Editor skeletonEditor = new Editor(false);
    @Expose
    public boolean castShadow = true, meshFileFromAssets;
    @Expose
    public boolean wireFrame = false;
    @Expose
    public Skeleton skeleton;

    public transient boolean disableGraphicsFovTesting;
    public transient boolean disableStaticBatching = false;

    /**
     * Recomputed on every everyUpdate, so a value set from outside lasts only until the next
     * frame.
     */
    public boolean allowRender = true;
    /**
     * Starts as a 16-float 4x4 matrix, and everyUpdate replaces it with whatever the transform's
     * matrix pack returns as its global matrix.
     */
    public float[] renderMatrix = new float[16];
    public float[] staticBatchingMatrix = new float[16];

    public Vertex staticBatchingVertex = null;

    /**
     * The materialFile that material was last resolved for; makeScheduledChanges looks the
     * material up again whenever this differs from materialFile, and null forces a lookup.
     */
    public transient String loadedMaterialF;
    public transient Material material;
    /**
     * Pending mesh path; while non-null, the next makeScheduledChanges loads it and
     * scheduledMeshFFA says whether it is an asset path.
     */
    public transient String scheduledMeshF;
    public transient boolean scheduledMeshFFA;

    /**
     * Both are applied in makeScheduledChanges, deletion first, so scheduling a delete and a new
     * skeleton in the same frame leaves the new one.
     */
    public Skeleton scheduledSkeleton;
    public boolean scheduleDeleteSkeleton = false;

    /**
     * Set by setMaterial so that the next reload keeps the current material and model; reload
     * clears it either way, so it covers exactly one reload.
     */
    public boolean overrideReload = false;

    /**
     * Read through getModelsLoaded, which recreates it when null; it is false while a scheduled
     * model's vertex buffers are not yet prepared.
     */
    public AtomicBoolean modelsLoaded = new AtomicBoolean(false);

    public float sqrtDistanceFromCamera;

    /**
     * The applied model; getModel substitutes an empty Model for null, so readers should go
     * through it.
     */
    private transient Model model;

    /**
     * Both are set by setModel and consumed by makeScheduledChanges: the flag asks for the model
     * to be cleared, and the reference is the model waiting to replace it.
     */
    private boolean scheduledNullModel;
    private Model scheduledModel;

    private transient ModelRenderer gizmoRenderer;

    private transient GLCache glCache;

    /**
     * Each constructor ends with reload, which only copies the mesh path into the scheduled
     * fields, so nothing loads until the first makeScheduledChanges that has an engine.
     */
    public ModelRenderer() {
        super(SERIALIZED_NAME);
        allowRender = true;
        this.castShadow = true;
        reload();
    }

    public ModelRenderer(String meshFile, Boolean meshFileFromAssets) {
        super(SERIALIZED_NAME);
        this.meshFile = meshFile;
        this.meshFileFromAssets = meshFileFromAssets;
        allowRender = true;
        this.castShadow = true;
        reload();
    }

    public ModelRenderer(String meshFile, String materialFile) {
        super(SERIALIZED_NAME);
        this.meshFile = meshFile;
        this.meshFileFromAssets = false;
        this.castShadow = true;
        this.materialFile = materialFile;
        this.allowRender = true;
        reload();
    }

    public ModelRenderer(String meshFile, Boolean meshFileFromAssets, String materialFile) {
        super(SERIALIZED_NAME);
        this.meshFile = meshFile;
        this.meshFileFromAssets = meshFileFromAssets;
        this.castShadow = true;
        this.materialFile = materialFile;
        allowRender = true;
        reload();
    }

    public ModelRenderer(String meshFile, Boolean meshFileFromAssets, String materialFile, boolean allowRender) {
        super(SERIALIZED_NAME);
        this.meshFile = meshFile;
        this.meshFileFromAssets = meshFileFromAssets;
        this.castShadow = true;
        this.materialFile = materialFile;
        this.allowRender =  allowRender;
        reload();
    }

    public ModelRenderer(String meshFile, Boolean meshFileFromAssets, String materialFile, boolean allowRender, boolean castShadow) {
        super(SERIALIZED_NAME);
        this.meshFile = meshFile;
        this.meshFileFromAssets = meshFileFromAssets;
        this.castShadow = castShadow;
        this.materialFile = materialFile;
        this.allowRender =  allowRender;
        reload();
    }

    public ModelRenderer(String meshFile, Boolean meshFileFromAssets, String materialFile, boolean allowRender, boolean castShadow, boolean wireFrame) {
        super(SERIALIZED_NAME);
        this.meshFile = meshFile;
        this.meshFileFromAssets = meshFileFromAssets;
        this.castShadow = castShadow;
        this.materialFile = materialFile;
        this.allowRender =  allowRender;
        this.wireFrame = wireFrame;
        reload();
    }

    /**
     * Unlike the other constructors this one leaves allowRender at its field default and assigns
     * the skeleton directly instead of through scheduledSkeleton.
     */
    public ModelRenderer(String meshFile, boolean meshFileFromAssets, String materialFile, Skeleton skeleton, boolean castShadow) {
        super(SERIALIZED_NAME);
        this.meshFile = meshFile;
        this.meshFileFromAssets = meshFileFromAssets;
        this.materialFile = materialFile;
        this.skeleton = skeleton;
        this.castShadow = castShadow;
        reload();
    }

    @Override
    public void start(GameObject gameObject, Engine engine, Context context, boolean playing) {
        super.start(gameObject, engine, context, playing);
        this.getModelsLoaded().set(false);
        reload();
        everyUpdate(gameObject, engine, context, playing, false);
        // Runs after everyUpdate, so the version upgrade applies to the state this first pass
        // left.
        if(version < 1) {
            this.version = 1;
            castShadow = true;
        }
    }

    @Override
    public void update(GameObject gameObject, Engine engine, Context context, boolean playing) {
        super.update(gameObject, engine, context, playing);
        everyUpdate(gameObject, engine, context, playing, true);
    }

    public void everyUpdate(GameObject gameObject, Engine engine, Context context, boolean playing, boolean update) {
        // Runs first so that the hasModel and material checks below see the changes scheduled for
        // this frame.
        makeScheduledChanges(engine, context);
        if(skeleton != null) {
            // Back-references are refreshed every frame because makeScheduledChanges may just have
            // replaced the skeleton.
            skeleton.meshRenderer = this;
            skeleton.gameObject = gameObject;
            skeleton.update(engine, context, update);
        }

        // Reset before the edit-mode check, so in world edit mode a hidden object's editor
        // visibility decides the value, and the model and material checks can only turn it off.
        allowRender = true;

        if(Core.editor.worldViewConfig != null && Core.editor.worldViewConfig.renderingWorldEditMode)
            allowRender = gameObject.getEditor().isVisible();

        // Drawing needs a loaded model and a resolved material; without either, allowRender is
        // false for this frame.
        if(!allowRender || !hasModel() || material == null) {
            allowRender = false;
        }else{
            allowRender = true;
        }

        // A transform that throws, or one that returns a null matrix, also disables rendering for
        // this frame instead of stopping the update.
        try {
            renderMatrix = gameObject.transform.getMatrixPack().getGlobalMatrix();
        }catch(Exception e) {
            allowRender = false;
        }

        if(renderMatrix == null) {
            allowRender = false;
        }
    }

    @Override
    public void disabledUpdate(GameObject gameObject, Engine engine, Context context, boolean playing) {
        super.disabledUpdate(gameObject, engine, context, playing);
    }

    @Override
    public Component clone(Engine engine, Context context) {
        ModelRenderer clone = new ModelRenderer(meshFile, meshFileFromAssets, materialFile, allowRender, castShadow, wireFrame);
        // A skeleton holds only its host, which each renderer sets, so the copy gets its own.
        if(skeleton != null)
            clone.skeleton = new Skeleton();
        return clone;
    }

    @Override
    public void turnGarbage(Engine engine, Context context) {
        if(gizmoRenderer != null)
            gizmoRenderer.turnGarbage(engine, context);

        if(model != null && model.isLoaded()) {
            model.getVertex().removeLink(this);
        }

        model = null;

        if(material != null)
            material.removeLink(this);

        material = null;

        super.turnGarbage(engine, context);

    }

    @Override
    public String getTittle() {
        return SERIALIZED_NAME;
    }

    @Override
    public Component.Type getType() {
        return Component.Type.ModelRenderer;
    }

    @Override
    public void reload() {
        if(!overrideReload) {
            material = null;
            model = null;
            scheduledMeshF = meshFile;
            scheduledMeshFFA = meshFileFromAssets;
            loadedMaterialF = null;
        }
        overrideReload = false;
    }

    /**
     * Applies pending state in a fixed order: clear the model, swap the model, remove or replace
     * the skeleton, load the mesh path, then resolve the material.
     */
    public void makeScheduledChanges(Engine engine, Context context) {

        if(engine == null || context == null)
            return;

        // With no model change pending, the models count as loaded.
        if(!scheduledNullModel && scheduledModel == null)
            getModelsLoaded().set(true);

        if(scheduledNullModel) {
            if(model != null && model.isLoaded()) {
                model.getVertex().removeLink(this);
            }
            model = null;
            scheduledNullModel = false;
            getModelsLoaded().set(true);
        }

        // A loaded scheduled model replaces the current one only after its vertex reports
        // preparedNIOB; until then modelsLoaded stays false and the swap is tried again next
        // frame. A scheduled model that is not loaded just clears the current one.
        if(scheduledModel != null && model != scheduledModel) {
            if(scheduledModel.isLoaded()) {
                if(scheduledModel.getVertex().preparedNIOB.get()){
                    if(model != null && model.isLoaded()) {
                        model.getVertex().removeLink(this);
                    }
                    model = scheduledModel;
                    scheduledModel = null;
                    getModelsLoaded().set(true);
                }else{
                    getModelsLoaded().set(false);
                }
            }else{
                model = null;
                scheduledModel = null;
                getModelsLoaded().set(true);
            }
        }

        if(scheduleDeleteSkeleton) {
            skeleton = null;
            scheduleDeleteSkeleton = false;
        }

        if(scheduledSkeleton != null) {
            skeleton = scheduledSkeleton;
            scheduledSkeleton = null;
        }

        // Example: "@@ASSET@@a.obj" becomes scheduledMeshF "a.obj" with scheduledMeshFFA true; the
        // lookup then uses "@@ASSET@@a.obj", and meshFile is stored back as "@@ASSET@@a.obj".
        if(scheduledMeshF != null) {

            // Asset paths are marked with the "@@ASSET@@" prefix
            if(scheduledMeshF.startsWith("@@ASSET@@")) {
                scheduledMeshFFA = true;
                scheduledMeshF = scheduledMeshF.replace("@@ASSET@@", "");
            }

            if(scheduledMeshF.endsWith(".obj")) {
                String searchFile = scheduledMeshF;
                if(scheduledMeshFFA)
                    searchFile = "@@ASSET@@"+scheduledMeshF;

                // A vertex already registered under the same key is reused, so a second renderer
                // of the same .obj does not import it again.
                Vertex searchedVertex = engine.vertexController.find(searchFile);
                if (searchedVertex != null) {
                    setModel(new Model(searchedVertex));
                } else {
                    Mesh mesh = engine.objController.importObj(scheduledMeshF, scheduledMeshFFA, context, false);
                    Vertex vertex = mesh.toVertex();
                    setModel(new Model(vertex));
                }


                if(scheduledMeshFFA) {
                    meshFile = "@@ASSET@@"+scheduledMeshF;
                }else{
                    meshFile = scheduledMeshF;
                }

                meshFileFromAssets = scheduledMeshFFA;
                scheduledMeshFFA = false;
                scheduledMeshF = null;
            }else if(scheduledMeshF.endsWith(".vertex")) {
                // If OutOfMemoryError is caught, the scheduled fields are left set, so the same
                // import runs again on the next frame.
                try {
                    Vertex vertex = engine.vertexController.importVertex(scheduledMeshF, scheduledMeshFFA, context, false);
                    setModel(new Model(vertex));

                    if(scheduledMeshFFA) {
                        meshFile = "@@ASSET@@"+scheduledMeshF;
                    }else{
                        meshFile = scheduledMeshF;
                    }

                    meshFileFromAssets = scheduledMeshFFA;
                    scheduledMeshFFA = false;
                    scheduledMeshF = null;
                }catch(OutOfMemoryError e) {
                    e.printStackTrace();
                }
            }else{
                // Any other extension, including an empty path, clears the model but still records
                // the path in meshFile.
                setModel(null);

                if(scheduledMeshFFA) {
                    meshFile = "@@ASSET@@"+scheduledMeshF;
                }else{
                    meshFile = scheduledMeshF;
                }

                meshFileFromAssets = scheduledMeshFFA;
                scheduledMeshFFA = false;
                scheduledMeshF = null;
            }

        }

        // The material is resolved only when materialFile differs from loadedMaterialF. It is
        // found in the material manager or loaded through it, and loadedMaterialF is updated even
        // when loading returns null, so a failed load is not retried every frame.
        if (materialFile != null && !materialFile.isEmpty()) {

            if (loadedMaterialF == null || !loadedMaterialF.equals(materialFile)) {
                // Without a graphics engine or material manager nothing changes here, and the
                // lookup runs again next frame.
                if (engine.graphicsEngine != null && engine.graphicsEngine.materialManager != null) {
                    if (material != null) material.removeLink(this);
                    Material foundMaterial = engine.graphicsEngine.materialManager.findMaterial(materialFile);
                    if (foundMaterial != null) {
                        material = foundMaterial;
                        material.addLink(this);
                        loadedMaterialF = materialFile;
                    } else {
                        if(!"".equals(materialFile)) {
                            if (engine.graphicsEngine != null && engine.graphicsEngine.materialManager != null) {
                                material = engine.graphicsEngine.materialManager.load(materialFile);
                                if (material != null)
                                    material.addLink(this);
                            }else{
                                Core.console.LogError("MODELRENDERER FAILED TO FIND GRAPHICS ENGINE");
                            }
                        }else{
                            material = null;
                        }
                        loadedMaterialF = materialFile;
                    }
                }
            }
        } else {
            // With no material file, a non-saveable material is kept, and a saveable one is
            // dropped along with loadedMaterialF.
            if (material != null) {
                if(material.saveable) {
                    loadedMaterialF = null;
                    material = null;
                }
            } else {
                loadedMaterialF = null;
                material = null;
            }
        }
    }

    /**
     * Creates and keeps an empty Model when none is set, so after any call the field is no longer
     * null.
     */
    public Model getModel() {
        if(model == null)
            model = new Model();
        return model;
    }

    public GLCache getGlCache() {
        if(glCache == null)
            glCache = new GLCache();
        return glCache;
    }

    public AtomicBoolean getModelsLoaded() {
        if(modelsLoaded == null)
            modelsLoaded = new AtomicBoolean(false);
        return modelsLoaded;
    }

    /**
     * True only when the current model reports itself loaded; the empty placeholder from getModel
     * counts as not loaded.
     */
    public boolean hasModel() {
        if(getModel().isLoaded())
            return true;
        return false;
    }

    public Vertex getVertex() {
        if(getModel().isLoaded())
            return getModel().getVertex();
        return null;
    }

    public void setModel(Model model) {
        // Scheduling a model with the same vertex as the loaded current one does nothing, which
        // keeps the vertex from gaining a second link.
        if(this.model != null && model != null && this.model.isLoaded() && model.isLoaded() && this.model.getVertex() == model.getVertex())
            return;

        scheduledModel = model;

        // A loaded model is linked to this renderer right away and registered in the engine's
        // vertex controller under a random UUID if it is not there, so a vertex built in code can
        // be found like an imported one.
        if (scheduledModel != null && scheduledModel.isLoaded()) {
            scheduledNullModel = false;
            getModelsLoaded().set(false);

            if(scheduledModel.getVertex() != null)
                scheduledModel.getVertex().addLink(this);

            if (!Core.engine.vertexController.contains(scheduledModel.getVertex())) {
                Core.engine.vertexController.addVertex(StringUtils.randomUUID(), scheduledModel.getVertex());
            }

        }else{
            // Null or not-loaded models ask for clearing; makeScheduledChanges then drops both the
            // current and the scheduled model.
            scheduledNullModel = true;
        }
    }

    /**
     * Unlike a mesh, a material applies at once; materialFile and loadedMaterialF are matched to
     * its file so makeScheduledChanges does not replace it, and overrideReload protects it from
     * the next reload.
     */
    public void setMaterial(Material material) {

        if(this.material != null)
            this.material.removeLink(this);

        this.material = material;
        if(this.material != null) {
            this.material.addLink(this);
            loadedMaterialF = material.file;
            materialFile = material.file;
            overrideReload = true;

            // A material not yet known to the manager is added to it, so later lookups by file
            // name find it.
            if(!material.isOnController)
                Core.engine.graphicsEngine.materialManager.addMaterial(material);
        }
    }

    /**
     * Runtime wrapper, created on first request and then reused.
     */
    JAVARuntime.ModelRenderer run;

    @Override
    public JAVARuntime.ModelRenderer toJAVARuntime() {
        if(run == null) {
            run = new JAVARuntime.ModelRenderer(this);
        }
        return run;
    }

    @Override
    public JsonElement serialize(Context context) {
        return super.serialize(context);
    }

    @Override
    public JSONObject networkDeserialize(String serialized) {

        JSONObject superDeserial = super.networkDeserialize(serialized);
        if(superDeserial != null) {
            try {

                String meshF = superDeserial.getString("meshFile");
                if(!meshFile.equals(meshF)) {
                    scheduledMeshF = meshF;
                    scheduledMeshFFA = superDeserial.getBoolean("meshFileFromAssets");
                }

                String materialFile = superDeserial.getString("materialFile");
                if(!materialFile.equals(this.materialFile)) {
                    this.materialFile = materialFile;
                }

                castShadow = superDeserial.getBoolean("castShadow");

            } catch(JSONException e) {
                e.printStackTrace();
            }
        }
        return superDeserial;

    }

    /**
     * Builds the script accessors enabled, modelFile, material and vertex. Each one acts on
     * variable.modelRenderer and logs through the console instead of throwing when it gets a wrong
     * type or null.
     */
    public static void initInterpreteList() {

        List<CD> list = new ArrayList<CD>();

        list.add(new CD("enabled", Variable.Type.Boolean, new CDInterface() {
            @Override
            public Variable get(ObjectScripts scripts, Variable variable) {
                String compName = SERIALIZED_NAME;
                if(variable == null || variable.type != Variable.Type.MeshRenderer || variable.modelRenderer == null) {
                    Core.console.LogError("Trying to get enable on a null "+compName);
                    return null;
                }
                return new Variable("_nv", variable.modelRenderer.enabled);
            }

            @Override
            public void set(ObjectScripts scripts, Variable variable, Variable value) {
                String compName = SERIALIZED_NAME;
                if(variable == null || variable.type != Variable.Type.MeshRenderer || variable.modelRenderer == null) {
                    Core.console.LogError("Trying to set enable on a null "+compName);
                    return;
                }

                if(value == null || value.type != Variable.Type.Boolean) {
                    Core.console.LogError("Trying to set enable on a null "+compName+" with a null variable or a variable that are not Boolean");
                    return;
                }

                // A Boolean variable with no value is treated as false.
                if(value.booolean_value == null)
                    value.booolean_value = false;

                variable.modelRenderer.enabled = value.booolean_value;

            }
        }));

        list.add(new CD("modelFile", Variable.Type.File, new CDInterface() {
            @Override
            public Variable get(ObjectScripts scripts, Variable variable) {
                if(variable.type == Variable.Type.MeshRenderer) {
                    if (variable.modelRenderer != null) {
                        return new Variable("_nv", variable.modelRenderer.meshFile);
                    } else {
                        Core.console.LogError("Trying to call model on a null MODELRENDERER");
                        return null;
                    }
                }else {
                    Core.console.LogError("INVALID VARIABLE TYPE "+variable.type+" Expected "+Variable.Type.MeshRenderer);
                    return null;
                }
            }

            @Override
            public void set(ObjectScripts scripts, Variable variable, Variable value) {
                if(variable != null && value != null) {
                    Variable.Type spectedType = Variable.Type.File;
                    if(value.type == spectedType) {
                        if (variable.modelRenderer != null) {
                            // A null file becomes "", which makeScheduledChanges treats as an
                            // unknown extension, so the model is cleared.
                            if (value.str_value == null) {
                                variable.modelRenderer.scheduledMeshF = "";
                            } else {
                                variable.modelRenderer.scheduledMeshF = value.str_value;
                            }
                        } else {
                            Core.console.LogError("Trying to call model on a null MODELRENDERER_value");
                        }
                    }else {
                        Core.console.LogError("SETTER ERROR ( INVALID VARIABLE TYPE ) Expected type ( "+spectedType+" ) Provided type ( "+value.type+" )");
                    }
                } else {
                    Core.console.LogError("SETTER ERROR ( NULL VARIABLE ) ");
                }
            }
        }));

        list.add(new CD("material", Variable.Type.Material, new CDInterface() {
            @Override
            public Variable get(ObjectScripts scripts, Variable variable) {
                if(variable.type == Variable.Type.MeshRenderer) {
                    if(variable.modelRenderer != null) {
                        return new Variable("_nv", variable.modelRenderer.material);
                    }else{
                        Core.console.LogError("Trying to call material on a null MODELRENDERER");
                        return null;
                    }
                }else {
                    Core.console.LogError("INVALID VARIABLE TYPE "+variable.type+" Expected "+Variable.Type.MeshRenderer);
                    return null;
                }
            }

            @Override
            public void set(ObjectScripts scripts, Variable variable, Variable value) {
                if(variable != null && value != null) {
                    // The setter takes a File variable, not a Material, and only sets
                    // materialFile; the material is resolved on the renderer's next frame.
                    Variable.Type spectedType = Variable.Type.File;
                    if(value.type == spectedType) {
                        if(variable.modelRenderer != null) {
                            variable.modelRenderer.materialFile = value.str_value;
                        }else{
                            Core.console.LogError("Trying to call material on a null MODELRENDERER_value");
                        }
                    }else {
                        Core.console.LogError("SETTER ERROR ( INVALID VARIABLE TYPE ) Expected type ( "+spectedType+" ) Provided type ( "+value.type+" )");
                    }
                } else {
                    Core.console.LogError("SETTER ERROR ( NULL VARIABLE ) ");
                }
            }
        }));

        list.add(new CD("vertex", Variable.Type.Vertex, new CDInterface() {
            @Override
            public Variable get(ObjectScripts scripts, Variable variable) {
                if(variable.type == Variable.Type.MeshRenderer) {
                    if(variable.modelRenderer != null) {
                        return new Variable("_nv", variable.modelRenderer.getVertex());
                    }else{
                        Core.console.LogError("Trying to call vertex on a null ModelRenderer");
                        return null;
                    }
                }else {
                    Core.console.LogError("INVALID VARIABLE TYPE "+variable.type+" Expected "+Variable.Type.MeshRenderer);
                    return null;
                }
            }

            @Override
            public void set(ObjectScripts scripts, Variable variable, Variable value) {
                if(variable != null) {
                    // A null or non-vertex value clears the model instead of reporting an error.
                    if(value == null || value.type != Variable.Type.Vertex) {
                        if(variable.modelRenderer != null)
                            variable.modelRenderer.setModel(null);
                        return;
                    }

                    if(variable.modelRenderer != null)
                        variable.modelRenderer.setModel(new Model(value.vertex));
                    else
                        Core.console.LogError("Trying to call vertex on a null MODELRENDERER_value");
                }else {
                    Core.console.LogError("SETTER ERROR ( NULL VARIABLE ) ");
                }
            }
        }));

        // The array is filled in list order, so the accessors keep the order they were added in.
        dictionary = new CD[list.size()];
        dictionary = list.toArray(dictionary);

        getConstructors();
    }

    /**
     * Registers the zero-argument script constructor; it builds a renderer with empty mesh and
     * material paths only when the caller's parent variable has type New, and returns null
     * otherwise.
     */
    public static void getConstructors() {
        constructors = new ArrayList<>();

        constructors.add(new CD(new Caller("ModelRenderer()", new CallerInterface() {
            @Override
            public Variable call(CallerPL pl) {
                if(pl.getParent() != null && pl.getParent().type == Variable.Type.New) {
                    return new Variable("", new ModelRenderer("", ""));
                }
                return null;
            }
        }, 0, Variable.Type.MeshRenderer)));
    }

}

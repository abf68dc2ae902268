/*
 * A component that draws a mesh deformed by a joint hierarchy. On each start and update it first
 * loads the mesh and material named by meshFile and materialFile when they differ from the names
 * last loaded. It then takes the owner's first child as the root joint, walks that subtree to
 * build one JointMatrix per SkinJoint, and computes allowRender and renderMatrix. The Vertex and
 * Material are shared objects, and this component registers and unregisters itself on them with
 * addLink and removeLink.
 */
package com.obdetix.tinyboxing.Engines.Engine.VOS.ComponentsV2.Mesh;

import android.content.Context;

import com.google.gson.JsonElement;
import com.google.gson.annotations.Expose;
import com.obdetix.tinyboxing.Core.Core;
import com.obdetix.tinyboxing.Engines.Engine.Engine;
import com.obdetix.tinyboxing.Engines.Engine.VOS.ComponentsV2.Component;
import com.obdetix.tinyboxing.Engines.Engine.VOS.ComponentsV2.Mesh.Primitives.Vertex;
import com.obdetix.tinyboxing.Engines.Engine.VOS.ComponentsV2.SkeletonBone.SkinJoint;
import com.obdetix.tinyboxing.Engines.Engine.VOS.ComponentsV2.SkeletonBone.Utils.JointMatrix;
import com.obdetix.tinyboxing.Engines.Engine.VOS.Material.Material;
import com.obdetix.tinyboxing.Engines.Engine.VOS.ObjectOriented.GameObject.GameObject;
import com.obdetix.tinyboxing.Utils.StringFunctions.StringUtils;

import java.io.Serializable;
import java.util.LinkedList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class SkinnedModelRenderer extends Component implements Serializable {

    /**
     * Mesh name last loaded. A mismatch with meshFile makes makeScheduledChanges import the mesh
     * again.
     */
    public transient String loadedMeshF;

    /**
     * Material name last handled. It is also set after a load attempt that returned no material,
     * so that name is not looked up again on every update.
     */
    public transient String loadedMaterialF;

    @Expose
    public String materialFile;

    @Expose
    public String meshFile = "";

    /**
     * In this class it is only stored and passed on by clone.
     */
    @Expose
    public int jointQuantity;

    @Expose
    public char version = '\0';

    /**
     * Taken from the owner's first child, at most once per instance.
     */
    public transient GameObject rootJoint;

    /**
     * Set after the first search even when the owner had no children, so a child added later is
     * never picked up as the root.
     */
    private transient boolean rootSearched;

    public transient Material material;

    @Expose
    public boolean castShadow = true;

    @Expose
    public boolean showSkinBonesGizmo = false;

    @Expose
    public boolean meshFileFromAssets;

    /**
     * Recomputed only while a root joint exists, so without one it keeps its last value.
     */
    public boolean allowRender = true;

    /**
     * Column data of the owner's global transform, replaced on each update that has a root joint.
     */
    public float[] renderMatrix = new float[16];

    public transient List<JointMatrix> jointMatrices;

    private transient Vertex vertex;

    public static final String SERIALIZED_NAME = "SkinnedModelRenderer";

    /**
     * castShadow keeps its default of true, and meshFileFromAssets stays false.
     */
    public SkinnedModelRenderer(String meshFile,String materialFile,int jointQuantity) {
        super(SERIALIZED_NAME);
        this.meshFile = meshFile;
        this.materialFile = materialFile;
        this.jointQuantity = jointQuantity;
    }

    public SkinnedModelRenderer(String meshFile, boolean meshFromAssets, String materialFile, boolean castShadow, int jointQuantity) {
        super(SERIALIZED_NAME);
        this.meshFile = meshFile;
        this.meshFileFromAssets = meshFromAssets;
        this.materialFile = materialFile;
        this.castShadow = castShadow;
        this.jointQuantity = jointQuantity;
    }

    @Override
    public void start(GameObject gameObject, Engine engine, Context context,boolean playing) {
        super.start(gameObject, engine, context, playing);
        reload();
        // Runs the per-update work once at start so matrices exist before the first update.
        everyUpdate(gameObject,engine,context,playing,false);
    }

    @Override
    public void update(GameObject gameObject, Engine engine, Context context,boolean playing) {
        super.update(gameObject, engine, context, playing);
        everyUpdate(gameObject,engine,context,playing,true);
    }

    /**
     * Called from start with update false and from update with true. It runs pending loads, then
     * rebuilds joint matrices, visibility and renderMatrix.
     */
    public void everyUpdate(GameObject gameObject,Engine engine, Context context,boolean playing,boolean update) {
        // Runs first, so the checks below see the Vertex and Material for the current file names.
        makeScheduledChanges(engine,context);
        if (vertex != null && gameObject != null) {
            // Forces the owner's scale back to 1 on every call while a mesh is loaded.
            gameObject.transform.getScale().set(1.0f);
            if (rootJoint == null && !rootSearched) {
                if (gameObject.getChildren().size() > 0) {
                    rootJoint = gameObject.getChildren().get(0);
                }
                rootSearched = true;
            }
            if (rootJoint != null) {
                jointMatrices = getJointTransforms();
                allowRender = true;
                // In world edit mode, the editor's visibility flag for the object also gates
                // rendering.
                if (Core.editor.worldViewConfig != null && Core.editor.worldViewConfig.renderingWorldEditMode)
                    allowRender = gameObject.getEditor().isVisible();
                // Rendering needs a loaded Vertex and a material in addition to visibility.
                allowRender = (allowRender && hasModel() && material != null);
                // If the matrix cannot be read, the exception is ignored and the previous
                // renderMatrix stays.
                try {
                    renderMatrix = gameObject.transform.getMatrixPack().getGlobalMatrix();
                } catch (Exception ex) {
                }
            }
        }
    }

    @Override
    public void disabledUpdate(GameObject gameObject, Engine engine, Context context,boolean playing) {
        super.disabledUpdate(gameObject, engine, context, playing);
    }

    /**
     * Returns null when there is no root joint, no owner or no transform. Otherwise it returns a
     * new list of matrices in depth-first order starting at the root.
     */
    public List<JointMatrix> getJointTransforms() {
        if (rootJoint != null) {
            if (this.gameObject != null) {
                if (this.gameObject.transform != null) {
                    return new LinkedList<JointMatrix>(addJointsToArray(rootJoint, null, null));
                }
            }
        }
        return null;
    }

    /**
     * Pre-order walk. A joint object without a SkinJoint component ends its branch, so its
     * children are skipped. For example, with root A, children B and C that have SkinJoint, and
     * C's child D that lacks it, the result is A, B, C. Each child receives its parent's bone and
     * matrix, and the root receives nulls.
     */
    private List<JointMatrix> addJointsToArray(GameObject joint, SkinJoint parentBone, float[] parentMatrix) {
        List<JointMatrix> jointMatrices = new LinkedList<>();
        if (joint != null) {
            if (joint.transform != null) {
                SkinJoint headBone = (SkinJoint) joint.getObjectComponents().findComponent(Component.Type.SkinJoint);
                if (headBone != null) {
                    if (headBone.gameObject != null) {
                        if (headBone.gameObject.transform != null) {
                            JointMatrix headMatrix = new JointMatrix();
                            float[] headMatrixValue = headBone.getBoneMatrix(parentMatrix, parentBone);
                            // When getBoneMatrix returns null, matrix stays unset and the children
                            // get a null parent matrix. This step needs vertex to be non-null,
                            // which everyUpdate ensures.
                            if (headMatrixValue != null)
                                headMatrix.matrix = headBone.inverseMatrix(headMatrixValue, vertex.getBindShapeMatrix());
                            headMatrix.boneID = headBone.id;
                            headMatrix.jointIndex = headBone.index;
                            jointMatrices.add(headMatrix);

                            for (GameObject child : joint.getChildren()) {
                                jointMatrices.addAll(addJointsToArray(child, headBone, headMatrixValue));
                            }
                        }
                    }
                }
            }
        }
        return jointMatrices;
    }

    /**
     * material must not be null. Setting both file names to material.file stops
     * makeScheduledChanges from reloading it.
     */
    public void setMaterial(Material material) {
        if (this.material != null) {
            this.material.removeLink(this);
        }
        this.material = material;
        material.addLink(this);
        loadedMaterialF = material.file;
        materialFile = material.file;
        if (!material.isOnController)
            Core.engine.graphicsEngine.materialManager.addMaterial(material);

    }

    /**
     * Moves the link from the old Vertex to the new one. A Vertex the controller does not yet hold
     * is registered under a random id. Passing null just detaches.
     */
    public void setVertex(Vertex vertex) {
        if (this.vertex != null) {
            this.vertex.removeLink(this);
        }
        this.vertex = vertex;
        if (vertex != null) {
            this.vertex.addLink(this);
            if (!Core.engine.vertexController.contains(vertex)) {
                Core.engine.vertexController.addVertex(StringUtils.randomUUID(), vertex);
            }
        }
    }

    @Override
    public Component clone(Engine engine, Context context) {
        // Copies only the five configuration values. Vertex, material and joints are loaded again
        // when the copy starts.
        return new SkinnedModelRenderer(meshFile, meshFileFromAssets, materialFile, castShadow, jointQuantity);
    }

    /**
     * Unlinks from both shared objects. material is cleared and the vertex reference is kept.
     */
    @Override
    public void turnGarbage(Engine engine, Context context) {
        if (vertex != null) {
            vertex.removeLink(this);
        }
        if (material != null) {
            material.removeLink(this);
        }
        material = null;
        super.turnGarbage(engine, context);
    }

    @Override
    public String getTittle() {
        return SERIALIZED_NAME;
    }

    @Override
    public Type getType() {
        return Type.SkinnedModelRenderer;
    }

    /**
     * A null or empty meshFile leaves the current Vertex in place.
     */
    public void makeScheduledChanges(Engine engine, Context context) {
        //VERTEX INIT
        if (meshFile != null && !meshFile.isEmpty()) {
            if (loadedMeshF == null || !loadedMeshF.equals(meshFile)) {

                    try {
                        // An OutOfMemoryError is swallowed and loadedMeshF stays unchanged, so the
                        // import is tried again on the next update.
                        Vertex vertex = engine.vertexController.importVertex(meshFile, false, context, false);
                        setVertex(vertex);
                        loadedMeshF = meshFile;
                    } catch (OutOfMemoryError error) {
                    }

            }
        }

        //MATERIAL INIT
        if (materialFile != null && !materialFile.isEmpty()) {
            if (loadedMaterialF == null || !loadedMaterialF.equals(materialFile)) {
                // If the engine, graphics engine or material manager is missing, nothing changes
                // and loadedMaterialF stays the same, so the lookup is tried again later.
                if (engine != null) {
                    if (engine.graphicsEngine != null) {
                        if (engine.graphicsEngine.materialManager != null) {
                            // Unlinks the old material before the lookup, while the field still
                            // refers to it until it is reassigned.
                            if (material != null) material.removeLink(this);
                            // A material the manager already holds is reused. Otherwise the
                            // manager loads it from the file.
                            Material foundMaterial = engine.graphicsEngine.materialManager.findMaterial(materialFile);
                            if (foundMaterial != null) {
                                material = foundMaterial;
                                material.addLink(this);
                                loadedMaterialF = materialFile;
                            } else {
                                if (!"".equals(materialFile)) {
                                    if (engine.graphicsEngine != null && engine.graphicsEngine.materialManager != null) {
                                        material = engine.graphicsEngine.materialManager.load(materialFile);
                                        if (material != null) {
                                            material.addLink(this);
                                        }
                                    } else {
                                        Core.console.LogError("SKINNEDMODELRENDERER FAILED TO FIND GRAPHICS ENGINE");
                                    }
                                } else {
                                    material = null;
                                }
                                loadedMaterialF = materialFile;
                            }
                        }
                    }
                }
            }
        } else {
            // When no material file is named, a saveable material is dropped, but a material that
            // is not saveable is kept.
            if (material != null) {
                if (material.saveable) {
                    loadedMaterialF = null;
                    material = null;
                }
            } else {
                loadedMaterialF = null;
                material = null;
            }
        }
    }

    public boolean hasModel() {
        if (vertex == null) {
            return false;
        }
        return true;
    }

    public Vertex getVertex() {
        return vertex;
    }

    @Override
    public JAVARuntime.SkinnedModelRenderer toJAVARuntime() {
        // Created on first call and cached in run, so later calls return the same wrapper.
        if (run == null) {
            run = new JAVARuntime.SkinnedModelRenderer(this);
        }
        return run;
    }

    JAVARuntime.SkinnedModelRenderer run;

    @Override
    public JsonElement serialize(Context context) {
        return super.serialize(context);
    }

    /**
     * meshFile must be non-null here; materialFile may be null. meshFileFromAssets is read only when the
     * mesh name changed. A missing key stops reading, and fields already assigned keep their new
     * values. New names are loaded on the next update.
     */
    @Override
    public JSONObject networkDeserialize(String contents) {
        JSONObject jsonObject = super.networkDeserialize(contents);
        if(jsonObject != null) {
            try {
                String meshFileRec = jsonObject.getString("meshFile");
                // Comparing against the received value means a null materialFile does not throw.
                if(!meshFile.equals(meshFileRec)) {
                    meshFile = meshFileRec;
                    meshFileFromAssets = jsonObject.getBoolean("meshFileFromAssets");
                }

                String materialFileRec = jsonObject.getString("materialFile");
                if(!materialFileRec.equals(materialFile)) {
                    materialFile = materialFileRec;
                }

                castShadow = jsonObject.getBoolean("castShadow");

            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        return jsonObject;
    }
}

/*
 * Draws the color pass for one camera in four phases: each material's meshes, skinned meshes and
 * baked geometry, then pooled instances from the engine's HPOP list, then depth-sorted transparent
 * objects, then objects drawn in front of everything. Each pass starts by pruning compiled shaders
 * whose material has left the material manager and by clearing the per-frame queues. The opaque
 * phase then refills the transparent and draw-in-front queues as a side effect of starting each
 * material's shader, so the two later phases only see materials that the opaque phase reached.
 * Every material gets its own cloned color-pass shader plus a cache of uniforms already sent, so
 * unchanged camera, fog and ambient values skip GL calls. Blending is restored to normal after
 * every phase because a shader may switch the blend mode.
 */
package com.obdetix.tinyboxing.Engines.Engine.Renders.RenderPass;

import android.opengl.Matrix;

import com.obdetix.tinyboxing.Activities.Main.Core.MainCore;
import com.obdetix.tinyboxing.Core.Core;
import com.obdetix.tinyboxing.Engines.Engine.Renders.ShaderV2.ShaderV2;
import com.obdetix.tinyboxing.Engines.Engine.Renders.ShaderV3.ShaderV3;
import com.obdetix.tinyboxing.Engines.Engine.VOS.ComponentsV2.Camera.Camera;
import com.obdetix.tinyboxing.Engines.Engine.VOS.ComponentsV2.HPOP.HPOP;
import com.obdetix.tinyboxing.Engines.Engine.VOS.ComponentsV2.HPOP.Utils.HPO;
import com.obdetix.tinyboxing.Engines.Engine.VOS.ComponentsV2.Mesh.ModelRenderer;
import com.obdetix.tinyboxing.Engines.Engine.VOS.ComponentsV2.Mesh.Primitives.Vertex;
import com.obdetix.tinyboxing.Engines.Engine.VOS.ComponentsV2.Mesh.SkinnedModelRenderer;
import com.obdetix.tinyboxing.Engines.Engine.VOS.Material.MatGECache;
import com.obdetix.tinyboxing.Engines.Engine.VOS.Material.Material;
import com.obdetix.tinyboxing.Engines.Engine.VOS.Profiller.Extends.TimeCounter;
import com.obdetix.tinyboxing.Engines.Engine.VOS.Profiller.Profiller;
import com.obdetix.tinyboxing.Engines.Engine.VOS.Vector.Vector3.Vector3;
import com.obdetix.tinyboxing.Engines.Engine.VOS.World.Settings.LigthSettings;
import com.obdetix.tinyboxing.Engines.Graphics.GraphicsEngine;
import com.obdetix.tinyboxing.Engines.Graphics.VOS.GLES202;
import com.obdetix.tinyboxing.Engines.Graphics.VOS.SkeletonAttach;
import com.obdetix.tinyboxing.Engines.Graphics.VOS.SkinAttach;
import com.obdetix.tinyboxing.Engines.Graphics.VOS.VertexAttach;
import com.obdetix.tinyboxing.Engines.Utils.Mathematicals.MatrixUtils;

import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

/**
 * Frustum tests go through super.isOnRect from RenderPass. The per-pass state lives in the fields
 * below and is reset by checkShadersList at the start of each pass.
 */
public class ColorRenderer extends RenderPass {

    /**
     * Maps each material to its compiled color-pass state: a clone of the material's color-pass
     * shader, its uniform cache, its light cache and the light renderer that last filled that
     * cache. startMaterialShader and hpopRender create entries lazily and rebuild them when the
     * color pass name changes. checkShadersList removes an entry once its material is no longer in
     * the material manager.
     */
    private HashMap<Material, CompiledMatShader> compiledShaders = new HashMap<Material, CompiledMatShader>();

    /**
     * Materials whose shader requests orderByZ. startMaterialShader collects them during the
     * opaque phase instead of drawing them there, and the list is cleared at the start of every
     * pass.
     */
    private List<TransparentMaterial> transparentMaterials = new LinkedList<>();

    /**
     * Per-object transparent draw list. renderTransparents builds it from transparentMaterials and
     * sorts it by negated squared camera distance.
     */
    private List<TransparentObject> transparentObjects = new LinkedList<>();

    /**
     * Materials whose shader requests drawInFront, queued by startMaterialShader during the opaque
     * phase and cleared at the start of every pass.
     */
    private List<DIFMaterial> difMaterials = new LinkedList<>();

    /**
     * Per-object draw-in-front list, built and drawn in renderDIF in collection order with no
     * sorting.
     */
    private List<DIFObject> difObjects = new LinkedList<>();

    /**
     * Times only the HPOP phase; its result goes to the pooled-objects slot of the profiler.
     */
    private TimeCounter counter = new TimeCounter();

    /**
     * Scratch buffer for the inverse view matrix, reused across setAttributes calls. When no
     * camera matrix is given, it is uploaded with whatever the previous inversion left in it.
     */
    private float[] inverseMatrix = new float[16];

    /**
     * Materials to drop from compiledShaders. They are gathered while iterating and removed
     * afterwards, because removing from a HashMap while iterating its entry set throws
     * ConcurrentModificationException.
     */
    private List<Material> deletedMaterials = new LinkedList<>();

    /**
     * A single reused result holder for startMaterialShader. When skipPass is true, shader and
     * mProgram still hold values from an earlier call, so callers must check skipPass before
     * reading them.
     */
    private ShaderSearchOutput shaderSearchOutput = new ShaderSearchOutput();

    /**
     * Nothing happens per world; all drawing starts from onCamera.
     */
    @Override
    public void onWorld(GraphicsEngine graphicsEngine) {

    }

    /**
     * No per-camera preparation is needed here; checkShadersList in pass does the per-pass reset.
     */
    @Override
    public void preCamera(GraphicsEngine graphicsEngine, Camera renderCamera) {

    }

    /**
     * Ensures resetAttributesSettedFrame runs only once per pass, before the first HPOP that is
     * drawn. checkShadersList sets it back to false at the start of each pass.
     */
    private boolean resetBeforeHPOP = false;

    /**
     * Entry point for each camera. lightZero may be null; every material then has its embedded
     * light attributes disabled instead of set.
     */
    public void onCamera(GraphicsEngine graphicsEngine, Camera renderCamera, float[] cameraFrustum, float[] cameraView, LightRenderer lightZero) {
        pass(graphicsEngine, renderCamera, cameraFrustum, cameraView, lightZero);
    }

    private void pass(GraphicsEngine graphicsEngine, Camera renderCamera, float[] cameraFrustum, float[] cameraView, LightRenderer lightZero) {
        // checkShadersList must run first. It empties the transparent and draw-in-front queues
        // that render refills, and it clears the per-shader flag that decides whether uniforms are
        // sent again.
        checkShadersList(graphicsEngine);
        render(graphicsEngine, cameraFrustum, cameraView, renderCamera, lightZero);
        // Restores default blending, because a shader with a changeBlend request may have left
        // another blend mode active.
        renderCamera.geometryFBO.setNormalBlend();

        //render pooled objects
        counter.start();
        renderHPOPs(graphicsEngine, cameraFrustum, cameraView, renderCamera, lightZero);
        renderCamera.geometryFBO.setNormalBlend();
        counter.finish();

        // Only the HPOP phase is recorded; the other phases are not timed here.
        Profiller.frameTimes.GRAPHICS_ENGINE_POOLOBJECTS.appendTime(counter.getTime());

        //transparent render here------------------------------------------------------------------
        renderTransparents(graphicsEngine, cameraFrustum, cameraView, renderCamera, lightZero);
        // renderTransparents and renderDIF only draw what render queued above, so they must come
        // after it in this order.
        renderCamera.geometryFBO.setNormalBlend();

        //renderDIF
        renderDIF(graphicsEngine, cameraFrustum, cameraView, renderCamera, lightZero);
        renderCamera.geometryFBO.setNormalBlend();
    }

    /**
     * Runs once per pass before any drawing. For each cached compiled shader it clears
     * attributesSetedThisFrame, so the first use of that shader this pass sends uniforms again. It
     * also checks by reference whether the shader's material is still in the material manager;
     * this linear scan costs about the number of compiled shaders times the number of materials. A
     * missing material has its cloned shader destroyed and its entry queued for removal.
     */
    private void checkShadersList(GraphicsEngine graphicsEngine) {
        transparentObjects.clear();
        transparentMaterials.clear();
        difMaterials.clear();
        difObjects.clear();

        for (HashMap.Entry<Material, CompiledMatShader> entry : compiledShaders.entrySet()) {
            Material key = entry.getKey();
            CompiledMatShader value = entry.getValue();

            if (value != null) {
                value.attributesSetedThisFrame = false;
            }

            boolean found = false;
            for (Material material : graphicsEngine.materialManager.materials) {
                if (material == key) {
                    found = true;
                    break;
                }
            }

            if (!found) {
                if (value != null) {
                    if (value.shaderV2 != null) {
                        value.shaderV2.destroy();
                    }
                }

                deletedMaterials.add(key);
            }
        }

        // Example: if material A was removed from the manager since the last pass, its entry is
        // dropped here and will not be found by renderTransparents or renderDIF. A newly added
        // material gets a fresh clone on its first use.
        for (Material deletedMaterial : deletedMaterials) {
            compiledShaders.remove(deletedMaterial);
        }
        deletedMaterials.clear();

        // Lets hpopRender reset the per-shader flags once more during this pass.
        resetBeforeHPOP = false;
    }

    /**
     * Clears attributesSetedThisFrame on every compiled shader. The next startMaterialShader or
     * hpopRender call for each shader then sends uniforms and light attributes again, even if
     * render already sent them in this pass.
     */
    private void resetAttributesSettedFrame() {
        for (HashMap.Entry<Material, CompiledMatShader> entry : compiledShaders.entrySet()) {
            CompiledMatShader value = entry.getValue();

            if (value != null) {
                value.attributesSetedThisFrame = false;
            }
        }
    }

    /**
     * Walks the materials by index. For each live vertex in a material's vertex map, it draws
     * three kinds of renderer that point at that same vertex instance: static ModelRenderers with
     * frustum culling, skeletal ModelRenderers through renderModifiedVertex, and
     * SkinnedModelRenderers with their skin attributes. It then draws the material's baked vertex
     * if the material has a renderable bake. The material's shader is started lazily, only when
     * something is about to draw. So a material whose renderers are all static and all culled
     * never binds its program and never reaches the transparent or draw-in-front queues.
     */
    private void render(GraphicsEngine graphicsEngine, float[] frustumMatrix, float[] cameraMatrix, Camera renderingCamera, LightRenderer lightZero) {
        Material material;
        for (int i = 0; i < graphicsEngine.materialManager.materials.size(); i++) {
            material = null;
            try {
                // An exception from get is swallowed; material stays null and this index is
                // skipped.
                material = graphicsEngine.materialManager.materials.get(i);
            } catch (Exception e) {
            }
            if (material != null) {
                // A material with no renderers of either kind draws nothing, even if it has a
                // bake.
                if (material.getModelRenderesLink().isEmpty() && material.getSkinnedmodelRenderesLink().isEmpty()) {
                    continue;
                }

                // A material with no vertexes stays in play only if it has a renderable bake. The
                // vertex loops below are then skipped, and only the bake is drawn.
                if (material.getVertexes().isEmpty()) {
                    if (!material.hasRenderableBake()) {
                        continue;
                    }
                }

                // shader and mProgram stay unset until startMaterialShader succeeds.
                // materialAttributesSetted tracks this across all vertexes and renderers of the
                // material, so the shader is started at most once per material here.
                ShaderV2 shader = null;
                int mProgram = 0;
                boolean materialAttributesSetted = false;

                // Set when startMaterialShader reports skipPass. That happens when there is no
                // shader, no color pass, or when the material was queued as transparent or
                // draw-in-front. The flag unwinds every loop, and the continue after the vertex
                // loop then skips the bake as well.
                boolean breakAllLoops = false;
                if (!material.getVertexes().isEmpty()) {
                    for (HashMap.Entry<Vertex, Vertex> vertexEntry : material.getVertexes().entrySet()) {
                        if (breakAllLoops) {
                            break;
                        }

                        Vertex vertexInList = vertexEntry.getValue();
                        // Null and garbage vertexes are skipped, together with every renderer that
                        // uses them.
                        if (vertexInList == null || vertexInList.isGarbage()) {
                            continue;
                        }

                        // Tracked per vertex. The attribute buffers of vertexInList are attached
                        // once and shared by every static renderer of this vertex. A skeletal
                        // renderer detaches them first, and a later static renderer attaches them
                        // again.
                        boolean vertexAttributesSetted = false;

                        VertexAttach attachment = null;
                        SkeletonAttach skeletonAttach = null;

                        // Every model renderer of the material is scanned for each vertex. Only
                        // renderers whose getVertex returns this same instance are drawn, so the
                        // cost is vertexes times renderers.
                        for (Map.Entry<ModelRenderer, ModelRenderer> entry : material.getModelRenderesLink().entrySet()) {
                            if (breakAllLoops) {
                                break;
                            }

                            ModelRenderer modelRenderer = entry.getKey();

                            if ((modelRenderer == null) || !modelRenderer.allowRender) {
                                continue;
                            }

                            Vertex vertex = modelRenderer.getVertex();

                            if (vertex == null) {
                                continue;
                            }

                            if (vertex == vertexInList) {
                                if (modelRenderer.skeleton == null) {
                                    boolean render = false;
                                    if (modelRenderer.gameObject != null) {
                                        // Culling uses isOnRect, passing the length of the global
                                        // scale vector together with the global position. With
                                        // disableGraphicsFovTesting set, or with no gameObject,
                                        // the renderer is drawn without a test.
                                        if (!modelRenderer.disableGraphicsFovTesting) {
                                            if (super.isOnRect(vertexInList, modelRenderer.gameObject.transform.getGlobalScale().lengthF(), modelRenderer.gameObject.transform.getGlobalPosition(), renderingCamera)) {
                                                render = true;
                                            }
                                        } else {
                                            render = true;
                                        }
                                    } else {
                                        render = true;
                                    }

                                    if (render) {
                                        if (!materialAttributesSetted) {
                                            // If the material was queued or has no usable shader,
                                            // break leaves this renderer loop and breakAllLoops
                                            // stops the skinned loop and the vertex loop.
                                            startMaterialShader(shaderSearchOutput, material, graphicsEngine, lightZero, frustumMatrix, cameraMatrix, renderingCamera);
                                            if(shaderSearchOutput.skipPass){
                                                breakAllLoops = true;
                                                break;
                                            }
                                            shader = shaderSearchOutput.shader;
                                            mProgram = shaderSearchOutput.mProgram;
                                            // Shaders with a changeBlend request set their own
                                            // blend mode; all other shaders get normal blending.
                                            if (shader.getRequests().changeBlend != null) {
                                                shader.getRequests().changeBlend.SetBlendMode(MainCore.pageToMainListener.getContext());
                                            } else {
                                                renderingCamera.geometryFBO.setNormalBlend();
                                            }

                                            materialAttributesSetted = true;
                                        }

                                        if (!vertexAttributesSetted) {
                                            // Attached once per vertex, together with empty
                                            // skeleton attributes. Both are released after all
                                            // renderers of this vertex, or earlier if a skeletal
                                            // renderer follows.
                                            attachment = graphicsEngine.attachVertexAttributes(vertexInList, mProgram, shader, false);
                                            skeletonAttach = graphicsEngine.attachEmptySkeletonAttributes(mProgram);
                                            vertexAttributesSetted = true;
                                        }

                                        // renderModel receives this renderer's own renderMatrix.
                                        // Its wireFrame flag chooses between wireframe and normal
                                        // fill.
                                        graphicsEngine.renderModel(mProgram, modelRenderer.renderMatrix, vertexInList, shader, modelRenderer.wireFrame ? GraphicsEngine.PolygonFillMode.WireFrame : GraphicsEngine.PolygonFillMode.Normal);
                                    }
                                } else {
                                    // Skeletal renderers skip frustum culling; they always start
                                    // the shader and draw.
                                    if (!materialAttributesSetted) {
                                        startMaterialShader(shaderSearchOutput, material, graphicsEngine, lightZero, frustumMatrix, cameraMatrix, renderingCamera);
                                        if(shaderSearchOutput.skipPass){
                                            breakAllLoops = true;
                                            break;
                                        }
                                        shader = shaderSearchOutput.shader;
                                        mProgram = shaderSearchOutput.mProgram;
                                        if (shader.getRequests().changeBlend != null) {
                                            shader.getRequests().changeBlend.SetBlendMode(MainCore.pageToMainListener.getContext());
                                        } else {
                                            renderingCamera.geometryFBO.setNormalBlend();
                                        }

                                        materialAttributesSetted = true;
                                    }

                                    // Shared vertex attributes attached for earlier static
                                    // renderers are released first, together with the VBO and VIO
                                    // bindings, because renderModifiedVertex is given the renderer
                                    // rather than vertexInList. Clearing the flag makes a later
                                    // static renderer attach them again.
                                    if (vertexAttributesSetted) {
                                        if (attachment != null) {
                                            graphicsEngine.dettachVertexAttributes(attachment);
                                        }

                                        if (skeletonAttach != null) {
                                            graphicsEngine.dettachSkeletonAttributes(skeletonAttach, mProgram);
                                        }

                                        graphicsEngine.vboController.unbindVBO();
                                        graphicsEngine.vioController.unbindVIO();

                                        vertexAttributesSetted = false;
                                    }

                                    graphicsEngine.renderModifiedVertex(shader, mProgram, modelRenderer);
                                }
                            }
                        }

                        // Skinned renderers that share this vertex. Unlike the static path, they
                        // have no frustum test.
                        for (Map.Entry<SkinnedModelRenderer, SkinnedModelRenderer> entry : material.getSkinnedmodelRenderesLink().entrySet()) {
                            SkinnedModelRenderer smr = entry.getKey();
                            if ((smr == null) || !smr.allowRender) {
                                continue;
                            }

                            Vertex vertex = smr.getVertex();
                            if (vertex == null) {
                                continue;
                            }

                            if (vertex == vertexInList) {
                                // A break here only leaves the skinned loop; breakAllLoops then
                                // stops the vertex loop at its next check.
                                if (!materialAttributesSetted) {
                                    startMaterialShader(shaderSearchOutput, material, graphicsEngine, lightZero, frustumMatrix, cameraMatrix, renderingCamera);
                                    if(shaderSearchOutput.skipPass){
                                        breakAllLoops = true;
                                        break;
                                    }
                                    shader = shaderSearchOutput.shader;
                                    mProgram = shaderSearchOutput.mProgram;
                                    if (shader.getRequests().changeBlend != null) {
                                        shader.getRequests().changeBlend.SetBlendMode(MainCore.pageToMainListener.getContext());
                                    } else {
                                        renderingCamera.geometryFBO.setNormalBlend();
                                    }

                                    materialAttributesSetted = true;
                                }

                                // Skin attributes are attached per renderer. A null result, or an
                                // attachment with enableAnimation false, skips the draw for this
                                // renderer.
                                SkinAttach skinAttach = graphicsEngine.attachSkinAttributes(smr, mProgram);
                                if (skinAttach == null) {
                                    continue;
                                }

                                if (!skinAttach.enableAnimation) {
                                    continue;
                                }

                                // Attaches vertex attributes if no earlier static renderer did.
                                // Empty skeleton attributes are not attached on this path.
                                if (!vertexAttributesSetted) {
                                    attachment = graphicsEngine.attachVertexAttributes(vertexInList, mProgram, shader, false);
                                    vertexAttributesSetted = true;
                                }

                                graphicsEngine.renderModel(mProgram, smr.renderMatrix, vertexInList, shader, GraphicsEngine.PolygonFillMode.Normal);
                                // After each skinned draw, the skin attributes are detached and
                                // the skeleton attribute is set back to 0 before the next
                                // renderer.
                                graphicsEngine.dettachSkinAttributes(skinAttach, mProgram);
                                graphicsEngine.setSkeletonAttribute(mProgram, 0);
                            }
                        }

                        // Releases this vertex's attributes and buffer bindings before moving on
                        // to the next vertex.
                        if (vertexAttributesSetted) {
                            if (attachment != null) {
                                graphicsEngine.dettachVertexAttributes(attachment);
                            }

                            if (skeletonAttach != null) {
                                graphicsEngine.dettachSkeletonAttributes(skeletonAttach, mProgram);
                            }

                            graphicsEngine.vboController.unbindVBO();
                            graphicsEngine.vioController.unbindVIO();
                        }
                    }

                    // The material was queued or has no shader, so its bake is skipped too.
                    if (breakAllLoops){
                        continue;
                    }
                }

                // The baked geometry is drawn once per material after all vertexes, reusing the
                // shader if the loops already started it.
                if (material.hasRenderableBake()) {
                    if (!materialAttributesSetted) {
                        startMaterialShader(shaderSearchOutput, material, graphicsEngine, lightZero, frustumMatrix, cameraMatrix, renderingCamera);
                        // Queued materials and materials without a shader skip the bake here.
                        if(shaderSearchOutput.skipPass){
                            continue;
                        }
                        shader = shaderSearchOutput.shader;
                        mProgram = shaderSearchOutput.mProgram;
                        if (shader.getRequests().changeBlend != null) {
                            shader.getRequests().changeBlend.SetBlendMode(MainCore.pageToMainListener.getContext());
                        } else {
                            renderingCamera.geometryFBO.setNormalBlend();
                        }
                    }

                    // The baked vertex is drawn with the baker's own matrix, always in normal fill
                    // mode.
                    graphicsEngine.renderSimpleVertex(
                            shader,
                            mProgram,
                            material.materialBaker.bakedVertex,
                            material.materialBaker.getMatrix(),
                            GraphicsEngine.PolygonFillMode.Normal
                    );
                }
            }
        }
    }

    /**
     * Works in two steps. First, every orderByZ material queued by render expands into one
     * TransparentObject per allowed renderer; then the list is sorted and drawn one object at a
     * time. The stored distance is the negated squared distance to the camera, so ascending order
     * draws the farthest object first. Example: squared distances 4 and 25 become -4 and -25, sort
     * as -25, -4, and the far object is drawn first. Objects without a gameObject get 55555, which
     * is larger than any negated distance, so they are drawn last.
     */
    private void renderTransparents(GraphicsEngine graphicsEngine, float[] frustumMatrix, float[] cameraMatrix, Camera renderingCamera, LightRenderer lightZero) {
        TransparentMaterial transparentMaterial;
        Material material;
        for (int i = 0; i < transparentMaterials.size(); i++) {
            transparentMaterial = null;
            try {
                // An exception from get is swallowed, and the index is skipped.
                transparentMaterial = transparentMaterials.get(i);
            } catch (Exception e) {
            }
            if (transparentMaterial != null) {
                material = transparentMaterial.material;
                if (material != null) {
                    if (material.getModelRenderesLink().size() > 0) {
                        // An exception while collecting stops collection for all remaining
                        // materials, because break leaves the outer for loop. Objects already
                        // added are still sorted and drawn.
                        try{
                            for (Map.Entry<ModelRenderer, ModelRenderer> entry : material.getModelRenderesLink().entrySet()) {
                                ModelRenderer modelRenderer = entry.getKey();
                                if ((modelRenderer == null) || !modelRenderer.allowRender) {
                                    continue;
                                }

                                Vertex vertex = modelRenderer.getVertex();

                                if (vertex == null) {
                                    continue;
                                }

                                if (modelRenderer.gameObject != null) {
                                    Vector3 objPos = modelRenderer.gameObject.transform.getGlobalPosition();
                                    // The distance is negated so that an ascending sort puts the
                                    // farthest objects first.
                                    float dis = -renderingCamera.gameObject.transform.getGlobalPosition().squaredDistance(objPos);
                                    // Only static renderers are frustum-tested; skeletal renderers
                                    // are always queued.
                                    if (modelRenderer.skeleton == null) {
                                        if (super.isOnRect(vertex, modelRenderer.gameObject.transform.getGlobalScale().lengthF(), modelRenderer.gameObject.transform.getGlobalPosition(), renderingCamera)) {
                                            transparentObjects.add(new TransparentObject(material, vertex, modelRenderer.renderMatrix, transparentMaterial.shaderV2, dis, modelRenderer.wireFrame ? GraphicsEngine.PolygonFillMode.WireFrame : GraphicsEngine.PolygonFillMode.Normal));
                                        }
                                    } else {
                                        transparentObjects.add(new TransparentObject(material, modelRenderer, modelRenderer.renderMatrix, transparentMaterial.shaderV2, dis, modelRenderer.wireFrame ? GraphicsEngine.PolygonFillMode.WireFrame : GraphicsEngine.PolygonFillMode.Normal));
                                    }
                                } else {
                                    if (modelRenderer.skeleton == null) {
                                        transparentObjects.add(new TransparentObject(material, vertex, modelRenderer.renderMatrix, transparentMaterial.shaderV2, 55555, modelRenderer.wireFrame ? GraphicsEngine.PolygonFillMode.WireFrame : GraphicsEngine.PolygonFillMode.Normal));
                                    } else {
                                        transparentObjects.add(new TransparentObject(material, modelRenderer, modelRenderer.renderMatrix, transparentMaterial.shaderV2, 55555, modelRenderer.wireFrame ? GraphicsEngine.PolygonFillMode.WireFrame : GraphicsEngine.PolygonFillMode.Normal));
                                    }
                                }
                            }
                        }catch (Exception e){
                            e.printStackTrace();
                            break;
                        }
                    }
                }
            }
        }

        try{
            // The comparator treats a null entry as distance 0. A failed sort is ignored, and the
            // list keeps its current order. Collections.sort is stable, so objects at equal
            // distance keep their collection order.
            Collections.sort(transparentObjects, new Comparator<TransparentObject>() {
                @Override
                public int compare(TransparentObject o1, TransparentObject o2) {
                    return Float.compare(o1 != null ? o1.distance : 0, o2 != null ? o2.distance : 0);
                }
            });
        }catch (Exception exp){

        }

        TransparentObject transparentObject;
        for (int i = 0; i < transparentObjects.size(); i++) {
            // No try here. Every entry was created with new during collection, so none is null.
            transparentObject = transparentObjects.get(i);

            material = transparentObject.material;
            if (material != null) {
                ShaderV2 shader = transparentObject.shaderV2;
                // The shader stored when the material was queued is the per-material compiled
                // clone, so its program is the one whose uniforms the cache describes.
                int mProgram = shader.getProgram();

                GLES202.glUseProgram(mProgram);

                // The entry can be missing if the material was dropped or rebuilt after queuing;
                // such an object is skipped with a printed message.
                CompiledMatShader compiledShader = compiledShaders.get(material);
                if(compiledShader == null){
                    System.out.println("ColorRenderer: fatal error: compiledShader = null");
                    continue;
                }

                // Unlike startMaterialShader, uniforms are sent for every transparent object
                // without checking attributesSetedThisFrame. The matGECache still skips uploads of
                // camera, fog and ambient values that have not changed.
                int textureQuantity = setAttributes(graphicsEngine, frustumMatrix, cameraMatrix, mProgram, shader, 0, material, compiledShader.matGECache, renderingCamera);

                if(lightZero != null){
                    // The light cache belongs to the LightRenderer recorded with it. If lightZero
                    // is a different renderer, the cache is reset and the new renderer is recorded
                    // before the attributes are set.
                    if(compiledShader.lightRenderer == null || compiledShader.lightRenderer != lightZero){
                        compiledShader.lightCache.reset();
                        compiledShader.lightRenderer = lightZero;
                    }
                    lightZero.setEmbedLightAttributes(graphicsEngine, mProgram, shader, textureQuantity, material, compiledShader.lightCache);
                }else{
                    // Without a light, the recorded renderer and its cache are cleared and
                    // embedded light attributes are disabled. The next pass that has a light then
                    // counts as a change of renderer.
                    compiledShader.lightRenderer = null;
                    compiledShader.lightCache.reset();
                    LightRenderer.disableEmbedLightAttributes(graphicsEngine, mProgram, shader, textureQuantity, material);
                }

                if (shader.getRequests().changeBlend != null) {
                    shader.getRequests().changeBlend.SetBlendMode(MainCore.pageToMainListener.getContext());
                } else {
                    renderingCamera.geometryFBO.setNormalBlend();
                }

                // Which draw path runs depends on whether the entry holds a vertex or a
                // modifiedModelRenderer. The vertex path attaches and releases its attributes
                // around a single draw.
                if(transparentObject.vertex != null) {
                    VertexAttach attachment = graphicsEngine.attachVertexAttributes(transparentObject.vertex, mProgram, shader, false);
                    SkeletonAttach skeletonAttach = graphicsEngine.attachEmptySkeletonAttributes(mProgram);

                    graphicsEngine.renderModel(mProgram, transparentObject.matrix, transparentObject.vertex, shader, transparentObject.polygonFillMode);

                    if (attachment != null) {
                        graphicsEngine.dettachVertexAttributes(attachment);
                    }

                    if (skeletonAttach != null) {
                        graphicsEngine.dettachSkeletonAttributes(skeletonAttach, mProgram);
                    }

                    graphicsEngine.vboController.unbindVBO();
                    graphicsEngine.vioController.unbindVIO();
                }

                if(transparentObject.modifiedModelRenderer != null){
                    graphicsEngine.renderModifiedVertex(shader, mProgram, transparentObject.modifiedModelRenderer);
                }

                // Blending is restored after each object, so one object's blend mode does not
                // carry over to the next.
                renderingCamera.geometryFBO.setNormalBlend();
            }
        }
    }

    /**
     * Resolves the material's ShaderV3 and its color pass, makes sure a compiled clone exists, and
     * then either queues the material for a later phase or binds the program. output.skipPass
     * reports the outcome: true when there is no shader, no color pass, or the material was queued
     * as drawInFront or orderByZ. It is false when output holds a bound shader and program.
     * Uniforms and light attributes are sent only on the first call per shader in a pass.
     */
    private void startMaterialShader(ShaderSearchOutput output, Material material, GraphicsEngine graphicsEngine, LightRenderer lightZero, float[] frustumMatrix, float[] cameraMatrix, Camera renderingCamera) {
        ShaderV3 matShader = material.getShader(graphicsEngine.shaderManager);
        if (matShader == null) {
            output.skipPass = true;
            return;
        } else {
            ShaderV2 colorPass = matShader.getColorPass();
            if (colorPass == null) {
                output.skipPass = true;
                return;
            }

            CompiledMatShader compiledShader = compiledShaders.get(material);
            if(compiledShader != null){
                // A compiled clone whose shader name differs from the current color pass is
                // destroyed and rebuilt from a fresh clone, so a material that switches shaders
                // draws with the new one from this call on.
                if(!compiledShader.shaderV2.name.equals(colorPass.name)){
                    compiledShader.destroy();
                    compiledShader = null;
                }
            }

            if (compiledShader == null) {
                // Each material gets its own clone, so its uniform cache and light state stay
                // separate from other materials that use the same color pass.
                compiledShader = new CompiledMatShader(colorPass.clone());
                compiledShaders.put(material, compiledShader);
            }

            ShaderV2 shader = compiledShader.shaderV2;

            // drawInFront is checked before orderByZ, so a shader that requests both is queued
            // only as draw-in-front. Queuing happens before glUseProgram, so nothing is sent to
            // the program here.
            if (shader.getRequests().drawInFront) {
                difMaterials.add(new DIFMaterial(material, shader));
                output.skipPass = true;
                return;
            }

            if (shader.getRequests().orderByZ) {
                transparentMaterials.add(new TransparentMaterial(material, shader));
                output.skipPass = true;
                return;
            }

            // glUseProgram runs on every call, even when uniforms were already sent this pass,
            // because other materials may have bound other programs in between.
            int mProgram = shader.getProgram();
            GLES202.glUseProgram(mProgram);

            // The flag is set before sending, so later calls for this shader in the same pass only
            // bind the program.
            if (!compiledShader.attributesSetedThisFrame) {
                compiledShader.attributesSetedThisFrame = true;

                int textureQuantity = setAttributes(graphicsEngine, frustumMatrix, cameraMatrix, mProgram, shader, 0, material, compiledShader.matGECache, renderingCamera);

                if(lightZero != null){
                    if(compiledShader.lightRenderer == null || compiledShader.lightRenderer != lightZero){
                        compiledShader.lightCache.reset();
                        compiledShader.lightRenderer = lightZero;
                    }
                    lightZero.setEmbedLightAttributes(graphicsEngine, mProgram, shader, textureQuantity, material, compiledShader.lightCache);
                }else{
                    compiledShader.lightRenderer = null;
                    compiledShader.lightCache.reset();
                    LightRenderer.disableEmbedLightAttributes(graphicsEngine, mProgram, shader, textureQuantity, material);
                }
            }

            output.shader = shader;
            output.mProgram = mProgram;
            output.skipPass = false;
        }
    }

    /**
     * Follows the same two-step shape as renderTransparents, but without sorting: objects draw in
     * difMaterials order and then in the iteration order of each material's renderer map. Static
     * renderers with a gameObject are culled by isOnRect. Static renderers without a gameObject,
     * and all skeletal renderers, are always queued.
     */
    private void renderDIF(GraphicsEngine graphicsEngine, float[] frustumMatrix, float[] cameraMatrix, Camera renderingCamera, LightRenderer lightZero) {
        DIFMaterial difMaterial;
        Material material;
        for (int i = 0; i < difMaterials.size(); i++) {
            difMaterial = null;
            try {
                // An exception from get is swallowed, and the index is skipped.
                difMaterial = difMaterials.get(i);
            } catch (Exception e) {
            }
            if (difMaterial != null) {
                material = difMaterial.material;
                if (material != null) {
                    if (material.getModelRenderesLink().size() > 0) {
                        try{
                            for (Map.Entry<ModelRenderer, ModelRenderer> entry : material.getModelRenderesLink().entrySet()) {
                                ModelRenderer modelRenderer = entry.getKey();
                                if ((modelRenderer == null) || !modelRenderer.allowRender) {
                                    continue;
                                }

                                Vertex vertex = modelRenderer.getVertex();

                                if (vertex == null) {
                                    continue;
                                }

                                if (modelRenderer.skeleton == null) {
                                    if (modelRenderer.gameObject != null) {
                                        if (super.isOnRect(vertex, modelRenderer.gameObject.transform.getGlobalScale().lengthF(), modelRenderer.gameObject.transform.getGlobalPosition(), renderingCamera)) {
                                            difObjects.add(new DIFObject(material, vertex, modelRenderer.renderMatrix, difMaterial.shaderV2, modelRenderer.wireFrame ? GraphicsEngine.PolygonFillMode.WireFrame : GraphicsEngine.PolygonFillMode.Normal));
                                        }
                                    } else {
                                        difObjects.add(new DIFObject(material, vertex, modelRenderer.renderMatrix, difMaterial.shaderV2, modelRenderer.wireFrame ? GraphicsEngine.PolygonFillMode.WireFrame : GraphicsEngine.PolygonFillMode.Normal));
                                    }
                                } else {
                                    difObjects.add(new DIFObject(material, modelRenderer, modelRenderer.renderMatrix, difMaterial.shaderV2, modelRenderer.wireFrame ? GraphicsEngine.PolygonFillMode.WireFrame : GraphicsEngine.PolygonFillMode.Normal));
                                }
                            }
                        }catch (Exception e){
                            // An exception stops collection for all remaining materials; objects
                            // already queued still draw.
                            e.printStackTrace();
                            break;
                        }
                    }
                }
            }
        }

        DIFObject difObject;
        for (int i = 0; i < difObjects.size(); i++) {
            difObject = null;

            try {
                // A failed get is printed; difObject stays null and the entry is skipped.
                difObject = difObjects.get(i);
            } catch (Exception e) {
                e.printStackTrace();
            }

            if (difObject != null) {
                material = difObject.material;
                if (material != null) {
                    ShaderV2 shader = difObject.shaderV2;
                    int mProgram = shader.getProgram();

                    GLES202.glUseProgram(mProgram);

                    CompiledMatShader compiledShader = compiledShaders.get(material);
                    if(compiledShader == null){
                        System.out.println("ColorRenderer: fatal error: compiledShader = null");
                        continue;
                    }

                    // Uniforms are sent again for every object, as in renderTransparents, and the
                    // matGECache skips unchanged values.
                    int textureQuantity = setAttributes(graphicsEngine, frustumMatrix, cameraMatrix, mProgram, shader, 0, material, compiledShader.matGECache, renderingCamera);

                    if(lightZero != null){
                        if(compiledShader.lightRenderer == null || compiledShader.lightRenderer != lightZero){
                            compiledShader.lightCache.reset();
                            compiledShader.lightRenderer = lightZero;
                        }
                        lightZero.setEmbedLightAttributes(graphicsEngine, mProgram, shader, textureQuantity, material, compiledShader.lightCache);
                    }else{
                        compiledShader.lightRenderer = null;
                        compiledShader.lightCache.reset();
                        LightRenderer.disableEmbedLightAttributes(graphicsEngine, mProgram, shader, textureQuantity, material);
                    }

                    if (shader.getRequests().changeBlend != null) {
                        shader.getRequests().changeBlend.SetBlendMode(MainCore.pageToMainListener.getContext());
                    } else {
                        renderingCamera.geometryFBO.setNormalBlend();
                    }

                    //clear depth so this object is drawn over everything rendered before
                    GLES202.glClear(GLES202.GL_DEPTH_BUFFER_BIT);

                    // The depth clear runs for each object, so every draw-in-front object also
                    // covers the ones drawn before it. The order of difObjects therefore decides
                    // which object ends up on top.
                    if(difObject.vertex != null) {
                        VertexAttach attachment = graphicsEngine.attachVertexAttributes(difObject.vertex, mProgram, shader, false);
                        SkeletonAttach skeletonAttach = graphicsEngine.attachEmptySkeletonAttributes(mProgram);

                        graphicsEngine.renderModel(mProgram, difObject.matrix, difObject.vertex, shader, difObject.polygonFillMode);

                        if (attachment != null) {
                            graphicsEngine.dettachVertexAttributes(attachment);
                        }

                        if (skeletonAttach != null) {
                            graphicsEngine.dettachSkeletonAttributes(skeletonAttach, mProgram);
                        }

                        graphicsEngine.vboController.unbindVBO();
                        graphicsEngine.vioController.unbindVIO();
                    }

                    if(difObject.modifiedModelRenderer != null){
                        graphicsEngine.renderModifiedVertex(shader, mProgram, difObject.modifiedModelRenderer);
                    }

                    // Blending is restored after each object, so its blend mode does not affect
                    // the next one.
                    renderingCamera.geometryFBO.setNormalBlend();
                }
            }
        }
    }

    /**
     * Iterates the engine's hpopList. Pools with no HPOs are skipped before any shader or flag is
     * touched, so they do not trigger the per-pass reset.
     */
    private void renderHPOPs(GraphicsEngine graphicsEngine, float[] frustumMatrix, float[] cameraMatrix, Camera renderingCamera, LightRenderer lightZero) {
        for (HPOP hpop : graphicsEngine.hpopList) {
            if (!hpop.getHpos().isEmpty()) {
                hpopRender(hpop, graphicsEngine, renderingCamera, frustumMatrix, cameraMatrix, lightZero);
            }
        }
    }

    /**
     * Draws every HPO of one pool with the material and vertex of the pool's mesh renderer.
     * Attributes are bound once, and renderModel runs once per visible HPO with that HPO's matrix.
     * Each HPO gets a distance, which is either computed now or taken from the last frame, then an
     * optional field-of-view dot-product test, then a maximum distance test.
     */
    private void hpopRender(HPOP hpop, GraphicsEngine graphicsEngine, Camera renderingCamera, float[] frustumMatrix, float[] cameraMatrix, LightRenderer lightZero) {
        if (hpop.getMeshRenderer() == null) {
            return;
        }

        // The first pool drawn in a pass resets the per-shader flags, so each compiled shader used
        // here sends its uniforms once more after the opaque phase.
        if (!resetBeforeHPOP) {
            resetAttributesSettedFrame();
            resetBeforeHPOP = true;
        }

        Material material = hpop.getMeshRenderer().material;
        Vertex vertex = hpop.getMeshRenderer().getVertex();

        if (material != null && vertex != null) {
            // makeScheduledChanges runs before the shader is looked up, each time this pool is
            // drawn.
            material.makeScheduledChanges(Core.engine);

            ShaderV3 matShader = material.getShader(graphicsEngine.shaderManager);
            if (matShader == null) {
                return;
            } else {
                ShaderV2 colorPass = matShader.getColorPass();

                if (colorPass == null) {
                    return;
                }

                CompiledMatShader compiledShader = compiledShaders.get(material);
                if(compiledShader != null){
                    // As in startMaterialShader, a name mismatch with the current color pass
                    // rebuilds the clone before drawing.
                    if(!compiledShader.shaderV2.name.equals(colorPass.name)){
                        compiledShader.shaderV2.destroy();
                        compiledShader = null;
                    }
                }

                if (compiledShader == null) {
                    compiledShader = new CompiledMatShader(colorPass.clone());
                    compiledShaders.put(material, compiledShader);
                }

                ShaderV2 shader = compiledShader.shaderV2;

                int mProgram = shader.getProgram();
                // The program is bound for the whole pool. Uniforms are sent only if this shader
                // has not sent them since the reset.
                GLES202.glUseProgram(mProgram);

                if (!compiledShader.attributesSetedThisFrame) {
                    compiledShader.attributesSetedThisFrame = true;

                    int textureQuantity = setAttributes(graphicsEngine, frustumMatrix, cameraMatrix, mProgram, shader, 0, material, compiledShader.matGECache, renderingCamera);

                    if(lightZero != null){
                        if(compiledShader.lightRenderer == null || compiledShader.lightRenderer != lightZero){
                            compiledShader.lightCache.reset();
                            compiledShader.lightRenderer = lightZero;
                        }
                        lightZero.setEmbedLightAttributes(graphicsEngine, mProgram, shader, textureQuantity, material, compiledShader.lightCache);
                    }else{
                        compiledShader.lightRenderer = null;
                        compiledShader.lightCache.reset();
                        LightRenderer.disableEmbedLightAttributes(graphicsEngine, mProgram, shader, textureQuantity, material);
                    }
                }

                // Attached once for the whole pool, since every HPO draws the same vertex; they
                // are released after the loop.
                VertexAttach attachment = graphicsEngine.attachVertexAttributes(vertex, mProgram, shader, false);
                SkeletonAttach skeletonAttach = graphicsEngine.attachEmptySkeletonAttributes(mProgram);

                Vector3 cameraForward = null;
                Vector3 cameraPos = null;
                // calculateFov reads the same flag as fovEnabled, so both are true or both are
                // false.
                boolean fovEnabled = hpop.isFovCulling();
                boolean calculateFov = hpop.isFovCulling();
                boolean calculateDistance = hpop.isCalculateDistance();

                // cameraPos and cameraForward are fetched when FOV culling or calculateDistance is
                // on. With both off, dis falls back to the HPO's stored last-frame distance.
                if ((fovEnabled && calculateFov) || calculateDistance) {
                    // Both vectors are read once per pool and shared by every HPO in it.
                    cameraForward = renderingCamera.gameObject.transform.forward();
                    cameraPos = renderingCamera.gameObject.transform.getGlobalPosition();
                }

                // Comparisons use squared distances, so both limits are squared as well. Example:
                // a minimal distance of 10 gives 100, and a max render distance of 50 gives 2500.
                // An HPO at squared distance 64 skips the field-of-view test, and one at 2500 or
                // more is not drawn.
                float minimalDistance = (hpop.getMinimalDistance() * hpop.getMinimalDistance());
                float maxDistance = (hpop.maxRenderDistance * hpop.maxRenderDistance);
                // Without enableMaxRenderDistance, the camera's render distance sets the limit,
                // also squared.
                if(!hpop.enableMaxRenderDistance){
                    maxDistance = ((renderingCamera.getRenderDistance() * renderingCamera.getRenderDistance()));
                }

                for (int i = 0; i < hpop.getHpos().size(); i++) {
                    // This counts every slot, including null ones. renderedPooledObjectCount
                    // below counts only drawn objects.
                    Core.engine.pooledObjectCount++;
                    HPO hpo = null;
                    try {
                        // The list is read by index through getHposNonCheck. An exception leaves
                        // hpo null, and that slot is skipped.
                        hpo = hpop.getHposNonCheck().get(i);
                    } catch (Exception e) {
                    }
                    if (hpo != null) {
                        boolean render = true;

                        float dis;

                        if (calculateDistance) {
                            if (cameraPos != null) {
                                // The fresh distance is stored, so frames with calculateDistance
                                // off can reuse it.
                                dis = hpo.getPosition().squaredDistance(cameraPos);
                                hpo.setLastFrameDistance(dis);
                            } else {
                                dis = hpo.getLastFrameDistance();
                            }
                        } else {
                            // The last stored distance is used, from whichever earlier frame
                            // computed it.
                            dis = hpo.getLastFrameDistance();
                        }

                        if (fovEnabled) {
                            if (calculateFov) {
                                if (cameraForward != null) {
                                    // The field-of-view test applies only at or beyond
                                    // minimalDistance; closer HPOs always pass it.
                                    if (dis >= minimalDistance) {
                                        // The direction comes from remove(cameraPos), is
                                        // normalized, and is dotted with the camera's forward
                                        // vector, then compared with getFovcBias. Example, with a
                                        // bias of 0.5 and a unit forward vector: an HPO straight
                                        // ahead (dot 1) is drawn, one at 90 degrees (dot 0) is
                                        // not, and one behind (dot -1) is not.
                                        final Vector3 dir = hpo.getPosition().remove(cameraPos);
                                        final float dot = dir.normalize().dotProduct(cameraForward);

                                        render = !(dot < hpop.getFovcBias());
                                    }
                                }
                            }
                        }

                        if (render) {
                            // The comparison is strict, so an HPO exactly at the squared limit is
                            // not drawn.
                            if (dis < maxDistance) {
                                Core.engine.renderedPooledObjectCount++;
                                graphicsEngine.renderModel(mProgram, hpo.getMatrix(), vertex, shader, GraphicsEngine.PolygonFillMode.Normal);
                            }
                        }
                    }
                }

                // Releases the pool's attributes and buffer bindings before the next pool binds
                // its own.
                if (attachment != null) {
                    graphicsEngine.dettachVertexAttributes(attachment);
                }

                if (skeletonAttach != null) {
                    graphicsEngine.dettachSkeletonAttributes(skeletonAttach, mProgram);
                }

                graphicsEngine.vboController.unbindVBO();
                graphicsEngine.vioController.unbindVIO();
            }
        }
    }

    /**
     * Sends the camera, fog, ambient and light-buffer uniforms that the shader's requests ask for,
     * then lets the material send its own, and returns the next free texture unit. textureQuantity
     * comes in as the first free unit, and every caller here passes 0. Example: with the light
     * buffer bound it takes unit 0, the material continues from 1, and the light attributes start
     * at whatever the material returns.
     */
    private int setAttributes(GraphicsEngine graphicsEngine, float[] frustumMatrix, float[] cameraMatrix, int mProgram, ShaderV2 shader, int textureQuantity, Material material, MatGECache matGECache, Camera camera) {
        //Shader: projectionMatrix------------------------------------------------------------------
        if (shader.getRequests().projectionMatrix) {
            // The cache holds the last matrix sent to this compiled program, so an unchanged
            // camera causes no uniform lookup or upload.
            if (!MatrixUtils.equals(matGECache.lastSentProjectionMatrix, frustumMatrix)) {
                int uPMatrixH = GLES202.glGetUniformLocation(mProgram, "u_PMatrix");
                // A null frustum uploads a zero matrix and leaves the cache unchanged, so the
                // comparison runs again on the next call.
                if (frustumMatrix != null) {
                    GLES202.glUniformMatrix4fv(uPMatrixH, 1, false, frustumMatrix, 0);
                    MatrixUtils.copy(frustumMatrix, matGECache.lastSentProjectionMatrix);
                } else {
                    GLES202.glUniformMatrix4fv(uPMatrixH, 1, false, new float[16], 0);
                }
            }
        }

        //Shader: cameraMatrix------------------------------------------------------------------
        if (shader.getRequests().viewMatrix) {
            if (!MatrixUtils.equals(matGECache.lastSentViewMatrix, cameraMatrix)) {
                int uVMatrixH = GLES202.glGetUniformLocation(mProgram, "u_VMatrix");
                if (cameraMatrix != null) {
                    GLES202.glUniformMatrix4fv(uVMatrixH, 1, false, cameraMatrix, 0);
                    MatrixUtils.copy(cameraMatrix, matGECache.lastSentViewMatrix);
                } else {
                    GLES202.glUniformMatrix4fv(uVMatrixH, 1, false, new float[16], 0);
                }

                // glGetUniformLocation returns -1 when the program has no such uniform. The
                // inverse is sent when the shader requests it or when the uniform exists, and only
                // when the view matrix changed.
                int u_inverse_VMatrix = GLES202.glGetUniformLocation(mProgram, "u_inverse_VMatrix");
                if (shader.getRequests().inverseViewMatrix || u_inverse_VMatrix >= 0) {
                    if (cameraMatrix != null) {
                        // Identity is set first because Android's invertM returns false without
                        // writing when the matrix is singular; identity is then uploaded instead
                        // of older data.
                        Matrix.setIdentityM(inverseMatrix, 0);
                        Matrix.invertM(inverseMatrix, 0, cameraMatrix, 0);
                    }
                    GLES202.glUniformMatrix4fv(u_inverse_VMatrix, 1, false, inverseMatrix, 0);
                }
            }
        }

        //Shader Fog Color------------------------------------------------------------------
        if (shader.getRequests().fog) {
            // The fog color is compared by its int value. A color change sends all four float
            // channels and stores the new int.
            if (matGECache.lastSentFogColor != Core.worldController.loadedScene.getLigthSettings().fogColor.intColor) {
                int fogColor = GLES202.glGetUniformLocation(mProgram, "u_fogColor");
                GLES202.glUniform4f(fogColor,
                        Core.worldController.loadedScene.getLigthSettings().fogColor.getFRed(),
                        Core.worldController.loadedScene.getLigthSettings().fogColor.getFGreen(),
                        Core.worldController.loadedScene.getLigthSettings().fogColor.getFBlue(),
                        Core.worldController.loadedScene.getLigthSettings().fogColor.getFAlpha());

                matGECache.lastSentFogColor = Core.worldController.loadedScene.getLigthSettings().fogColor.intColor;
            }

            float fogStart = Core.worldController.loadedScene.getLigthSettings().getFogStart();
            float fogEnd = Core.worldController.loadedScene.getLigthSettings().getFogEnd();
            LigthSettings.FogType fogType = Core.worldController.loadedScene.getLigthSettings().getFogType();

            // The fog start, end and type are sent together whenever any one of them changes. The
            // third component is 0 for LinearSimple and 1 for every other fog type.
            if ((matGECache.lastSentFogStart != fogStart) || (matGECache.lastSentFogEnd != fogEnd) || (matGECache.lastSentFogType != fogType)) {
                int attribute = GLES202.glGetUniformLocation(mProgram, "u_fogLengths");
                GLES202.glUniform3f(attribute, fogStart, fogEnd, fogType == LigthSettings.FogType.LinearSimple ? 0 : 1);

                matGECache.lastSentFogStart = fogStart;
                matGECache.lastSentFogEnd = fogEnd;
                matGECache.lastSentFogType = fogType;
            }
        }

        //Shader: ambientColor------------------------------------------------------------------
        if (shader.getRequests().ambientColor) {
            // The ambient color is compared by its int value and sent with alpha fixed at 1.
            if (matGECache.lastSentAmbientColor != Core.worldController.loadedScene.getLigthSettings().ambientColor.intColor) {
                int ambientColor = GLES202.glGetUniformLocation(mProgram, "u_ambientColor");
                GLES202.glUniform4f(ambientColor,
                        Core.worldController.loadedScene.getLigthSettings().ambientColor.getFRed(),
                        Core.worldController.loadedScene.getLigthSettings().ambientColor.getFGreen(),
                        Core.worldController.loadedScene.getLigthSettings().ambientColor.getFBlue(),
                        1);

                matGECache.lastSentAmbientColor = Core.worldController.loadedScene.getLigthSettings().ambientColor.intColor;
            }
        }

        //Shader: lightBuffer--------------------------------------------------------------------------------------------------------
        if (shader.getRequests().lightBuffer) {
            // The light buffer is bound only when the camera's light FBO has a color texture
            // loaded in OpenGL. Otherwise no texture unit is used, and u_screenOptions is not
            // sent.
            if (camera.lightFBO != null) {
                if (camera.lightFBO.color != null) {
                    if(camera.lightFBO.color.loadedInOpenGL){
                        int attributeLocation = GLES202.glGetUniformLocation(mProgram, "u_lightBuffer");
                        GLES202.glUniform1i(attributeLocation, textureQuantity);
                        GLES202.glActiveTexture(GLES202.GL_TEXTURE0 + textureQuantity);
                        GLES202.glBindTexture(GLES202.GL_TEXTURE_2D, camera.lightFBO.color.ID);

                        textureQuantity++;

                        int screenSizeAttribute = GLES202.glGetUniformLocation(mProgram, "u_screenOptions");
                        // Sends the light FBO's width and height plus determineLightsDivisor.
                        GLES202.glUniform3f(screenSizeAttribute, camera.lightFBO.width, camera.lightFBO.height, graphicsEngine.determineLightsDivisor());
                    }
                }
            }
        }

        // The material's own setAttributes continues from the current unit, and its return value
        // becomes the result of this method.
        return material.setAttributes(graphicsEngine, textureQuantity, shader, mProgram, matGECache.materialEntriesCache);
    }

    /**
     * Destroys every compiled shader and empties the map. A later pass creates new clones lazily
     * on first use of each material.
     */
    public void destroy(){
        for (HashMap.Entry<Material, CompiledMatShader> entry : compiledShaders.entrySet()) {
            CompiledMatShader value = entry.getValue();

            if (value != null) {
                value.destroy();
            }
        }
        compiledShaders.clear();

        deletedMaterials.clear();
    }
}

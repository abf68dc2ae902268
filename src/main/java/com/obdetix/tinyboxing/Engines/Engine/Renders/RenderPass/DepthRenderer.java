/*
 * Draws depth for each camera. For every material that has linked renderers, it takes the material
 * shader's depth pass and keeps a per-material clone of it in compiledLightShaders. It draws
 * baked, modified and skinned geometry with that clone, then draws every HPOP's instances using
 * the same clone cache. onCamera runs pass, which first prunes clones whose materials have left
 * the material manager and clears their per-frame flags, so setAttributes runs at most once per
 * clone per frame. Each clone's LightCache skips re-sending a projection or view matrix equal to
 * the last one sent, and the HPOP step is timed into Profiller.
 */
package com.obdetix.tinyboxing.Engines.Engine.Renders.RenderPass;

import android.opengl.Matrix;

import com.obdetix.tinyboxing.Activities.Main.Core.MainCore;
import com.obdetix.tinyboxing.Core.Core;
import com.obdetix.tinyboxing.Engines.Engine.Controllers.ObjEntry;
import com.obdetix.tinyboxing.Engines.Engine.Renders.ShaderV2.ShaderV2;
import com.obdetix.tinyboxing.Engines.Engine.Renders.ShaderV3.ShaderV3;
import com.obdetix.tinyboxing.Engines.Engine.VOS.ComponentsV2.Camera.Camera;
import com.obdetix.tinyboxing.Engines.Engine.VOS.ComponentsV2.HPOP.HPOP;
import com.obdetix.tinyboxing.Engines.Engine.VOS.ComponentsV2.HPOP.Utils.HPO;
import com.obdetix.tinyboxing.Engines.Engine.VOS.ComponentsV2.Mesh.ModelRenderer;
import com.obdetix.tinyboxing.Engines.Engine.VOS.ComponentsV2.Mesh.Primitives.Vertex;
import com.obdetix.tinyboxing.Engines.Engine.VOS.ComponentsV2.Mesh.SkinnedModelRenderer;
import com.obdetix.tinyboxing.Engines.Engine.VOS.Material.Material;
import com.obdetix.tinyboxing.Engines.Engine.VOS.Profiller.Extends.TimeCounter;
import com.obdetix.tinyboxing.Engines.Engine.VOS.Profiller.Profiller;
import com.obdetix.tinyboxing.Engines.Engine.VOS.Vector.Vector3.Vector3;
import com.obdetix.tinyboxing.Engines.Graphics.GraphicsEngine;
import com.obdetix.tinyboxing.Engines.Graphics.VOS.GLES202;
import com.obdetix.tinyboxing.Engines.Graphics.VOS.SkeletonAttach;
import com.obdetix.tinyboxing.Engines.Graphics.VOS.VertexAttach;
import com.obdetix.tinyboxing.Engines.Utils.Mathematicals.MatrixUtils;

import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

public class DepthRenderer extends RenderPass {

    /**
     * One cloned depth shader per material. A clone is replaced when the material's depth pass
     * changes name, and destroyed once the material is no longer in the material manager.
     */
    private HashMap<Material, CompiledLightShader> compiledLightShaders = new HashMap<Material, CompiledLightShader>();

    /**
     * Scratch lists rebuilt for each material in renderMaterials. modifiedObjects collects model
     * renderers that have a skeleton and skinnedObjects collects skinned renderers; both are drawn
     * and then cleared.
     */
    private List<ModelRenderer> modifiedObjects = new LinkedList<ModelRenderer>();
    private List<SkinnedModelRenderer> skinnedObjects = new LinkedList<SkinnedModelRenderer>();
    /**
     * Measures only the HPOP part of each pass.
     */
    private TimeCounter counter = new TimeCounter();

    /**
     * Reused output buffer for the inverse view matrix, so no array is allocated per upload.
     */
    private float[] inverseMatrix = new float[16];
    /**
     * Materials found stale during checkShadersList. Removal waits until after the entrySet loop,
     * because removing from the HashMap while iterating it would throw
     * ConcurrentModificationException.
     */
    private List<Material> deletedMaterials = new LinkedList<Material>();

    @Override
    public void onWorld(GraphicsEngine gfx) {

    }

    @Override
    public void preCamera(GraphicsEngine gfx, Camera renderCamera) {
    }

    public void onCamera(GraphicsEngine gfx, Camera renderCamera, float[] cameraFrustum, float[] cameraView) {
        pass(gfx,renderCamera,cameraFrustum,cameraView);
    }

    /**
     * checkShadersList must run first because it resets attributesSetedThisFrame; without it,
     * uniforms would be sent only on the first frame a clone exists.
     */
    private void pass(GraphicsEngine gfx, Camera renderCamera, float[] cameraFrustum, float[] cameraView) {

        //clear unused light shaders
        checkShadersList(gfx);

        renderMaterials(gfx, cameraFrustum, cameraView, renderCamera);

        // Puts the camera's geometry FBO back to normal blending, since shaders may have changed
        // the blend mode through changeBlend. It is repeated after the HPOPs for the same reason.
        renderCamera.geometryFBO.setNormalBlend();

        counter.start();
        renderHPOPs(gfx, cameraFrustum, cameraView, renderCamera);
        renderCamera.geometryFBO.setNormalBlend();
        counter.finish();
        // The measured HPOP time is appended to the GRAPHICS_ENGINE_POOLOBJECTS record of the
        // current frame.
        Profiller.frameTimes.GRAPHICS_ENGINE_POOLOBJECTS.appendTime(counter.getTime());
    }

    /**
     * For each material it counts drawable objects and skips the material if the count is zero.
     * Otherwise it binds the material's cached depth shader, sends camera uniforms once per frame,
     * then draws the baked vertex, the modified renderers and the skinned renderers in that order.
     */
    private void renderMaterials(GraphicsEngine gfx, float[] frustumMatrix, float[] cameraMatrix, Camera renderingCamera) {



        // The size is re-read every iteration and get is wrapped in try, so an index that fails or
        // holds null is skipped instead of ending the frame.
        for (int i = 0; i < gfx.materialManager.materials.size(); i++) {
            Material material = null;
            try {
                material = gfx.materialManager.materials.get(i);
            } catch (Exception e) {
                continue;
            }

            if (material == null) continue;

            //если нет связанных объектов - продолжаем цикл
            if (!(material.getModelRenderesLink().size() > 0 || material.getSkinnedmodelRenderesLink().size() > 0)) continue;

            ModelRenderer modelRenderer;
            int renderQuantity = 0;

            //считаем кол-во видимых объектов и складываем все в отдельные массивы
            modifiedObjects.clear();
            skinnedObjects.clear();



            try {
                //todo fix null point exception
                if (Core.engine.vertexController != null) {
                    for (Map.Entry<String, Vertex> entry : Core.engine.vertexController.vertexes.entrySet()) {
                        String vertexName = entry.getKey();
                        Vertex objectVertex = entry.getValue();
                    }
                }

                //todo fix null point exception
                if (Core.engine.objController != null) {
                    for (ObjEntry objEntry : Core.engine.objController.objs) {
                        if (objEntry == null) continue;
                        if (objEntry.mesh == null) continue;
                        boolean b = objEntry.mesh.loaded;
                    }
                }

                //проходимся по связанным с материалом объектами
                for (Map.Entry<ModelRenderer, ModelRenderer> entry : material.getModelRenderesLink().entrySet()) {

                    modelRenderer = entry.getKey();
                    if (modelRenderer == null) continue;
                    if (!modelRenderer.allowRender) continue;

                    Vertex vertex = modelRenderer.getVertex();
                    if (vertex == null) continue;


                    //обычный объект?
                    if (modelRenderer.skeleton == null) {
                        // Renderers without a skeleton add to renderQuantity only if isOnRect
                        // accepts them, given the global scale's length and the global position.
                        // Renderers with a skeleton skip that test and are queued in
                        // modifiedObjects.
                        if (isOnRect(vertex, modelRenderer.gameObject.transform.getGlobalScale().lengthF(), modelRenderer.gameObject.transform.getGlobalPosition(), renderingCamera))
                            renderQuantity++;
                    } else {
                        modifiedObjects.add(modelRenderer);
                        renderQuantity++;
                    }

                }
            } catch (Exception e) {
                // An exception here skips this material only; the remaining ones are still drawn.
                continue;
            }



            try {
                // Skinned renderers go through the same allowRender and vertex checks and are
                // queued without a visibility test. An exception here stops the loop over all
                // remaining materials.
                for (Map.Entry<SkinnedModelRenderer, SkinnedModelRenderer> entry : material.getSkinnedmodelRenderesLink().entrySet()) {
                    //объекта скиннинга?
                    SkinnedModelRenderer skinnedModelRenderer = entry.getKey();
                    if (skinnedModelRenderer == null) continue;
                    if (!skinnedModelRenderer.allowRender) continue;

                    Vertex vertex = skinnedModelRenderer.getVertex();
                    if (vertex == null) continue;

                    skinnedObjects.add(skinnedModelRenderer);
                    renderQuantity++;
                }
            } catch (Exception e) {
                e.printStackTrace();
                break;
            }

            //проверяем, если материал содержит запеченные объекты, то +=1
            if (material.materialBaker != null && material.materialBaker.bakedVertex != null) renderQuantity++;


            //рендерим все в материале
            if (renderQuantity != 0) {

                // For example, one renderer accepted by isOnRect plus a baked vertex gives
                // renderQuantity 2, so the material is drawn. A material whose shader or depth
                // pass is null is skipped.
                ShaderV3 matShader = material.getShader(gfx.shaderManager);
                if (matShader == null || matShader.getDepthPass() == null) continue;

                ShaderV2 depthPass = matShader.getDepthPass();

                CompiledLightShader compiledShader = compiledLightShaders.get(material);
                // If the material's depth pass now has a different name from the cloned one, the
                // old clone's ShaderV2 is destroyed and a fresh clone is made below.
                if (compiledShader != null && !compiledShader.shaderV2.name.equals(depthPass.name)) {
                    compiledShader.shaderV2.destroy();
                    compiledShader = null;
                }

                if (compiledShader == null) {
                    // A clone is stored rather than depthPass itself, so each material keeps its
                    // own ShaderV2 instance and LightCache.
                    compiledShader = new CompiledLightShader(depthPass.clone());
                    compiledLightShaders.put(material, compiledShader);
                }

                ShaderV2 shader = compiledShader.shaderV2;

                int mProgram;
                mProgram = shader.getProgram();

                //применяем шейдер
                GLES202.glUseProgram(mProgram);

                // GL keeps uniform values per program, so sending them once per frame is enough
                // even after other programs were bound. A material's clone is shared by
                // renderMaterials and hpopRender, so whichever runs first in the frame sends the
                // uniforms.
                if (!compiledShader.attributesSetedThisFrame) {
                    compiledShader.attributesSetedThisFrame = true;
                    setAttributes(gfx, frustumMatrix, cameraMatrix, mProgram, shader, 0, material, compiledShader.lightCache);
                }

                // A shader may request its own blend mode; pass restores normal blending
                // afterwards.
                if (shader.getRequests().changeBlend != null) {
                    shader.getRequests().changeBlend.SetBlendMode(MainCore.pageToMainListener.getContext());
                }

                //рендер запеченных обьектов

                if (material.materialBaker != null && material.materialBaker.bakedVertex != null) {
                    // Baked geometry is drawn with the baker's own matrix.
                    gfx.renderSimpleVertex(shader, mProgram, material.materialBaker.bakedVertex, material.materialBaker.getMatrix(), GraphicsEngine.PolygonFillMode.Normal);
                }

                // An exception in this block ends the loop over all remaining materials, not only
                // this one.
                try {
                    if (Core.engine.vertexController != null) {
                        if (Core.engine.vertexController.vertexes != null) {
                            for (Map.Entry<String, Vertex> entry : Core.engine.vertexController.vertexes.entrySet()) {
                                String vertexName = entry.getKey();
                                Vertex objectVertex = entry.getValue();
                                //todo fix null point except
                            }
                        }
                    }

                    if (Core.engine.objController != null) {
                        if (Core.engine.objController.objs != null) {
                            for (ObjEntry objEntry : Core.engine.objController.objs) {
                                if (objEntry == null) continue;
                                if (objEntry.mesh == null) continue;
                                objEntry.mesh.toVertex();
                            }
                        }
                    }
                } catch (Exception e) {
                    break;
                }

                //рендер изменненых объектов
                try {
                    // If a draw throws, the exception is swallowed and the list is not cleared
                    // here, but it is cleared again when the next material starts.
                    for (ModelRenderer objectModelRenderer : modifiedObjects) {
                        gfx.renderModifiedVertex(shader, mProgram, objectModelRenderer);
                    }
                    modifiedObjects.clear();
                } catch (Exception e) {

                }//todo fix exceptions

                //рендер скиннинг обьектов
                try {
                    for (SkinnedModelRenderer objectModelRenderer : skinnedObjects) {
                        gfx.renderSkinnedVertex(shader, mProgram, objectModelRenderer);
                    }
                    skinnedObjects.clear();
                } catch (Exception e) {
                    //todo fix
                }


            }
        }
    }

    /**
     * HPOPs with no HPOs are skipped before any shader work.
     */
    private void renderHPOPs(GraphicsEngine gfx, float[] frustumMatrix, float[] cameraMatrix, Camera renderingCamera) {
        for (HPOP hpop : gfx.hpopList) {
            if (hpop.getHpos().size() <= 0) continue;
            hpopRender(hpop, gfx, renderingCamera, frustumMatrix, cameraMatrix);
        }
    }

    /**
     * Draws every HPO of one HPOP using a single mesh and material. Vertex attributes are attached
     * once, and each HPO that passes the distance and view-direction tests is drawn with its own
     * matrix. Attributes and buffers are unbound at the end.
     */
    private void hpopRender(HPOP hpop, GraphicsEngine gfx, Camera camera, float[] frustumMatrix, float[] cameraMatrix) {
        //todo: добавить кулинг настройкам если хпоп выходит за пределы камеры
        if (hpop.getMeshRenderer() == null) return;

        //рендер меша.

        Material material = hpop.getMeshRenderer().material;
        Vertex vertex = hpop.getMeshRenderer().getVertex();
        if (material == null) return;
        if (vertex == null) return;
        // Pending material changes are applied before the shader is looked up.
        material.makeScheduledChanges(Core.engine);



        ShaderV3 matShader = material.getShader(gfx.shaderManager);
        if (matShader == null || matShader.getDepthPass() == null) return;

        ShaderV2 depthPass = matShader.getDepthPass();

        // Uses the same clone handling as renderMaterials, so a material used both by renderers
        // and by an HPOP shares one clone and one per-frame uniform upload.
        CompiledLightShader compiledShader = compiledLightShaders.get(material);
        if (compiledShader != null && !compiledShader.shaderV2.name.equals(depthPass.name)) {
            compiledShader.shaderV2.destroy();
            compiledShader = null;
        }

        if (compiledShader == null) {
            compiledShader = new CompiledLightShader(depthPass.clone());
            compiledLightShaders.put(material, compiledShader);
        }

        ShaderV2 shader = compiledShader.shaderV2;


        int mProgram;
        mProgram = shader.getProgram();

        //применяем шейдер
        GLES202.glUseProgram(mProgram);

        if (!compiledShader.attributesSetedThisFrame) {
            compiledShader.attributesSetedThisFrame = true;
            setAttributes(gfx, frustumMatrix, cameraMatrix, mProgram, shader, 0, material, compiledShader.lightCache);
        }


        if (shader.getRequests().changeBlend != null) {
            shader.getRequests().changeBlend.SetBlendMode(MainCore.pageToMainListener.getContext());
        }


        VertexAttach attachment = gfx.attachVertexAttributes(vertex, mProgram, shader, false);
        // Empty skeleton attributes are attached alongside the vertex attributes, and both
        // attachments are undone after the loop.
        SkeletonAttach skeletonAttach = gfx.attachEmptySkeletonAttributes(mProgram);

        //рендер хпоп обьектов

        Vector3 cameraForward = null;
        Vector3 cameraPos = null;
        // fovEnabled and calculateFov come from the same flag, so the view-direction test runs
        // exactly when isFovCulling is true.
        boolean fovEnabled = hpop.isFovCulling();
        boolean calculateFov = hpop.isFovCulling();
        boolean calculateDistance = hpop.isCalculateDistance();

        // cameraForward and cameraPos are set when fov culling or the distance calculation is on.
        // Otherwise they stay null and distances fall back to the last-frame value.
        if ((fovEnabled && calculateFov) || calculateDistance) {
            cameraForward = camera.gameObject.transform.forward();
            cameraPos = camera.gameObject.transform.getGlobalPosition();
        }

        // Squared so it can be compared with squared distances without a square root; a minimal
        // distance of 5 gives 25.
        float minimalDistance = hpop.getMinimalDistance() * hpop.getMinimalDistance();
        // maxRenderDistance 100 gives 10000. When it is disabled, the camera render distance is
        // used, squared the same way.
        float maxDistance = hpop.maxRenderDistance * hpop.maxRenderDistance;
        if (!hpop.enableMaxRenderDistance) maxDistance = camera.getRenderDistance() * camera.getRenderDistance();

        // The size is re-read on each iteration, and a failing get leaves hpo null, so that entry
        // is skipped.
        for (int i = 0; i < hpop.getHpos().size(); i++) {
            HPO hpo = null;
            try {
                hpo = hpop.getHposNonCheck().get(i);
            } catch (Exception e) {
            }

            if (hpo == null) continue;

            boolean render = true;
            float dis;

            // The squared distance to the camera is stored on the HPO. When calculation is off,
            // the value stored in an earlier frame is used instead.
            if (calculateDistance && cameraPos != null) {
                dis = hpo.getPosition().squaredDistance(cameraPos);
                hpo.setLastFrameDistance(dis);
            } else {
                dis = hpo.getLastFrameDistance();
            }

            // Only HPOs at least minimalDistance away are tested, so nearer ones always pass. The
            // vector from remove(cameraPos) is normalized and dotted with the camera forward, and
            // the HPO is dropped when the dot is below getFovcBias. For example, with a bias of
            // 0.5 a dot of 0.3 is dropped and a dot of 0.5 is kept.
            if (fovEnabled) {
                if (calculateFov && cameraForward != null) {
                    if (dis >= minimalDistance) {
                        Vector3 dir = hpo.getPosition().remove(cameraPos);
                        float dot = dir.normalize().dotProduct(cameraForward);

                        render = !(dot < hpop.getFovcBias());
                    }
                }
            }

            if (!render) continue;
            // Written as !(dis < maxDistance), so a NaN distance is also rejected.
            if (!(dis < maxDistance)) continue;

            // Each remaining HPO is drawn with the shared program, mesh and shader and its own
            // matrix.
            gfx.renderModel(mProgram, hpo.getMatrix(), vertex, shader, GraphicsEngine.PolygonFillMode.Normal);
        }

        //дeattach
        if (attachment != null) gfx.dettachVertexAttributes(attachment);
        if (skeletonAttach != null) gfx.dettachSkeletonAttributes(skeletonAttach, mProgram);
        // The bindings held by vboController and vioController are released so later draws start
        // unbound.
        gfx.vboController.unbindVBO();
        gfx.vioController.unbindVIO();
    }

    /**
     * Clears every clone's per-frame flag, then destroys the clones whose material is no longer in
     * the material manager, compared by reference. Each entry scans the whole materials list.
     */
    private void checkShadersList(GraphicsEngine gfx) {
        for (Map.Entry<Material, CompiledLightShader> entry : compiledLightShaders.entrySet()) {
            Material material = entry.getKey();
            CompiledLightShader shader = entry.getValue();
            if (shader != null)
                shader.attributesSetedThisFrame = false;

            //если в списке материалов не содержится обработанный mag - удаляем

            boolean contains = false;
            for (Material m : gfx.materialManager.materials) {
                if (m == material) {
                    contains = true;
                    break;
                }
            }
            if (!contains) {
                if (shader != null)
                    shader.destroy();

                deletedMaterials.add(material);
            }

        }

        for (Material material : deletedMaterials) {
            compiledLightShaders.remove(material);
        }
        deletedMaterials.clear();
    }

    /**
     * Sends the projection, view and inverse view matrices only when the shader requests them and
     * they differ from the copy in lightCache. It then lets the material send its own uniforms
     * using the entries cache and returns the material's result. This class always passes a
     * textureQuantity of 0.
     */
    private int setAttributes(GraphicsEngine gfx, float[] frustumMatrix, float[] cameraMatrix, int mProgram, ShaderV2 shader, int textureQuantity, Material material, LightCache lightCache) {

        //матрица проекции
        if (shader.getRequests().projectionMatrix && !(MatrixUtils.equals(lightCache.lastSentProjectionMatrix,frustumMatrix))) {
            int uPMatrixH = GLES202.glGetUniformLocation(mProgram, "u_PMatrix");
            // A null frustum sends a zero matrix and does not update lastSentProjectionMatrix.
            if (frustumMatrix != null) {
                GLES202.glUniformMatrix4fv(uPMatrixH, 1, false, frustumMatrix, 0);
                MatrixUtils.copy(frustumMatrix,lightCache.lastSentProjectionMatrix);
            } else GLES202.glUniformMatrix4fv(uPMatrixH, 1, false, new float[16], 0);
        }

        //матрица камеры
        if (shader.getRequests().viewMatrix && !(MatrixUtils.equals(lightCache.lastSentViewMatrix, cameraMatrix))) {
            int uVMatrixH = GLES202.glGetUniformLocation(mProgram, "u_VMatrix");
            if (cameraMatrix != null) {
                GLES202.glUniformMatrix4fv(uVMatrixH, 1, false, cameraMatrix, 0);
                MatrixUtils.copy(cameraMatrix,lightCache.lastSentViewMatrix);
            } else GLES202.glUniformMatrix4fv(uVMatrixH, 1, false, new float[16], 0);

            //-----------------------------------
            //  VIEW INVERSE
            int u_inverse_VMatrix = GLES202.glGetUniformLocation(mProgram, "u_inverse_VMatrix");
            // The inverse is sent when requested or when the program has a u_inverse_VMatrix
            // uniform (location 0 or more). It lives inside the view branch, so it is refreshed
            // exactly when the view matrix is re-sent.
            if (shader.getRequests().inverseViewMatrix || u_inverse_VMatrix >= 0) {
                if (cameraMatrix != null) {
                    // The identity is set first because invertM returns false without writing when
                    // the matrix is singular, so the identity is sent in that case. With a null
                    // camera matrix, the buffer's previous contents are sent.
                    Matrix.setIdentityM(inverseMatrix, 0);
                    Matrix.invertM(inverseMatrix, 0, cameraMatrix, 0);
                }
                GLES202.glUniformMatrix4fv(u_inverse_VMatrix, 1, false, inverseMatrix, 0);
            }
            //  ----------------------------------
        }

        return material.setAttributes(gfx, textureQuantity, shader, mProgram,lightCache.materialEntriesCache);
    }

    /**
     * Releases every cached clone and empties both collections; a later pass rebuilds clones on
     * demand.
     */
    public void destroy() {
        for (Map.Entry<Material, CompiledLightShader> entry : compiledLightShaders.entrySet()) {
            CompiledLightShader shader = entry.getValue();
            if (shader != null)
                shader.destroy();
        }
        compiledLightShaders.clear();
        deletedMaterials.clear();
    }
}

/*
 * Draws one light's contribution to each camera image, and that light's shadow map, with OpenGL
 * ES. In a camera pass it walks every material, binds a per-material clone of the material
 * shader's light pass, and sends the light's uniforms through a per-program LightCache. It then
 * draws static, modified and skinned renderers, baked geometry, and every HPOP's instances. Shadow
 * passes repeat the same walk into the light's FrameBuffer with each material's shadow pass:
 * non-Sun lights once per world pass, Sun lights before each camera. Compiled programs live in two
 * maps keyed by Material; each pass re-arms their upload flags, and a program is destroyed when
 * its material leaves the material manager or destroy is called.
 */
package com.obdetix.tinyboxing.Engines.Engine.Renders.RenderPass;

import android.opengl.GLES20;
import android.opengl.Matrix;

import com.obdetix.tinyboxing.Activities.Main.Core.MainCore;
import com.obdetix.tinyboxing.Core.Core;
import com.obdetix.tinyboxing.Engines.Engine.Renders.ShaderV2.ShaderV2;
import com.obdetix.tinyboxing.Engines.Engine.Renders.ShaderV3.ShaderV3;
import com.obdetix.tinyboxing.Engines.Engine.VOS.Color.ColorINT;
import com.obdetix.tinyboxing.Engines.Engine.VOS.ComponentsV2.Camera.Camera;
import com.obdetix.tinyboxing.Engines.Engine.VOS.ComponentsV2.HPOP.HPOP;
import com.obdetix.tinyboxing.Engines.Engine.VOS.ComponentsV2.HPOP.Utils.HPO;
import com.obdetix.tinyboxing.Engines.Engine.VOS.ComponentsV2.Light.Light;
import com.obdetix.tinyboxing.Engines.Engine.VOS.ComponentsV2.Mesh.ModelRenderer;
import com.obdetix.tinyboxing.Engines.Engine.VOS.ComponentsV2.Mesh.Primitives.Vertex;
import com.obdetix.tinyboxing.Engines.Engine.VOS.ComponentsV2.Mesh.SkinnedModelRenderer;
import com.obdetix.tinyboxing.Engines.Engine.VOS.Material.Material;
import com.obdetix.tinyboxing.Engines.Engine.VOS.Profiller.Extends.TimeCounter;
import com.obdetix.tinyboxing.Engines.Engine.VOS.Profiller.Profiller;
import com.obdetix.tinyboxing.Engines.Engine.VOS.Vector.Vector3.Vector3;
import com.obdetix.tinyboxing.Engines.Engine.VOS.Vector.Vector3.VectorUtils;
import com.obdetix.tinyboxing.Engines.Engine.VOS.Vector.Vector4;
import com.obdetix.tinyboxing.Engines.Graphics.FBOS.FrameBuffer;
import com.obdetix.tinyboxing.Engines.Graphics.GraphicsEngine;
import com.obdetix.tinyboxing.Engines.Graphics.VOS.GLES202;
import com.obdetix.tinyboxing.Engines.Graphics.VOS.SkeletonAttach;
import com.obdetix.tinyboxing.Engines.Graphics.VOS.SkinAttach;
import com.obdetix.tinyboxing.Engines.Graphics.VOS.VertexAttach;
import com.obdetix.tinyboxing.Engines.Utils.Mathematicals.Mathf;
import com.obdetix.tinyboxing.Engines.Utils.Mathematicals.MatrixUtils;

import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

/**
 * One instance serves the single Light given to its constructor. Every uniform it sends and every
 * culling choice it makes reads that light, so each light needs its own LightRenderer.
 */
public class LightRenderer extends RenderPass
{
    /**
     * Light-pass programs keyed by material identity. Each value holds a clone of the material's
     * light pass and its own LightCache, so uniform caching is per program. An entry is rebuilt
     * when the light pass name changes and dropped by checkShadersList once its material leaves
     * the material manager.
     */
    private HashMap<Material, CompiledLightShader> compiledLightShaders = new HashMap<>();
    /**
     * Shadow-pass programs under the same scheme. They are kept apart from the light-pass map so a
     * material's light and shadow programs never share a uniform cache. This map is pruned by
     * checkShadowShadersList.
     */
    private HashMap<Material, CompiledLightShader> compiledShadowShaders = new HashMap<>();

    private List<ModelRenderer> modifiedObjects = new LinkedList<>();
    private List<SkinnedModelRenderer> skinnedObjects = new LinkedList<>();
    /**
     * Times the HPOP drawing in both the camera pass and the shadow pass; each measured span is
     * appended to the GRAPHICS_ENGINE_POOLOBJECTS profiler entry.
     */
    private TimeCounter counter = new TimeCounter();
    /**
     * Scratch matrix for the inverse view matrix, shared by setLightAttributes and
     * setShadowAttributes and overwritten on each upload.
     */
    private float[] inverseMatrix = new float[16];

    /**
     * Single reusable result holder for startMaterialShader and startShadowMaterialShader. Its
     * fields are read right after each call and overwritten by the next one.
     */
    private ShaderSearchOutput shaderSearchOutput = new ShaderSearchOutput();

    private Light light;
    /**
     * False until the first HPOP drawn in a pass re-arms the attribute flags. It is cleared in
     * checkShadersList and again before each shadow map.
     */
    private boolean resetBeforeHPOP = false;

    /**
     * Binds this pass to one light for its whole life; no other member replaces the field.
     */
    public LightRenderer(Light light){this.light = light;}

    //Event ///////////////////////////////////////////////////////////

    @Override public void onWorld(GraphicsEngine graphicsEngine)
    {
        // Runs before the shadow checks, so on every world pass the shadow programs of removed
        // materials are freed, even for lights that draw no shadow here.
        checkShadowShadersList(graphicsEngine);

        // Only non-Sun lights fill their map here, because their view is built from the light
        // alone and depends on no camera.
        if(!willRenderShadowOnWorldPass())return;
        if(light.gameObject==null)return;
        renderShadow(graphicsEngine);
    }
    @Override public void preCamera(GraphicsEngine graphicsEngine, Camera renderCamera)
    {
        // Sun lights rebuild their map before every camera, because their view matrix is built
        // from that camera's position and forward.
        if(!willRenderShadowOnCameraPass())return;
        if(light.gameObject==null)return;
        renderShadow(graphicsEngine, renderCamera);
    }
    /**
     * Called per camera and per light. A lightIndex of 0 marks the first light, which leaves
     * blending as it is.
     */
    public void onCamera(GraphicsEngine graphicsEngine,
                             final Camera renderCamera,
                             final float[] cameraFrustum, final float[] cameraView,
                             int lightIndex)
    {
        // A light without a gameObject is skipped, because setLightAttributes reads its transform.
        if(light.gameObject==null)return;
        pass(graphicsEngine, renderCamera, cameraFrustum, cameraView, lightIndex);
    }

    //public methods //////////////////////////////////////////////////
    public boolean willRenderShadowOnWorldPass(){ return (light.allowShadow && light.type != Light.Type.Sun);}
    /**
     * Complement of the world-pass predicate: when allowShadow is set, exactly one of the two is
     * true, so a light's map is drawn either once per world pass or before each camera, never
     * both.
     */
    public boolean willRenderShadowOnCameraPass(){ return (light.allowShadow && light.type == Light.Type.Sun);}


    //private methods /////////////////////////////////////////////////////////

    private void pass(GraphicsEngine graphicsEngine,
                      final Camera renderCamera,
                      final float[] cameraFrustum, final float[] cameraView,
                      int lightIndex)
    {
        // Must run first. It clears every attributesSetedThisFrame flag and resetBeforeHPOP, so
        // each program receives this camera's matrices and this light's values again, and it frees
        // programs of removed materials.
        checkShadersList(graphicsEngine);

        // Materials are drawn before HPOPs. The HPOP step then clears the flags once and sends
        // uniforms again to programs it shares with this loop.
        render(graphicsEngine, cameraFrustum, cameraView, renderCamera, lightIndex);

        // Restores normal blending on the camera's geometry FBO, which a shader's changeBlend
        // request may have altered while drawing lights after the first.
        renderCamera.geometryFBO.setNormalBlend();

        counter.start();

        // Only this HPOP step is timed; the material loop above runs outside the counter.
        renderHPOPs(graphicsEngine, cameraFrustum, cameraView, renderCamera, lightIndex);

        renderCamera.geometryFBO.setNormalBlend();

        counter.finish();
        Profiller.frameTimes.GRAPHICS_ENGINE_POOLOBJECTS.appendTime(counter.getTime());
    }

    /**
     * Draws every material's renderers under this light. Within a material, renderers are grouped
     * by the vertex they share, so vertex attributes are attached once per group. The shader is
     * bound lazily on the first renderer that will actually be drawn, so a material whose objects
     * are all culled never binds a program.
     */
    private void render(GraphicsEngine graphicsEngine, float[] frustumMatrix, float[] cameraMatrix,
                        Camera renderingCamera, int lightIndex)
    {
        // Indexed access inside try/catch: if the material list changes during iteration, the
        // failing index is skipped instead of aborting the pass.
        for(int i=0; i<graphicsEngine.materialManager.materials.size(); i++)
        {
            Material material;
            try
            {material = graphicsEngine.materialManager.materials.get(i);}
            catch (Exception e){continue;}

            if(material==null)continue;
            // A material with no linked renderers is skipped even if it has a baked vertex; a bake
            // is drawn only for materials that still have renderers.
            if(material.getModelRenderesLink().isEmpty()&&material.getSkinnedmodelRenderesLink().isEmpty())continue;
            // Needs either shared vertices to iterate or a renderable bake; with neither there is
            // nothing to draw.
            if(material.getVertexes().isEmpty()&&!material.hasRenderableBake())continue;

            ShaderV2 shader = null;
            int mProgram = 0;
            boolean materialAttributesSetted = false;

            // Set when the material has no light pass. It stops the vertex and renderer loops and
            // skips the material's bake as well.
            boolean breakAllLoops = false;

            if(!material.getVertexes().isEmpty())
            {
                // Each entry is one shared Vertex. The renderer loops below select only renderers
                // whose getVertex() is that exact object, compared by identity, not equality.
                for (Map.Entry<Vertex, Vertex> vertexEntry : material.getVertexes().entrySet())
                {
                    if(breakAllLoops)break;

                    Vertex vertexInList = vertexEntry.getValue();
                    if (vertexInList == null) continue;
                    if (vertexInList.isGarbage()) continue;

                    // Per-vertex attachment state. Attributes are attached on the first static or
                    // skinned draw and detached after both renderer loops, or earlier when a
                    // skeleton renderer needs its own bindings.
                    boolean vertexAttributesSetted = false;
                    VertexAttach attachment = null;
                    SkeletonAttach skeletonAttach = null;

                    for (Map.Entry<ModelRenderer, ModelRenderer> entry : material.getModelRenderesLink().entrySet())
                    {
                        if(breakAllLoops)break;

                        ModelRenderer renderer = entry.getKey();
                        if (renderer == null) continue;
                        if (!renderer.allowRender) continue;

                        Vertex vertex = renderer.getVertex();
                        if (vertex == null) continue;
                        if (vertex!=vertexInList) continue;

                        // Renderers without a skeleton draw from the shared vertex attachment;
                        // those with a skeleton go through renderModifiedVertex.
                        if(renderer.skeleton==null)
                        {
                            boolean render = false;

                            // Culling passes the global scale's length as a size around the global
                            // position and tests it against the rendering camera. Renderers
                            // without a gameObject, or with disableGraphicsFovTesting, are always
                            // drawn.
                            if(renderer.gameObject != null && !renderer.disableGraphicsFovTesting)
                            {
                                if(super.isOnRect(vertex, renderer.gameObject.transform.getGlobalScale().lengthF(),
                                                  renderer.gameObject.transform.getGlobalPosition(), renderingCamera))
                                    render = true;
                            }
                            else render = true;

                            if(!render)continue;

                            if (!materialAttributesSetted)
                            {
                                // The first renderer drawn binds the program and sends uniforms.
                                // skipPass can only come from this first lookup, because
                                // afterwards materialAttributesSetted is already true.
                                startMaterialShader(shaderSearchOutput, material, graphicsEngine, frustumMatrix, cameraMatrix);
                                if(shaderSearchOutput.skipPass){ breakAllLoops = true; break;}

                                shader = shaderSearchOutput.shader;
                                mProgram = shaderSearchOutput.mProgram;

                                // For lights after the first (lightIndex above 0), a shader with a
                                // changeBlend request switches the blend mode; the first light
                                // draws with the blending already set. pass restores normal
                                // blending afterwards.
                                if(lightIndex>0 && shader.getRequests().changeBlend!=null)
                                    shader.getRequests().changeBlend.SetBlendMode(MainCore.pageToMainListener.getContext());

                                materialAttributesSetted = true;
                            }
                            if (!vertexAttributesSetted)
                            {
                                // Attached once per vertex group. Every following static renderer
                                // in the group reuses the attachment and only supplies its own
                                // renderMatrix.
                                attachment = graphicsEngine.attachVertexAttributes(vertex, mProgram, shader, false);
                                skeletonAttach = graphicsEngine.attachEmptySkeletonAttributes(mProgram);
                                vertexAttributesSetted = true;
                            }

                            // Wireframe renderers use the WireFrame fill mode; all others draw in
                            // Normal mode, as do the skinned ones below.
                            graphicsEngine.renderModel(mProgram, renderer.renderMatrix, vertex, shader,
                                                       renderer.wireFrame ? GraphicsEngine.PolygonFillMode.WireFrame:
                                                                            GraphicsEngine.PolygonFillMode.Normal);
                        }
                        else
                        {
                            if (!materialAttributesSetted)
                            {
                                startMaterialShader(shaderSearchOutput, material, graphicsEngine, frustumMatrix, cameraMatrix);
                                if(shaderSearchOutput.skipPass){ breakAllLoops = true; break;}

                                shader = shaderSearchOutput.shader;
                                mProgram = shaderSearchOutput.mProgram;

                                if(lightIndex>0 && shader.getRequests().changeBlend!=null)
                                    shader.getRequests().changeBlend.SetBlendMode(MainCore.pageToMainListener.getContext());

                                materialAttributesSetted = true;
                            }

                            // Shared bindings are torn down before renderModifiedVertex, which
                            // binds its own data. The flag is cleared so the next static renderer
                            // attaches the vertex again.
                            if(vertexAttributesSetted)
                            {
                                if(attachment!=null) graphicsEngine.dettachVertexAttributes(attachment);
                                if(skeletonAttach!=null) graphicsEngine.dettachSkeletonAttributes(skeletonAttach, mProgram);
                                graphicsEngine.vboController.unbindVBO();
                                graphicsEngine.vioController.unbindVIO();
                                vertexAttributesSetted = false;
                            }

                            graphicsEngine.renderModifiedVertex(shader, mProgram, renderer);
                        }
                    }

                    // Skinned renderers of the same vertex run after the static ones and share the
                    // group's vertex attachment when one is active.
                    for (Map.Entry<SkinnedModelRenderer, SkinnedModelRenderer> entry : material.getSkinnedmodelRenderesLink().entrySet())
                    {
                        SkinnedModelRenderer renderer = entry.getKey();
                        if(renderer == null) continue;
                        if(!renderer.allowRender)continue;

                        Vertex vertex = renderer.getVertex();
                        if(vertex==null) continue;
                        if(vertex!=vertexInList)continue;

                        if(!materialAttributesSetted)
                        {
                            startMaterialShader(shaderSearchOutput, material, graphicsEngine, frustumMatrix, cameraMatrix);
                            if(shaderSearchOutput.skipPass){ breakAllLoops = true; break;}

                            shader = shaderSearchOutput.shader;
                            mProgram = shaderSearchOutput.mProgram;

                            if(lightIndex>0 && shader.getRequests().changeBlend!=null)
                                shader.getRequests().changeBlend.SetBlendMode(MainCore.pageToMainListener.getContext());

                            materialAttributesSetted = true;
                        }

                        // Skin attributes are attached per renderer. A renderer is drawn only when
                        // the returned SkinAttach is non-null with enableAnimation set; otherwise
                        // it is skipped under this light.
                        SkinAttach skinAttach = graphicsEngine.attachSkinAttributes(renderer, mProgram);
                        if(skinAttach!=null && skinAttach.enableAnimation)
                        {
                            if(!vertexAttributesSetted)
                            {
                                attachment = graphicsEngine.attachVertexAttributes(vertex, mProgram, shader, false);
                                vertexAttributesSetted = true;
                            }

                            graphicsEngine.renderModel(mProgram, renderer.renderMatrix, vertex, shader, GraphicsEngine.PolygonFillMode.Normal);
                            // Skin data is detached right after each draw and the skeleton
                            // attribute is reset to 0, so the next renderer or a static draw does
                            // not inherit this one's bones.
                            graphicsEngine.dettachSkinAttributes(skinAttach, mProgram);
                            graphicsEngine.setSkeletonAttribute(mProgram,0);
                        }
                    }
                    // Releases the group's bindings after both loops, whichever loop attached
                    // them.
                    if (vertexAttributesSetted)
                    {
                        if(attachment!=null) graphicsEngine.dettachVertexAttributes(attachment);
                        if(skeletonAttach!=null) graphicsEngine.dettachSkeletonAttributes(skeletonAttach, mProgram);
                        graphicsEngine.vboController.unbindVBO();
                        graphicsEngine.vioController.unbindVIO();
                    }
                }
                // A material without a light pass is abandoned here, which skips its bake too.
                if(breakAllLoops)continue;
            }
            // The bake draws after the vertex groups with the same program; if no renderer was
            // drawn, the shader is bound here for the first time.
            if(material.hasRenderableBake())
            {
                if(!materialAttributesSetted)
                {
                    startMaterialShader(shaderSearchOutput, material, graphicsEngine, frustumMatrix, cameraMatrix);
                    if(shaderSearchOutput.skipPass)continue;

                    shader = shaderSearchOutput.shader;
                    mProgram = shaderSearchOutput.mProgram;

                    if(lightIndex>0 && shader.getRequests().changeBlend!=null)
                        shader.getRequests().changeBlend.SetBlendMode(MainCore.pageToMainListener.getContext());
                }
                // Draws the baked vertex with the baker's own matrix in Normal fill mode.
                graphicsEngine.renderSimpleVertex(shader, mProgram, material.materialBaker.bakedVertex,
                                                  material.materialBaker.getMatrix(), GraphicsEngine.PolygonFillMode.Normal);
            }
        }
    }
    /**
     * Draws every HPOP in the engine's list under this light. Both branches run the same indexed
     * loop, and a failing or null entry is skipped so a list that changes mid-pass does not abort
     * it.
     */
    private void renderHPOPs(GraphicsEngine graphicsEngine, float[] frustumMatrix, float[] cameraMatrix, Camera renderingCamera, int lightIndex)
    {
        if(renderingCamera==null)
        {
            for(int x=0; x<graphicsEngine.hpopList.size(); x++)
            {
                HPOP hpop;
                try{
                    hpop = graphicsEngine.hpopList.get(x);
                    if(hpop==null)continue;
                }catch (Exception e){continue;}

                hpopRender(hpop, graphicsEngine, renderingCamera, frustumMatrix, cameraMatrix, lightIndex);
            }
            return;
        }

        for(int x=0; x<graphicsEngine.hpopList.size(); x++)
        {
            HPOP hpop;
            try{
                hpop = graphicsEngine.hpopList.get(x);
                if(hpop==null)continue;
            }catch (Exception e){continue;}

            hpopRender(hpop, graphicsEngine, renderingCamera, frustumMatrix, cameraMatrix, lightIndex);
        }
    }
    /**
     * Draws all instances of one HPOP with its mesh renderer's material and vertex. The vertex is
     * attached once, and each HPO that survives optional view-cone and distance culling against
     * the rendering camera is drawn with its own matrix.
     */
    private void hpopRender(HPOP hpop, GraphicsEngine graphicsEngine,
                            Camera camera, float[] frustumMatrix, float[] cameraMatrix, int lightIndex)
    {
        if(hpop.getMeshRenderer()==null)return;
        // The first pooled object drawn in a pass clears every attributesSetedThisFrame flag, so
        // programs the material loop already used get setLightAttributes run again with the same
        // matrices. resetBeforeHPOP is cleared in checkShadersList, so this reset runs once
        // per pass.
        if(!resetBeforeHPOP)
        {
            resetAttributesSettedFrame();//сбрасываем присваиваемые шейдеру атрибуты
            resetBeforeHPOP = true;
        }

        Material material 	= hpop.getMeshRenderer().material;
        Vertex vertex 		= hpop.getMeshRenderer().getVertex();
        if(material==null||vertex==null)return;

        // Applies the material's pending changes before its shader is looked up, so a shader
        // change scheduled on the material takes effect in this draw.
        material.makeScheduledChanges(Core.engine);

        // Shares compiledLightShaders with startMaterialShader, so a material drawn both by
        // renderers and by an HPOP uses one program and one LightCache.
        ShaderV3 matShader = material.getShader(graphicsEngine.shaderManager);
        if(matShader==null||matShader.getLightPass()==null)return;

        ShaderV2 lightPass = matShader.getLightPass();
        CompiledLightShader compiledShader = compiledLightShaders.get(material);

        // The cached clone is destroyed and rebuilt when the material's light pass now has a
        // different name.
        if(compiledShader!=null&&!compiledShader.shaderV2.name.equals(lightPass.name))
        {
            compiledShader.shaderV2.destroy();
            compiledShader = null;
        }
        if(compiledShader==null)
        {
            // A clone gives each material its own program, so the uniform values recorded in its
            // LightCache stay valid for that program.
            compiledShader = new CompiledLightShader(lightPass.clone());
            compiledLightShaders.put(material, compiledShader);
        }

        ShaderV2 shader = compiledShader.shaderV2;
        int mProgram = shader.getProgram();
        GLES202.glUseProgram(mProgram);

        //присваиваем значения, если нужно
        if (!compiledShader.attributesSetedThisFrame)
        {
            compiledShader.attributesSetedThisFrame = true;
            setLightAttributes(graphicsEngine, frustumMatrix, cameraMatrix, mProgram, shader, 0,
                               material, compiledShader.lightCache);
        }
        // Same blend rule as in render: only lights after the first apply changeBlend.
        if(lightIndex>0 && shader.getRequests().changeBlend!=null)
            shader.getRequests().changeBlend.SetBlendMode(MainCore.pageToMainListener.getContext());

        VertexAttach attachment = graphicsEngine.attachVertexAttributes(vertex, mProgram, shader, false);
        SkeletonAttach skeletonAttach = graphicsEngine.attachEmptySkeletonAttributes(mProgram);

        Vector3 cameraForward = null;
        Vector3 cameraPos = null;
        // The camera position is fetched when FOV culling or the distance calculation is on.
        // Without both, distances are not recomputed, and each instance keeps the distance stored
        // in an earlier frame.
        boolean fovEnabled = hpop.isFovCulling();
        boolean calculateFov = hpop.isFovCulling();
        boolean calculateDistance = hpop.isCalculateDistance();

        if((fovEnabled && calculateFov) || calculateDistance)
        {
            cameraForward = camera.gameObject.transform.forward();
            cameraPos = camera.gameObject.transform.getGlobalPosition();
        }

        // Both thresholds are squared and compared with the value from squaredDistance. For example,
        // a max render distance of 50 becomes 2500. Without enableMaxRenderDistance, the camera's
        // render distance is used instead.
        float minimalDistance = hpop.getMinimalDistance()*hpop.getMinimalDistance(),
                maxDistance = hpop.maxRenderDistance*hpop.maxRenderDistance;

        if(!hpop.enableMaxRenderDistance)
            maxDistance = camera.getRenderDistance()*camera.getRenderDistance();

        // The size comes from getHpos() while elements come from getHposNonCheck(); an index that
        // throws or yields null is skipped.
        for(int i=0; i<hpop.getHpos().size(); i++)
        {
            HPO hpo = null;
            try{
                hpo = hpop.getHposNonCheck().get(i);
            }catch (Exception ignored){}

            if(hpo==null)continue;
            boolean render = true;

            float dis;
            // Distances are squared to match the squared thresholds. A recomputed distance is
            // stored on the HPO, where a later pass without distance calculation reads it back;
            // renderHPOPShadow writes light distances into the same field.
            if(calculateDistance && cameraPos!=null)
            {
                dis = hpo.getPosition().squaredDistance(cameraPos);
                hpo.setLastFrameDistance(dis);
            }
            else dis = hpo.getLastFrameDistance();

            // Instances nearer than the minimal distance are never cone-culled. Otherwise the
            // normalized offset from remove(cameraPos) is dotted with the camera forward and
            // compared with getFovcBias(). With a bias of 0.5 and a unit forward, instances more
            // than 60 degrees off the view axis are dropped.
            if(fovEnabled)
            {
                if(calculateFov)
                    if(cameraForward!=null)
                        if(dis>=minimalDistance)
                        {
                            Vector3 dir = hpo.getPosition().remove(cameraPos);
                            final float dot = dir.normalize().dotProduct(cameraForward);
                            if (dot < hpop.getFovcBias())
                                render = false;
                        }
            }

            if(!render)continue;
            // Strict less-than: an instance exactly at the squared limit, for example 2500 for a
            // limit of 50, is not drawn.
            if(dis<maxDistance)
                graphicsEngine.renderModel(mProgram, hpo.getMatrix(), vertex, shader, GraphicsEngine.PolygonFillMode.Normal);
        }

        // Unbinds after the loop so the next HPOP or pass starts without this vertex bound.
        if(attachment!=null) graphicsEngine.dettachVertexAttributes(attachment);
        if(skeletonAttach !=null) graphicsEngine.dettachSkeletonAttributes(skeletonAttach, mProgram);
        graphicsEngine.vboController.unbindVBO();
        graphicsEngine.vioController.unbindVIO();
    }
    /**
     * Looks up or builds the material's light-pass program, makes it current, and sends light and
     * material uniforms once per pass. The result goes into output. skipPass is true when the
     * material's shader has no light pass, and in that case shader and mProgram keep their
     * previous values.
     */
    private void startMaterialShader(ShaderSearchOutput output,
                                     Material material, GraphicsEngine graphicsEngine,
                                     float[] frustumMatrix, float[] cameraMatrix)
    {
        ShaderV3 matShader = material.getShader(graphicsEngine.shaderManager);
        if(matShader==null||matShader.getLightPass()==null)
        {
            output.skipPass = true;
            return;
        }

        ShaderV2 lightPass = matShader.getLightPass();
        CompiledLightShader compiledShader = compiledLightShaders.get(material);

        if(compiledShader!=null&&!compiledShader.shaderV2.name.equals(lightPass.name))
        {
            compiledShader.shaderV2.destroy();
            compiledShader = null;
        }
        if(compiledShader==null)
        {
            compiledShader = new CompiledLightShader(lightPass.clone());
            compiledLightShaders.put(material, compiledShader);
        }

        ShaderV2 shader = compiledShader.shaderV2;
        int mProgram = shader.getProgram();
        // glUseProgram comes before the uniform upload because glUniform calls write to the
        // program that is current.
        GLES202.glUseProgram(mProgram);

        //присваиваем значения, если нужно
        if (!compiledShader.attributesSetedThisFrame)
        {
            // The flag is set before the upload, so a second use of the same program in this pass
            // skips setLightAttributes. Texture units are counted from 0 here.
            compiledShader.attributesSetedThisFrame = true;
            setLightAttributes(graphicsEngine, frustumMatrix, cameraMatrix, mProgram, shader, 0,
                               material, compiledShader.lightCache);
        }

        output.shader = shader;
        output.mProgram = mProgram;
        output.skipPass = false;
    }
    /**
     * Called at the start of each camera pass. It re-arms every program for a fresh uniform upload
     * and destroys programs whose material no longer appears in the material manager. Membership
     * is tested by identity, and each entry scans the whole material list.
     */
    private void checkShadersList(GraphicsEngine graphicsEngine)
    {
        List<Material> deletedMaterials = new LinkedList<>();
        for (Map.Entry<Material, CompiledLightShader> entry : compiledLightShaders.entrySet())
        {
            Material key = entry.getKey();
            CompiledLightShader value = entry.getValue();
            if(value!=null)value.attributesSetedThisFrame = false;
            boolean found = false;

            for (Material material: graphicsEngine.materialManager.materials)
            {
                if(material==key)
                {
                    found = true;
                    break;
                }
            }

            if(!found)
            {
                if(value!=null && value.shaderV2!=null)
                    value.shaderV2.destroy();
                // Removal waits for the second loop because removing from a HashMap while
                // iterating its entrySet would throw ConcurrentModificationException.
                deletedMaterials.add(key);
            }
        }
        for (Material deletedMaterial : deletedMaterials)
            compiledLightShaders.remove(deletedMaterial);
        deletedMaterials.clear();

        // Re-arms the one-time flag reset that the first HPOP performs in hpopRender.
        resetBeforeHPOP = false;
    }
    /**
     * Marks every compiled light program as needing its uniforms again; called by the first HPOP
     * of a pass.
     */
    private void resetAttributesSettedFrame()
    {
        for (Map.Entry<Material, CompiledLightShader> entry : compiledLightShaders.entrySet())
        {
            CompiledLightShader value = entry.getValue();
            if(value!=null)value.attributesSetedThisFrame = false;
        }
    }
    /**
     * Sends the view, this light and the material to a program and returns the next free texture
     * unit. Each value is compared with what lightCache records as last sent to this program and
     * is uploaded only on change, so the cache must belong to the program in mProgram.
     */
    public int setLightAttributes(GraphicsEngine graphicsEngine,
                                  float[] frustumMatrix, float[] cameraMatrix,
                                  int mProgram, ShaderV2 shader,
                                  int textureQuantity,
                                  Material material,
                                  LightCache lightCache)
    {
        // Sent only when the shader asks for a projection matrix and it differs from the cached
        // one. A null frustum uploads a matrix of zeros and leaves the cache unchanged.
        if(shader.getRequests().projectionMatrix && !MatrixUtils.equals(lightCache.lastSentProjectionMatrix, frustumMatrix))
        {
            int uPMatrixH = GLES202.glGetUniformLocation(mProgram, "u_PMatrix");
            if (frustumMatrix!=null)
            {
                GLES202.glUniformMatrix4fv(uPMatrixH,1, false, frustumMatrix, 0);
                MatrixUtils.copy(frustumMatrix, lightCache.lastSentProjectionMatrix);
            }
            else GLES202.glUniformMatrix4fv(uPMatrixH,1, false, new float[16], 0);
        }

        if(shader.getRequests().viewMatrix && !MatrixUtils.equals(lightCache.lastSentViewMatrix, cameraMatrix))
        {
            int uVMatrixH = GLES202.glGetUniformLocation(mProgram, "u_VMatrix");
            if(cameraMatrix!=null)
            {
                GLES202.glUniformMatrix4fv(uVMatrixH, 1, false, cameraMatrix, 0);
                MatrixUtils.copy(cameraMatrix, lightCache.lastSentViewMatrix);
            }
            else GLES202.glUniformMatrix4fv(uVMatrixH, 1, false, new float[16], 0);

            // The inverse view is uploaded whenever the shader requests it or the program has the
            // uniform (location 0 or above). It sits inside the view-matrix branch, so it is
            // refreshed only when the view matrix changed.
            int u_inverse_VMatrix = GLES202.glGetUniformLocation(mProgram, "u_inverse_VMatrix");
            if(shader.getRequests().inverseViewMatrix || u_inverse_VMatrix>=0)
            {
                if(cameraMatrix!=null)
                {
                    // Identity first, then invertM writes the inverse of cameraMatrix into the
                    // scratch field.
                    Matrix.setIdentityM(inverseMatrix,0);
                    Matrix.invertM(inverseMatrix, 0, cameraMatrix, 0 );
                }
                GLES202.glUniformMatrix4fv(u_inverse_VMatrix, 1, false, inverseMatrix, 0);
            }
        }
        // u_lights receives the light's global position. The cache keeps position.clone() rather
        // than the vector returned by the transform.
        Vector3 position = light.gameObject.transform.getGlobalPosition();
        if(!VectorUtils.equals(lightCache.lastSentPosition, position))
        {
            int attribute = GLES202.glGetUniformLocation(mProgram, "u_lights");
            GLES202.glUniform3f(attribute, position.x, position.y, position.z);
            lightCache.lastSentPosition = position.clone();
        }

        Vector3 direction = light.gameObject.transform.forward();
        if(!VectorUtils.equals(lightCache.lastSentDirection, direction))
        {
            int attribute = GLES202.glGetUniformLocation(mProgram, "u_lightDirection");
            // The direction is uploaded negated while the cache keeps the un-negated forward; for
            // a forward of (0,0,1) the shader receives (0,0,-1).
            GLES202.glUniform3f(attribute, -direction.x, -direction.y, -direction.z);
            lightCache.lastSentDirection = direction.clone();
        }

        // x is the light type as a float, and y and z are the two cone angles. Each angle is
        // remapped by rangeConverter over 0–180 and 65–180, halved, subtracted from 90 and turned
        // into radians. If the remap yields 90, the result is 90-45 = 45 degrees, about 0.785 rad.
        // w is the shadow strength.
        Vector4 typeAngle = new Vector4(light.getLightTypeToFloat(),
                Mathf.toRadians(90F-(Mathf.rangeConverter(light.getAngle(), 0, 180F,65F,180F))/2F),
                Mathf.toRadians(90F-(Mathf.rangeConverter(light.getMax_angle(), 0, 180F,65F,180F))/2F),
                light.shadowStrength);
        if(!VectorUtils.equals(lightCache.lastSentTypeAngle, typeAngle))
        {
            int attribute = GLES202.glGetUniformLocation(mProgram, "u_lightType");
            GLES202.glUniform4f(attribute, typeAngle.x, typeAngle.y, typeAngle.z, light.shadowStrength);
            lightCache.lastSentTypeAngle = typeAngle.clone();
        }

        ColorINT color = light.color;
        // Colors are compared by their int value; sentAnyColor forces the first upload even when
        // the default cached int equals the light's color.
        if(lightCache.lastSentColor!=color.intColor||!lightCache.sentAnyColor)
        {
            int attribute = GLES202.glGetUniformLocation(mProgram, "u_lightColors");
            GLES202.glUniform3f(attribute, 	color.getFRed(),
                    color.getFGreen(),
                    color.getFBlue());
            lightCache.lastSentColor = color.intColor;
            lightCache.sentAnyColor = true;
        }

        // Diameter and intensity follow the same compare-then-send rule, each with its own
        // sent-any flag to force the first upload.
        float diameter = light.getDiameter();
        if(lightCache.lastSentDiameter!=diameter || !lightCache.sentAnyDiameter)
        {
            int attribute = GLES202.glGetUniformLocation(mProgram, "u_lightDiameter");
            GLES202.glUniform1f(attribute, diameter);
            lightCache.lastSentDiameter = diameter;
            lightCache.sentAnyDiameter = true;
        }

        // Intensity goes through Mathf.clampMin with 0 before both the comparison and the upload,
        // so the cache holds the clamped value.
        float intensity = Mathf.clampMin(0F, light.intensity);
        if(lightCache.lastSentIntensity!=intensity||!lightCache.sentAnyIntensity)
        {
            int attribute = GLES202.glGetUniformLocation(mProgram, "u_lightIntensity");
            GLES202.glUniform1f(attribute, intensity);
            lightCache.lastSentIntensity = intensity;
            lightCache.sentAnyIntensity = true;
        }

        // Shadow uniforms go only to shaders that request pixel lighting.
        if(shader.getRequests().pixelLightning)
        {
            // A shadow map is bound only when shadows are allowed, the light's FrameBuffer has a
            // depth texture loaded in OpenGL, and a light-space matrix exists; otherwise the
            // shadow config is zeroed.
            if( light.allowShadow && light.shadowMaping!=null &&
                light.shadowMaping.depth != null && light.shadowMaping.depth.loadedInOpenGL &&
                light.lightSpaceMatrix!=null)
            {
                // The shadow map takes the texture unit numbered textureQuantity, and the count is
                // then raised, so material textures bound by setAttributes start one unit later.
                // Called with 0, the map sits on unit 0 and the material starts at 1.
                int shadowMapUniform = GLES202.glGetUniformLocation(mProgram, "u_shadowMap");
                GLES202.glUniform1i(shadowMapUniform, textureQuantity);
                GLES202.glActiveTexture(GLES20.GL_TEXTURE0 + textureQuantity);

                // A failing bind is printed and the pass continues with the unit still reserved.
                try{ GLES202.glBindTexture(GLES20.GL_TEXTURE_2D, light.shadowMaping.depth.ID);}
                catch (Exception e){e.printStackTrace();}
                textureQuantity++;

                if(light.lightSpaceMatrix==null)
                {
                    light.lightSpaceMatrix = new float[16];
                }

                if(!MatrixUtils.equals(lightCache.lastSentLightSpaceMatrix, light.lightSpaceMatrix))
                {
                    int uLightSpaceMatrixH = GLES202.glGetUniformLocation(mProgram, "u_lightSpaceMatrix");
                    GLES202.glUniformMatrix4fv(uLightSpaceMatrixH, 1, false, light.lightSpaceMatrix, 0);
                    MatrixUtils.copy(light.lightSpaceMatrix, lightCache.lastSentLightSpaceMatrix);
                }

                // pixelSize is 1/shadowResolution for shadowsType 1 and 0 otherwise; a resolution
                // of 1024 gives 0.0009765625. w is 1 here and 0 in the branch without a shadow
                // map.
                float pixelSize = 0F;
                if(light.shadowsType==1)pixelSize= 1F/light.shadowResolution;
                if(!VectorUtils.equals(lightCache.lastSentLightShadowConfig,
                                       light.getMin_bias(), light.getMax_bias(), pixelSize, 1F))
                {
                    int attributeLocation = GLES202.glGetUniformLocation(mProgram, "u_lightShadowConfig");
                    GLES202.glUniform4f(attributeLocation, light.getMin_bias(), light.getMax_bias(),pixelSize, 1F);
                    lightCache.lastSentLightShadowConfig = new Vector4(light.getMin_bias(), light.getMax_bias(), pixelSize,1F);
                }
            }
            else
            {
                // The zero config is sent only when the cache holds a different one, so a light
                // that keeps no shadow map sends it once per program.
                if(!VectorUtils.equals(lightCache.lastSentLightShadowConfig,
                                       0F, 0F, 0F, 0F))
                {
                    int attributeLocation = GLES202.glGetUniformLocation(mProgram, "u_lightShadowConfig");
                    GLES202.glUniform4f(attributeLocation, 0F, 0F, 0F, 0F);
                    lightCache.lastSentLightShadowConfig = new Vector4(0F, 0F, 0F, 0F);
                }
            }
        }

        // u_pixelLights receives the engine's determineLightsDivisor value and is sent again only
        // when that value changes.
        if(lightCache.lastSentLightQuantity!= graphicsEngine.determineLightsDivisor())
        {
            int lightQuantityAttribute = GLES202.glGetUniformLocation(mProgram, "u_pixelLights");
            GLES202.glUniform1f(lightQuantityAttribute, graphicsEngine.determineLightsDivisor());
            lightCache.lastSentLightQuantity = graphicsEngine.determineLightsDivisor();
        }

        // Material uniforms and textures come last so they start after any shadow-map unit; the
        // returned count is the caller's next free unit.
        return material.setAttributes(graphicsEngine, textureQuantity, shader, mProgram, lightCache.materialEntriesCache);
    }
    /**
     * Sends the same light uniforms as setLightAttributes, without camera matrices or material
     * attributes, to a shader that requests a light buffer. It follows the same per-program
     * LightCache rule. It returns textureQuantity unchanged, or one higher when a shadow map was
     * bound.
     */
    public int setEmbedLightAttributes(GraphicsEngine graphicsEngine,
                                         int mProgram, ShaderV2 shader,
                                         int textureQuantity,
                                         Material material,
                                       LightCache lightCache)
    {
        // Shaders without the lightBuffer request receive nothing and keep their unit count.
        if (!shader.getRequests().lightBuffer)
            return textureQuantity;

        Vector3 position = light.gameObject.transform.getGlobalPosition();
        if(!VectorUtils.equals(lightCache.lastSentPosition, position))
        {
            int attribute = GLES202.glGetUniformLocation(mProgram, "u_lights");
            GLES202.glUniform3f(attribute, position.x, position.y, position.z);
            lightCache.lastSentPosition = position.clone();
        }

        Vector3 direction = light.gameObject.transform.forward();
        if(!VectorUtils.equals(lightCache.lastSentDirection, direction))
        {
            int attribute = GLES202.glGetUniformLocation(mProgram, "u_lightDirection");
            GLES202.glUniform3f(attribute, -direction.x, -direction.y, -direction.z);
            lightCache.lastSentDirection = direction.clone();
        }

        Vector4 typeAngle = new Vector4(light.getLightTypeToFloat(),
                Mathf.toRadians(90F-(Mathf.rangeConverter(light.getAngle(), 0, 180F,65F,180F))/2F),
                Mathf.toRadians(90F-(Mathf.rangeConverter(light.getMax_angle(), 0, 180F,65F,180F))/2F),
                light.shadowStrength);
        if(!VectorUtils.equals(lightCache.lastSentTypeAngle, typeAngle))
        {
            int attribute = GLES202.glGetUniformLocation(mProgram, "u_lightType");
            GLES202.glUniform4f(attribute, typeAngle.x, typeAngle.y, typeAngle.z, light.shadowStrength);
            lightCache.lastSentTypeAngle = typeAngle.clone();
        }

        ColorINT color = light.color;
        if(lightCache.lastSentColor!=color.intColor||!lightCache.sentAnyColor)
        {
            int attribute = GLES202.glGetUniformLocation(mProgram, "u_lightColors");
            GLES202.glUniform3f(attribute, color.getFRed(),
                    color.getFGreen(),
                    color.getFBlue());
            lightCache.lastSentColor = color.intColor;
            lightCache.sentAnyColor = true;
        }

        float diameter = light.getDiameter();
        if(lightCache.lastSentDiameter!=diameter || !lightCache.sentAnyDiameter)
        {
            int attribute = GLES202.glGetUniformLocation(mProgram, "u_lightDiameter");
            GLES202.glUniform1f(attribute, diameter);
            lightCache.lastSentDiameter = diameter;
            lightCache.sentAnyDiameter = true;
        }

        float intensity = Mathf.clampMin(0F, light.intensity);
        if(lightCache.lastSentIntensity!=intensity||!lightCache.sentAnyIntensity)
        {
            int attribute = GLES202.glGetUniformLocation(mProgram, "u_lightIntensity");
            GLES202.glUniform1f(attribute, intensity);
            lightCache.lastSentIntensity = intensity;
            lightCache.sentAnyIntensity = true;
        }

        if(shader.getRequests().pixelLightning)
        {
            if( light.allowShadow && light.shadowMaping!=null &&
                light.shadowMaping.depth != null && light.shadowMaping.depth.loadedInOpenGL &&
                light.lightSpaceMatrix!=null)
            {
                // Shadow-map binding and unit counting match setLightAttributes, so the caller's
                // next free unit is the returned value.
                int shadowMapUniform = GLES202.glGetUniformLocation(mProgram, "u_shadowMap");
                GLES202.glUniform1i(shadowMapUniform, textureQuantity);
                GLES202.glActiveTexture(GLES20.GL_TEXTURE0 + textureQuantity);

                try{ GLES202.glBindTexture(GLES20.GL_TEXTURE_2D, light.shadowMaping.depth.ID);}
                catch (Exception e){e.printStackTrace();}
                textureQuantity++;

                if(light.lightSpaceMatrix==null)
                {
                    light.lightSpaceMatrix = new float[16];
                }

                if(!MatrixUtils.equals(lightCache.lastSentLightSpaceMatrix, light.lightSpaceMatrix))
                {
                    int uLightSpaceMatrixH = GLES202.glGetUniformLocation(mProgram, "u_lightSpaceMatrix");
                    GLES202.glUniformMatrix4fv(uLightSpaceMatrixH, 1, false, light.lightSpaceMatrix, 0);
                    MatrixUtils.copy(light.lightSpaceMatrix, lightCache.lastSentLightSpaceMatrix);
                }

                float pixelSize = 0F;
                if(light.shadowsType==1)pixelSize= 1F/light.shadowResolution;
                if(!VectorUtils.equals(lightCache.lastSentLightShadowConfig,
                                       light.getMin_bias(), light.getMax_bias(), pixelSize, 1F))
                {
                    int attributeLocation = GLES202.glGetUniformLocation(mProgram, "u_lightShadowConfig");
                    GLES202.glUniform4f(attributeLocation, light.getMin_bias(), light.getMax_bias(), pixelSize, 1F);
                    lightCache.lastSentLightShadowConfig = new Vector4(light.getMin_bias(), light.getMax_bias(), pixelSize, 1F);
                }
            }
            else
            {
                if(!VectorUtils.equals(lightCache.lastSentLightShadowConfig,
                                       0F, 0F, 0F, 0F))
                {
                    int attributeLocation = GLES202.glGetUniformLocation(mProgram, "u_lightShadowConfig");
                    GLES202.glUniform4f(attributeLocation, 0F, 0F, 0F, 0F);
                    lightCache.lastSentLightShadowConfig = new Vector4(0F,0F,0F,0F);
                }
            }
        }
        return textureQuantity;
    }
    /**
     * Static counterpart that zeroes the light uniforms of a light-buffer shader, independent of
     * any light. It writes no LightCache and returns textureQuantity as given, because no texture
     * is bound.
     */
    public static int disableEmbedLightAttributes(GraphicsEngine graphicsEngine,
                                                  int mProgram, ShaderV2 shader,
                                                  int textureQuantity,
                                                  Material material)
    {
        if (!shader.getRequests().lightBuffer)
            return textureQuantity;

        int attribute;

        GLES202.glUniform3f(GLES202.glGetUniformLocation(mProgram, "u_lights"), 0F,0F,0F);
        attribute = GLES202.glGetUniformLocation(mProgram, "u_lightDirection");
        GLES202.glUniform3f(attribute, 0F,0F,0F);

        int attributeType = GLES202.glGetUniformLocation(mProgram, "u_lightType");
        GLES202.glUniform4f(attributeType, 0F,0F,0F,0F);

        attribute = GLES202.glGetUniformLocation(mProgram, "u_lightColors");
        GLES202.glUniform3f(attribute, 0F,0F,0F);

        attribute = GLES202.glGetUniformLocation(mProgram, "u_lightDiameter");
        GLES202.glUniform1f(attribute, 0F);

        attribute = GLES202.glGetUniformLocation(mProgram, "u_lightIntensity");
        GLES202.glUniform1f(attribute, 0F);

        // u_lightShadowConfig is zeroed only for pixel-lighting shaders, the same ones that
        // receive it in setEmbedLightAttributes.
        if(shader.getRequests().pixelLightning)
        {
            int attributeLocation = GLES202.glGetUniformLocation(mProgram, "u_lightShadowConfig");
            GLES202.glUniform4f(attributeLocation, 0F,0F,0F,0F);
        }
        return textureQuantity;
    }

    /**
     * World-pass shadow for non-Sun lights, with a view built from the light alone; drawMap()
     * gates it.
     */
    private void renderShadow(GraphicsEngine graphicsEngine)
    {
        if(light.drawMap())
        {
            float[] lightView = this.light.calculateViewMatrix();
            this.renderShadow(graphicsEngine, lightView);
        }
    }
    /**
     * Camera-pass shadow for Sun lights. The view matrix is built from the camera's position and
     * forward, and the light-space matrix is computed to go with it.
     */
    private void renderShadow(GraphicsEngine graphicsEngine, Camera renderCamera)
    {
        if(light.drawMap())
        {
            float[] lightView = this.light.calculateViewMatrix(renderCamera.gameObject.transform.getGlobalPosition(),
                                                               renderCamera.gameObject.transform.forward());
            this.light.calculateLightSpaceMatrix();
            this.renderShadow(graphicsEngine, lightView);
        }
    }
    /**
     * Renders the light's depth map into light.shadowMaping. The buffer is bound at
     * getShadowResolution() in both dimensions, depth-cleared, filled with materials and HPOPs
     * using their shadow passes, and unbound with the engine's size.
     */
    private void renderShadow(GraphicsEngine graphicsEngine, float[] lightView)
    {
        if(!light.drawMap())
            return;

        // On first use the FrameBuffer is created, cleared once in color and depth, and marked
        // clear, so it can be sampled before any shadow has been drawn.
        if(light.shadowMaping==null)
        {
            light.shadowMaping = new FrameBuffer(light.getShadowResolution(), light.getShadowResolution(), graphicsEngine.textureManager, 100);

            light.shadowMaping.bind(light.getShadowResolution(), light.getShadowResolution(), 100);
            GLES202.glClearColor(0,0,0,0);
            GLES202.glClear(GLES20.GL_COLOR_BUFFER_BIT | GLES20.GL_DEPTH_BUFFER_BIT);
            light.shadowMaping.isClear = true;
            light.shadowMaping.unbind(graphicsEngine.width, graphicsEngine.height);
        }

        float[] lightProjection = this.light.getProjectionMatrix(graphicsEngine.width, graphicsEngine.height);
        // Without a projection the method returns before binding, leaving the buffer as it was and
        // bakeCalculated unchanged.
        if(lightProjection==null)return;

        light.shadowMaping.bind(light.getShadowResolution(), light.getShadowResolution(), 100);

        // Front-face culling for the depth draw; it is set back to GL_BACK after the unbind below,
        // so the two calls must stay paired.
        GLES20.glCullFace(GLES20.GL_FRONT);
        // The light-space matrix is computed before the draws; the camera pass later uploads it as
        // u_lightSpaceMatrix.
        this.light.calculateLightSpaceMatrix();

        // Only depth is cleared on each pass; color is cleared once, when the buffer is created.
        GLES202.glClear(GLES20.GL_DEPTH_BUFFER_BIT);
        // Clears the shadow-pass flags and resetBeforeHPOP so the shadow draws below re-send their
        // uniforms for this light view.
        this.checkShadowShadersList(graphicsEngine);
        resetBeforeHPOP = false;
        this.renderShadow(graphicsEngine, lightProjection, lightView);

        counter.start();

        this.renderShadowHPOPs(graphicsEngine, lightProjection, lightView);

        counter.finish();

        Profiller.frameTimes.GRAPHICS_ENGINE_POOLOBJECTS.appendTime(counter.getTime());

        light.shadowMaping.unbind(graphicsEngine.width, graphicsEngine.height);
        GLES20.glCullFace(GLES20.GL_BACK);
        // Set only after a complete draw into the map.
        light.bakeCalculated = true;
    }
    /**
     * Draws every material's renderers into the bound shadow map with its shadow pass, using the
     * light's projection and view. Grouping, lazy binding and skip rules follow render. Blend
     * changes apply on every shadow draw, since there is no light index here.
     */
    private void renderShadow(GraphicsEngine graphicsEngine, float[] frustumMatrix, float[] cameraMatrix)
    {
        for(int i=0; i<graphicsEngine.materialManager.materials.size(); i++)
        {
            Material material;
            try{
                material = graphicsEngine.materialManager.materials.get(i);
                if(material == null)continue;
            } catch (Exception e){continue;}

            if(material.getModelRenderesLink().isEmpty() && material.getSkinnedmodelRenderesLink().isEmpty())
                continue;
            if(material.getVertexes().isEmpty() && !material.hasRenderableBake())
                continue;

            ShaderV2 shader = null;

            int mProgram = 0;
            boolean materialAttributesSetted = false;

            boolean breakAllLoops = false;

            if(!material.getVertexes().isEmpty())
            {
                for (Map.Entry<Vertex, Vertex> vertexEntry : material.getVertexes().entrySet())
                {
                    if(breakAllLoops)break;

                    Vertex vertexInList = vertexEntry.getValue();
                    if (vertexInList == null)continue;
                    if (vertexInList.isGarbage())continue;

                    boolean vertexAttributesSetted = false;
                    VertexAttach attachment = null;
                    SkeletonAttach skeletonAttach = null;

                    for (Map.Entry<ModelRenderer, ModelRenderer> entry : material.getModelRenderesLink().entrySet())
                    {
                        if(breakAllLoops)break;

                        ModelRenderer renderer = entry.getKey();
                        if (renderer == null)continue;
                        if (!renderer.allowRender) continue;

                        Vertex vertex = renderer.getVertex();
                        if (vertex == null) continue;

                        if (vertex!=vertexInList) continue;

                        if(renderer.skeleton==null)
                        {
                            boolean render = false;

                            // For non-Sun lights, renderers are culled by isOnRect against the
                            // light's position, forward, right and diameter; a Sun light draws
                            // every renderer.
                            if(renderer.gameObject != null && !renderer.disableGraphicsFovTesting)
                            {
                                if(this.light.type != Light.Type.Sun)
                                {
                                    if(super.isOnRect(vertex, renderer.gameObject.transform.getGlobalScale().lengthF(),
                                                      renderer.gameObject.transform.getGlobalPosition(),
                                                      this.light.gameObject.transform.forward(), this.light.gameObject.transform.getGlobalPosition(),
                                                      this.light.gameObject.transform.right(), 0, this.light.getDiameter()))
                                        render = true;
                                }
                                else render = true;
                            }
                            else render = true;

                            if(!render)continue;

                            if (!materialAttributesSetted)
                            {
                                startShadowMaterialShader(shaderSearchOutput, material, graphicsEngine, frustumMatrix, cameraMatrix);
                                if(shaderSearchOutput.skipPass){breakAllLoops=true;break;}

                                shader = shaderSearchOutput.shader;
                                mProgram = shaderSearchOutput.mProgram;
                                // Applies changeBlend whenever the shadow shader requests it.
                                if(shader.getRequests().changeBlend!=null)
                                    shader.getRequests().changeBlend.SetBlendMode(MainCore.pageToMainListener.getContext());
                                materialAttributesSetted = true;
                            }
                            if (!vertexAttributesSetted)
                            {
                                attachment = graphicsEngine.attachVertexAttributes(vertex, mProgram, shader, false);
                                skeletonAttach = graphicsEngine.attachEmptySkeletonAttributes(mProgram);
                                vertexAttributesSetted = true;
                            }

                            graphicsEngine.renderModel(mProgram, renderer.renderMatrix, vertex, shader,
                                                       renderer.wireFrame?GraphicsEngine.PolygonFillMode.WireFrame:
                                                                            GraphicsEngine.PolygonFillMode.Normal);
                        }
                        else
                        {
                            if (!materialAttributesSetted)
                            {
                                startShadowMaterialShader(shaderSearchOutput, material, graphicsEngine, frustumMatrix, cameraMatrix);
                                if(shaderSearchOutput.skipPass){breakAllLoops=true;break;}

                                shader = shaderSearchOutput.shader;
                                mProgram = shaderSearchOutput.mProgram;
                                if(shader.getRequests().changeBlend!=null)
                                    shader.getRequests().changeBlend.SetBlendMode(MainCore.pageToMainListener.getContext());
                                materialAttributesSetted = true;
                            }

                            if(vertexAttributesSetted)
                            {
                                if(attachment!=null) graphicsEngine.dettachVertexAttributes(attachment);
                                if(skeletonAttach!=null) graphicsEngine.dettachSkeletonAttributes(skeletonAttach, mProgram);
                                graphicsEngine.vboController.unbindVBO();
                                graphicsEngine.vioController.unbindVIO();
                                vertexAttributesSetted = false;
                            }

                            graphicsEngine.renderModifiedVertex(shader, mProgram, renderer);
                        }
                    }

                    // Skinned renderers draw only with an enabled SkinAttach, as in render.
                    for (Map.Entry<SkinnedModelRenderer, SkinnedModelRenderer> entry : material.getSkinnedmodelRenderesLink().entrySet())
                    {
                        SkinnedModelRenderer renderer = entry.getKey();
                        if(renderer == null)continue;
                        if(!renderer.allowRender)continue;

                        Vertex vertex = renderer.getVertex();
                        if(vertex==null)continue;
                        if(vertex!=vertexInList)continue;

                        if(!materialAttributesSetted)
                        {
                            startShadowMaterialShader(shaderSearchOutput, material, graphicsEngine, frustumMatrix, cameraMatrix);
                            if(shaderSearchOutput.skipPass){breakAllLoops=true;break;}

                            shader = shaderSearchOutput.shader;
                            mProgram = shaderSearchOutput.mProgram;

                            if(shader.getRequests().changeBlend!=null)
                                shader.getRequests().changeBlend.SetBlendMode(MainCore.pageToMainListener.getContext());
                            materialAttributesSetted = true;
                        }
                        SkinAttach skinAttach = graphicsEngine.attachSkinAttributes(renderer, mProgram);
                        if(skinAttach!=null&&skinAttach.enableAnimation)
                        {
                            if(!vertexAttributesSetted)
                            {
                                attachment = graphicsEngine.attachVertexAttributes(vertex, mProgram, shader, false);
                                vertexAttributesSetted = true;
                            }
                            graphicsEngine.renderModel(mProgram, renderer.renderMatrix, vertex, shader, GraphicsEngine.PolygonFillMode.Normal);
                            graphicsEngine.dettachSkinAttributes(skinAttach, mProgram);
                            graphicsEngine.setSkeletonAttribute(mProgram,0);
                        }
                    }

                    if (vertexAttributesSetted)
                    {
                        if(attachment!=null) graphicsEngine.dettachVertexAttributes(attachment);
                        if(skeletonAttach!=null) graphicsEngine.dettachSkeletonAttributes(skeletonAttach, mProgram);
                        graphicsEngine.vboController.unbindVBO();
                        graphicsEngine.vioController.unbindVIO();
                    }
                }
                if(breakAllLoops)continue;
            }
            // The bake is drawn into the shadow map too, binding the shadow program here if no
            // renderer did.
            if(material.hasRenderableBake())
            {
                if(!materialAttributesSetted)
                {
                    startShadowMaterialShader(shaderSearchOutput, material, graphicsEngine, frustumMatrix, cameraMatrix);
                    if(shaderSearchOutput.skipPass)continue;

                    shader = shaderSearchOutput.shader;
                    mProgram = shaderSearchOutput.mProgram;
                    if(shader.getRequests().changeBlend!=null)
                        shader.getRequests().changeBlend.SetBlendMode(MainCore.pageToMainListener.getContext());
                }
                graphicsEngine.renderSimpleVertex(shader, mProgram, material.materialBaker.bakedVertex,
                                                  material.materialBaker.getMatrix(), GraphicsEngine.PolygonFillMode.Normal);
            }
        }
    }
    /**
     * Only HPOPs with castShadow set and at least one instance reach the shadow map.
     */
    private void renderShadowHPOPs(GraphicsEngine graphicsEngine, float[] frustumMatrix, float[] cameraMatrix)
    {
        for(HPOP hpop: graphicsEngine.hpopList)
            if(hpop.castShadow)
                if(hpop.getHpos().size()>0)
                {
                    renderHPOPShadow(hpop, graphicsEngine, frustumMatrix, cameraMatrix);
                }
    }
    /**
     * Shadow counterpart of hpopRender. It binds the material's shadow pass from
     * compiledShadowShaders, sends matrices once per map, and draws each HPO with the light as the
     * viewpoint instead of a camera.
     */
    private void renderHPOPShadow(HPOP hpop, GraphicsEngine graphicsEngine, float[] frustumMatrix, float[] cameraMatrix)
    {
        if(hpop.getMeshRenderer()==null)return;
        // The first pooled object drawn in a pass clears every attributesSetedThisFrame flag, so
        // programs already used by the material loop get their uniforms sent again.
        // resetBeforeHPOP is cleared before each shadow map, so this happens once per map.
        if(!resetBeforeHPOP)
        {
            for(CompiledLightShader compiled : compiledShadowShaders.values()) if(compiled!=null) compiled.attributesSetedThisFrame = false;
            resetBeforeHPOP = true;
        }

        Material material 	= hpop.getMeshRenderer().material;
        Vertex vertex 		= hpop.getMeshRenderer().getVertex();
        if(material==null||vertex==null)return;

        // As in hpopRender, scheduled material changes run before the shader lookup.
        material.makeScheduledChanges(Core.engine);

        ShaderV3 matShader = material.getShader(graphicsEngine.shaderManager);
        if(matShader==null||matShader.getShadowPass()==null)return;

        ShaderV2 shadowPass = matShader.getShadowPass();
        CompiledLightShader compiledShader = compiledShadowShaders.get(material);

        if(compiledShader!=null&&!compiledShader.shaderV2.name.equals(shadowPass.name))
        {
            compiledShader.shaderV2.destroy();
            compiledShader = null;
        }
        if(compiledShader==null)
        {
            compiledShader = new CompiledLightShader(shadowPass.clone());
            compiledShadowShaders.put(material, compiledShader);
        }

        ShaderV2 shader = compiledShader.shaderV2;
        int mProgram = shader.getProgram();
        GLES202.glUseProgram(mProgram);

        //присваиваем значения, если нужно
        if (!compiledShader.attributesSetedThisFrame)
        {
            compiledShader.attributesSetedThisFrame = true;
            setShadowAttributes(graphicsEngine, frustumMatrix, cameraMatrix, mProgram, shader, 0,
                                material, compiledShader.lightCache);
        }

        VertexAttach attachment = graphicsEngine.attachVertexAttributes(vertex, mProgram, shader, false);
        SkeletonAttach skeletonAttach = graphicsEngine.attachEmptySkeletonAttributes(mProgram);

        Vector3 cameraForward = null;
        Vector3 cameraPos = null;
        boolean fovEnabled = hpop.isFovCulling();
        boolean calculateFov = hpop.isFovCulling();
        boolean calculateDistance = hpop.isCalculateDistance();

        // The light's position and forward replace the camera's only for non-Sun lights. For a Sun
        // both stay null, so no cone culling happens and each instance is tested with the distance
        // stored by the last pass that computed one.
        if(((fovEnabled && calculateFov) || calculateDistance) && this.light.type != Light.Type.Sun)
        {
            cameraForward = this.light.gameObject.transform.forward();
            cameraPos = this.light.gameObject.transform.getGlobalPosition();
        }

        // The minimal distance is squared to match squaredDistance; the max cut-off is squared
        // here and may be replaced below.
        float minimalDistance = hpop.getMinimalDistance()*hpop.getMinimalDistance(),
              maxDistance = hpop.maxRenderDistance*hpop.maxRenderDistance;

        // For shadows, the light is the viewpoint. Without enableMaxRenderDistance, the cut-off is
        // the squared light diameter; a diameter of 20 gives 400. A Sun's map follows the camera,
        // so, as in the material loop, it culls nothing around the light.
        if(!hpop.enableMaxRenderDistance)
            maxDistance = this.light.type == Light.Type.Sun ? Float.MAX_VALUE : this.light.getDiameter()*this.light.getDiameter();

        for(int i=0; i<hpop.getHpos().size(); i++)
        {
            HPO hpo = null;
            try{
                hpo = hpop.getHposNonCheck().get(i);
            }catch (Exception ignored){}

            if(hpo==null)continue;
            boolean render = true;

            float dis;
            // Recomputed distances are measured to the light and stored on the HPO, replacing any
            // camera distance from an earlier pass.
            if(calculateDistance && cameraPos!=null)
            {
                dis = hpo.getPosition().squaredDistance(cameraPos);
                hpo.setLastFrameDistance(dis);
            }
            else dis = hpo.getLastFrameDistance();

            if(fovEnabled)
            {
                if(calculateFov)
                    if(cameraForward!=null)
                        if(dis>=minimalDistance)
                        {
                            Vector3 dir = hpo.getPosition().remove(cameraPos);
                            final float dot = dir.normalize().dotProduct(cameraForward);
                            // Same cone test as in hpopRender, written as a single assignment.
                            render = !(dot < hpop.getFovcBias());
                        }
            }

            if(!render)continue;
            // Strict comparison against the squared cut-off, as in the camera pass.
            if(dis<maxDistance)
                graphicsEngine.renderModel(mProgram, hpo.getMatrix(), vertex, shader, GraphicsEngine.PolygonFillMode.Normal);
        }

        if(attachment!=null) graphicsEngine.dettachVertexAttributes(attachment);
        if(skeletonAttach !=null) graphicsEngine.dettachSkeletonAttributes(skeletonAttach, mProgram);
        graphicsEngine.vboController.unbindVBO();
        graphicsEngine.vioController.unbindVIO();
    }
    /**
     * Shadow-map twin of checkShadersList. It clears every shadow program's flag and destroys
     * programs of materials gone from the material manager. It leaves resetBeforeHPOP alone;
     * renderShadow clears that flag right after this call.
     */
    private void checkShadowShadersList(GraphicsEngine graphicsEngine)
    {
        List<Material> deletedMaterials = new LinkedList<>();
        for (Map.Entry<Material, CompiledLightShader> entry : compiledShadowShaders.entrySet())
        {
            Material key = entry.getKey();
            CompiledLightShader value = entry.getValue();
            if(value!=null)value.attributesSetedThisFrame = false;
            boolean found = false;

            for (Material material: graphicsEngine.materialManager.materials)
            {
                if(material==key)
                {
                    found = true;
                    break;
                }
            }

            if(!found)
            {
                if(value!=null && value.shaderV2!=null)
                    value.shaderV2.destroy();
                deletedMaterials.add(key);
            }
        }
        for (Material deletedMaterial : deletedMaterials)
            compiledShadowShaders.remove(deletedMaterial);

        deletedMaterials.clear();
    }
    /**
     * Shadow-pass twin of startMaterialShader. skipPass is set when the material has no shadow
     * pass, and the upload uses setShadowAttributes, which sends matrices and material values but
     * no light uniforms.
     */
    private void startShadowMaterialShader(ShaderSearchOutput output,
                                           Material material, GraphicsEngine graphicsEngine,
                                           float[] frustumMatrix, float[] cameraMatrix)
    {
        ShaderV3 matShader = material.getShader(graphicsEngine.shaderManager);
        if(matShader==null||matShader.getShadowPass()==null)
        {
            output.skipPass = true;
            return;
        }

        ShaderV2 shadowPass = matShader.getShadowPass();
        CompiledLightShader compiledShader = compiledShadowShaders.get(material);

        if(compiledShader!=null&&!compiledShader.shaderV2.name.equals(shadowPass.name))
        {
            compiledShader.shaderV2.destroy();
            compiledShader = null;
        }
        if(compiledShader==null)
        {
            compiledShader = new CompiledLightShader(shadowPass.clone());
            compiledShadowShaders.put(material, compiledShader);
        }

        ShaderV2 shader = compiledShader.shaderV2;
        int mProgram = shader.getProgram();
        GLES202.glUseProgram(mProgram);

        //присваиваем значения, если нужно
        if (!compiledShader.attributesSetedThisFrame)
        {
            compiledShader.attributesSetedThisFrame = true;
            setShadowAttributes(graphicsEngine, frustumMatrix, cameraMatrix, mProgram, shader, 0,
                                material, compiledShader.lightCache);
        }

        output.shader = shader;
        output.mProgram = mProgram;
        output.skipPass = false;
    }
    /**
     * Sends only the projection and view matrices, plus the optional inverse view, and the
     * material's attributes, using the same per-program cache test as setLightAttributes. It
     * returns the next free texture unit from material.setAttributes, counting from the value
     * passed in.
     */
    private int setShadowAttributes(GraphicsEngine graphicsEngine,
                                  float[] frustumMatrix, float[] cameraMatrix,
                                  int mProgram, ShaderV2 shader,
                                  int textureQuantity,
                                  Material material,
                                  LightCache lightCache)
    {
        if(shader.getRequests().projectionMatrix && !MatrixUtils.equals(lightCache.lastSentProjectionMatrix, frustumMatrix))
        {
            int uPMatrixH = GLES202.glGetUniformLocation(mProgram, "u_PMatrix");
            if (frustumMatrix!=null)
            {
                GLES202.glUniformMatrix4fv(uPMatrixH,1, false, frustumMatrix, 0);
                MatrixUtils.copy(frustumMatrix, lightCache.lastSentProjectionMatrix);
            }
            else GLES202.glUniformMatrix4fv(uPMatrixH,1, false, new float[16], 0);
        }
        if(shader.getRequests().viewMatrix && !MatrixUtils.equals(lightCache.lastSentViewMatrix, cameraMatrix))
        {
            int uVMatrixH = GLES202.glGetUniformLocation(mProgram, "u_VMatrix");
            if(cameraMatrix!=null)
            {
                GLES202.glUniformMatrix4fv(uVMatrixH, 1, false, cameraMatrix, 0);
                MatrixUtils.copy(cameraMatrix, lightCache.lastSentViewMatrix);
            }
            else GLES202.glUniformMatrix4fv(uVMatrixH, 1, false, new float[16], 0);

            int u_inverse_VMatrix = GLES202.glGetUniformLocation(mProgram, "u_inverse_VMatrix");
            if(shader.getRequests().inverseViewMatrix || u_inverse_VMatrix>=0)
            {
                if(cameraMatrix!=null)
                {
                    Matrix.setIdentityM(inverseMatrix,0);
                    Matrix.invertM(inverseMatrix, 0, cameraMatrix, 0 );
                }
                GLES202.glUniformMatrix4fv(u_inverse_VMatrix, 1, false, inverseMatrix, 0);
            }
        }
        return material.setAttributes(graphicsEngine, textureQuantity, shader, mProgram, lightCache.materialEntriesCache);
    }
    /**
     * Destroys every compiled light and shadow program and empties both maps; any later pass
     * rebuilds programs on demand from the materials' shaders.
     */
    public void destroy(GraphicsEngine graphicsEngine)
    {
        for (Map.Entry<Material, CompiledLightShader> entry : compiledLightShaders.entrySet())
        {
            CompiledLightShader value = entry.getValue();
            if(value!=null && value.shaderV2!=null)
                value.shaderV2.destroy();
        }
        compiledLightShaders.clear();

        for (Map.Entry<Material, CompiledLightShader> entry : compiledShadowShaders.entrySet())
        {
            CompiledLightShader value = entry.getValue();
            if(value!=null && value.shaderV2!=null)
                value.shaderV2.destroy();
        }
        compiledShadowShaders.clear();
    }
}

/*
 * Imports a COLLADA file on a background thread. The file is read twice, once to list the texture
 * image names and once to load the model. For each loaded object it builds a GameObject and writes
 * its vertex data, material, animation and serialized object as JSON into a ".meta/" folder beside
 * the file. It can also queue the object for the loaded scene. generateSkeleton and
 * generateBoneJoint turn the joint tree into child GameObjects carrying SkinJoint components and
 * collect them in a SkinResult. That result picks the renderer type and gives generateAnimations
 * the joints whose poses it samples per keyframe.
 */
package com.obdetix.tinyboxing.Engines.Utils.Models;

import android.content.Context;

import com.jme3.math.Matrix4f;
import com.jme3.math.Transform;
import com.obdetix.tinyboxing.Core.Core;
import com.obdetix.tinyboxing.Engines.Engine.VOS.Animation.Animation;
import com.obdetix.tinyboxing.Engines.Engine.VOS.Animation.AnimationEntry;
import com.obdetix.tinyboxing.Engines.Engine.VOS.Animation.FrameEntry;
import com.obdetix.tinyboxing.Engines.Engine.VOS.Animation.Keyframe;
import com.obdetix.tinyboxing.Engines.Engine.VOS.ComponentsV2.AnimationPlayer.AnimationPlayer;
import com.obdetix.tinyboxing.Engines.Engine.VOS.ComponentsV2.Mesh.ModelRenderer;
import com.obdetix.tinyboxing.Engines.Engine.VOS.ComponentsV2.Mesh.Primitives.Vertex;
import com.obdetix.tinyboxing.Engines.Engine.VOS.ComponentsV2.Mesh.SkinnedModelRenderer;
import com.obdetix.tinyboxing.Engines.Engine.VOS.ComponentsV2.SkeletonBone.SkinJoint;
import com.obdetix.tinyboxing.Engines.Engine.VOS.Material.Material;
import com.obdetix.tinyboxing.Engines.Engine.VOS.ObjectOriented.GameObject.GameObject;
import com.obdetix.tinyboxing.Engines.Engine.VOS.Quaternion.Quaternion;
import com.obdetix.tinyboxing.Engines.Engine.VOS.Vector.Vector3.Vector3;
import com.obdetix.tinyboxing.Engines.Engine.VOS.World.Instantiates.InstantiateDic;
import com.obdetix.tinyboxing.Engines.Utils.Mathematicals.Mathf;
import com.obdetix.tinyboxing.Utils.StringFunctions.StringUtils;

import java.io.File;
import java.io.InputStream;
import java.util.LinkedList;
import java.util.List;

import org.andresoviedo.android_3d_model_engine.animation.JointTransform;
import org.andresoviedo.android_3d_model_engine.animation.KeyFrame;
import org.andresoviedo.android_3d_model_engine.model.AnimatedModel;
import org.andresoviedo.android_3d_model_engine.model.Element;
import org.andresoviedo.android_3d_model_engine.model.Object3DData;
import org.andresoviedo.android_3d_model_engine.services.LoadListener;
import org.andresoviedo.android_3d_model_engine.services.collada.ColladaLoader;
import org.andresoviedo.android_3d_model_engine.services.collada.ModelLoaderResult;
import org.andresoviedo.android_3d_model_engine.services.collada.entities.JointData;
import org.andresoviedo.android_3d_model_engine.services.collada.entities.MeshData;
import org.andresoviedo.android_3d_model_engine.services.collada.entities.SkeletonData;

public class DAE
{
    /**
     * Returns at once, because all work runs on a new thread and the caller gets no completion
     * signal. Imported objects reach the scene only by being added to loadedScene.toInstantiate,
     * and only when copyToWorld is true.
     */
    public static void importFile(final String file, Context context, boolean copyToWorld)
    {
        new Thread(new Runnable()
        {
            @Override
            public void run()
            {
                // This first stream serves only the image list. It is closed below and a second
                // stream is opened for ColladaLoader.load.
                InputStream is = Core.classExporter.getLoadInputStream(file, context);
                // Stays null if getImages throws, and setMaterialTextures then leaves the material
                // without textures.
                List<String> textures = null;

                try
                {
                    textures = ColladaLoader.getImages(is);
                }
                catch (Exception error)
                {
                }

                // Close failures, Errors included, are swallowed so the import goes on.
                try
                {
                    is.close();
                }
                catch (Exception | Error error)
                {
                }

                is = Core.classExporter.getLoadInputStream(file, context);

                // Load errors are only logged through onLoadError, so modelLoaderResult or its
                // object list may be null; the check below guards against that.
                ModelLoaderResult modelLoaderResult = ColladaLoader.load(is, new LoadListener() {
                    @Override
                    public void onStart() {

                    }

                    @Override
                    public void onProgress(String modelUri) {

                    }

                    @Override
                    public void onLoadError(Exception ex) {
                        Core.console.LogError("Failed to import " + file + ": " + ex.getMessage());
                    }

                    @Override
                    public void onLoad(Object3DData data) {

                    }

                    @Override
                    public void onLoadComplete() {

                    }
                });

                try
                {
                    is.close();
                }
                catch (Exception | Error error)
                {
                }

                // Starts at -1 so the first object counts as 0. It counts every object, named or
                // not. For objects [named "body", unnamed, unnamed] the names are "body", then the
                // file name plus 1, then the file name plus 2. Only an unnamed first object gets
                // no number.
                int aliasCount = -1;

                if (modelLoaderResult != null && modelLoaderResult.object3DDataList != null)
                {
                    for (Object3DData data : modelLoaderResult.object3DDataList)
                    {
                        aliasCount++;

                        String objectName = data.getName();

                        /*
                            Fall back to the file name (plus an alias count) when the object has no name
                         */
                        if (data.getName() == null || data.getName().isEmpty())
                        {
                            if (aliasCount > 0)
                            {
                                objectName = StringUtils.getFileName(file, true) + aliasCount;
                            }
                            else
                            {
                                objectName = StringUtils.getFileName(file, true);
                            }
                        }

                        // All exported files for this import share this folder, built from the
                        // file path without its extension.
                        String metaFolder = StringUtils.removeExtension(file) + ".meta/";

                        GameObject gameObject = new GameObject(objectName);

                        Vertex vertex = null;
                        String vertexPath = null;
                        String materialFile = null;

                        // Objects without mesh data still get a skeleton, animations and a .go
                        // file, but no vertex or material file and no renderer.
                        MeshData meshData = data.getMeshData();

                        if (meshData != null)
                        {
                            vertex = new Vertex();

                            // Each buffer is converted in its own try, so one failing conversion
                            // leaves that array unset while the import goes on.
                            try { vertex.setVERTICES_ARRAY(Mathf.toArray(meshData.getVertexBuffer()));      } catch (Exception e) { e.printStackTrace(); }
                            try { vertex.setTEX_COORD_ARRAY(Mathf.toArray(meshData.getTextureBuffer(), false, true)); } catch (Exception e) { e.printStackTrace(); }
                            try { vertex.setNORMALS_ARRAY(Mathf.toArray(meshData.getNormalsBuffer()));      } catch (Exception e) { e.printStackTrace(); }

                            // The indices of every element are joined in order into a single index
                            // list, so several element groups end up as one index array.
                            List<Integer> triangles = new LinkedList<>();

                            for (Element element : meshData.getElements())
                            {
                                triangles.addAll(element.getIndices());
                            }

                            vertex.setIndices(Mathf.toArrayInt(triangles));
                            vertex.setBindShapeMatrix(meshData.getBindShapeMatrix());
                            vertex.setJointsArray(meshData.getJointsArray());
                            vertex.setWeightsArray(meshData.getWeightsArray());
                            vertex.getBoundingBox();
                            vertex.getBoundingSize();
                            vertex.normalize();
                            // The same path is written here and later handed to the renderer,
                            // which ties the renderer to this exported vertex file.
                            vertexPath = metaFolder + objectName + ".vertex";

                            Core.classExporter.exportJson(vertexPath, vertex.toJson(), context);

                            Material material = new Material();
                            material.file = "";
                            // The material starts with an empty file and its entries loaded.
                            // setMaterialTextures may then switch its shader to the normal-map one
                            // before the material is exported.
                            material.reloadEntries();
                            setMaterialTextures(file, textures, material, false);

                            materialFile = metaFolder + objectName + ".mat";

                            Core.classExporter.exportJson(materialFile, material.toJson(), context, false);
                        }

                        // Runs whether or not there is a mesh. Any bones are added as children of
                        // gameObject, and its joint list is needed by generateAnimations below.
                        SkinResult skinResult = generateSkeleton(modelLoaderResult, data, gameObject);

                        if (vertex != null)
                        {
                            // Skinned meshes get a renderer told how many bones exist; all other
                            // meshes get the plain ModelRenderer.
                            if (skinResult.isSkinned == true)
                            {
                                SkinnedModelRenderer modelRenderer = new SkinnedModelRenderer(vertexPath, materialFile, skinResult.boneQuantity);
                                gameObject.getObjectComponents().getComponentsList().add(modelRenderer);
                            }
                            else
                            {
                                ModelRenderer modelRenderer = new ModelRenderer(vertexPath, materialFile);
                                gameObject.getObjectComponents().getComponentsList().add(modelRenderer);
                            }
                        }

                        // Must come after generateSkeleton, because frame entries are built from
                        // skinResult.joints. With no joints, every keyframe stays empty.
                        generateAnimations(modelLoaderResult, data, gameObject, skinResult, metaFolder, objectName, context);

                        // Serialized last, so the .go file holds the renderer, the bone children
                        // and the animation player added above.
                        Core.classExporter.exportJson(metaFolder, objectName + ".go", gameObject.serialize(context).toString(), context);

                        if (copyToWorld)
                        {
                            Core.worldController.loadedScene.toInstantiate.add(new InstantiateDic(gameObject, null));
                        }
                    }
                }
            }
        }).start();
    }

    /**
     * Scans image names by lowercase substring. The first name containing "diffuse" becomes
     * "Texture", and the first containing "normal" becomes "NormalMap". A name containing both
     * counts only as diffuse. For ["wood_diffuse.png", "wood_normal.png"], the first pass sets
     * Texture, reaches the normal map, switches the shader and starts the whole scan again with
     * the flag set. That second pass sets both textures, and the first pass then returns.
     */
    public static void setMaterialTextures(String file, List<String> textures, Material material,
                                           boolean changedToNormalmap)
    {
        if (textures != null)
        {
            try
            {
                boolean diffuseFound = false;
                boolean normalmapFound = false;

                for (String texture : textures)
                {
                    if (texture.toLowerCase().contains("diffuse"))
                    {
                        if (diffuseFound == false)
                        {
                            // Texture names are resolved against the imported file's parent
                            // directory, and doubled slashes are collapsed to single ones.
                            String path = new File(new File(file).getParent(), texture).getPath();

                            if (path.contains("//"))
                            {
                                path = path.replace("//", "/");
                            }

                            material.setTextureFile("Texture", path);
                            diffuseFound = true;
                        }
                    }
                    else if (texture.toLowerCase().contains("normal"))
                    {
                        if (normalmapFound == false)
                        {
                            if (changedToNormalmap == false)
                            {
                                // The shader must change and its entries reload before a
                                // "NormalMap" slot can be set, so the scan restarts from the top
                                // with the flag true, which stops this branch from repeating.
                                material.shaderName = "Standard/NormalMap";
                                material.forceReloadEntries();
                                setMaterialTextures(file, textures, material, true);

                                return;
                            }

                            String path = new File(new File(file).getParent(), texture).getPath();

                            if (path.contains("//"))
                            {
                                path = path.replace("//", "/");
                            }

                            material.setTextureFile("NormalMap", path);
                            normalmapFound = true;
                        }
                    }
                }

                // Fallback when no name contains "diffuse": the first listed image becomes
                // "Texture", without the slash cleanup. For ["rock_normal.png"], that one file
                // ends up as both NormalMap and Texture. An empty list sets nothing.
                if (diffuseFound == false)
                {
                    for (String texture : textures)
                    {
                        String path = new File(new File(file).getParent(), texture).getPath();
                        material.setTextureFile("Texture", path);
                        break;
                    }
                }
            }
            catch (Exception e)
            {
                // Any exception ends the scan, but textures already set on the material stay.
                e.printStackTrace();
            }
        }
    }

    /**
     * Produces output only for an AnimatedModel whose animation is not null. One Keyframe is built
     * per source keyframe, indexed by its position, and the animation is exported as a .anim file
     * that an AnimationPlayer on gameObject refers to.
     */
    public static void generateAnimations(ModelLoaderResult modelLoaderResult, Object3DData data, GameObject gameObject,
                                          SkinResult skinResult, String metaFolder, String objectName, Context context)
    {
        if (data instanceof AnimatedModel)
        {
            AnimatedModel animatedModel = (AnimatedModel) data;

            Animation convertedAnimation = new Animation();

            org.andresoviedo.android_3d_model_engine.animation.Animation animation = animatedModel.getAnimation();

            if (animation != null)
            {
                KeyFrame[] keyFrames = animation.getKeyFrames();

                for (KeyFrame keyFrame : keyFrames)
                {
                    Keyframe convertedKeyframe = new Keyframe(convertedAnimation.frames.size());

                    convertedAnimation.frames.add(convertedKeyframe);

                    // Each keyframe gets exactly one entry per collected joint, in the order of
                    // skinResult.joints. Entries are keyed by the bone's DUPLICABLE_GUID, the
                    // shortened visual name set in generateBoneJoint.
                    for (SkinJoint joint : skinResult.joints)
                    {
                        // The pose is looked up by the raw joint id kept in unmodifiedID, not by
                        // the shortened name.
                        JointTransform jointTransform = keyFrame.pose.get(joint.unmodifiedID);

                        if (jointTransform != null)
                        {
                            FrameEntry frameEntry = new FrameEntry(joint.gameObject.getGuid().DUPLICABLE_GUID);
                            convertedKeyframe.entryList.add(frameEntry);

                            // The joint's pose matrix is split into translation, rotation and
                            // scale, each stored on the entry.
                            Matrix4f matrix4f = new Matrix4f(jointTransform.getMatrix());

                            frameEntry.storePosition(new Vector3(matrix4f.toTranslationVector()));
                            frameEntry.storeRotation(new Quaternion(matrix4f.toRotationQuat()));
                            frameEntry.storeScale(new Vector3(matrix4f.toScaleVector()));
                        }
                        else
                        {
                            // A joint missing from this pose still gets an entry, with nothing
                            // stored, so the entry count stays equal to the joint count.
                            FrameEntry frameEntry = new FrameEntry(joint.gameObject.getGuid().DUPLICABLE_GUID);
                            convertedKeyframe.entryList.add(frameEntry);
                        }
                    }
                }

                convertedAnimation.generateProperties();
                convertedAnimation.getLength();

                // Uses the same meta folder and object name as the vertex and material files, so
                // each object gets one .anim file.
                String animationPath = metaFolder + objectName + ".anim";

                Core.classExporter.exportJson(animationPath, convertedAnimation.toJson(), context);

                AnimationPlayer animationPlayer = new AnimationPlayer();
                animationPlayer.getEntriesList().add(new AnimationEntry(animationPath));
                animationPlayer.gameObject = gameObject;

                gameObject.getObjectComponents().getComponentsList().add(animationPlayer);
            }
        }
        else
        {
            System.out.println("Failed to detect animations");
        }
    }

    /**
     * Finds the skeleton in the loader's skeleton map by the mesh id, so an object with no mesh
     * never gets bones. isSkinned is true exactly when at least one joint was built.
     */
    public static SkinResult generateSkeleton(ModelLoaderResult modelLoaderResult, Object3DData data, GameObject gameObject)
    {
        SkinResult skinResult = new SkinResult(0, false);

        MeshData meshData = data.getMeshData();

        SkeletonData skeletonData = meshData != null ? modelLoaderResult.skeletons.get(meshData.getId()) : null;

        if (skeletonData != null)
        {
            // Builds the whole joint tree under gameObject, starting from the head joint, and
            // takes over its count and joint list.
            SkinResult boneResult = generateBoneJoint(skeletonData.getHeadJoint(), gameObject, 0);
            skinResult.boneQuantity += boneResult.boneQuantity;
            skinResult.joints.addAll(boneResult.joints);
        }

        if (skinResult.boneQuantity > 0) skinResult.isSkinned = true;

        return skinResult;
    }

    /**
     * Builds one bone GameObject for this joint and then recurses into its children. Each call
     * counts itself as 1 plus its children's counts, so a root with two children, one of which has
     * a child, gives 4. The joint list comes out in post-order, with descendants before their
     * parent and the root last.
     */
    public static SkinResult generateBoneJoint(JointData jointData, GameObject parent, int depth)
    {
        SkinResult skinResult = new SkinResult(1, false);

        // Both name and id are shortened. The visual name becomes the GameObject name and its
        // DUPLICABLE_GUID, while the shortened id goes to the SkinJoint.
        String visualName = determineBoneName(jointData.getName());
        String boneID = determineBoneName(jointData.getId());

        GameObject bone = new GameObject(visualName);
        bone.getGuid().setDUPLICABLE_GUID(visualName);

        Transform transform = new Transform();

        // The joint's local bind matrix becomes the bone's local transform relative to its parent
        // bone.
        transform.fromTransformMatrix(new Matrix4f(jointData.bindLocalTransform));

        bone.transform.setFrom(transform);

        SkinJoint skinJoint = new SkinJoint(boneID, jointData.getIndex(), jointData.getBindTransform(),
                jointData.getInverseBindTransform());
        skinJoint.gameObject = bone;
        // The raw id is kept because animation poses are keyed by it.
        skinJoint.unmodifiedID = jointData.getId();

        bone.getObjectComponents().getComponentsList().add(skinJoint);

        for (JointData child : jointData.children)
        {
            SkinResult childResult = generateBoneJoint(child, bone, depth + 1);
            skinResult.boneQuantity += childResult.boneQuantity;
            skinResult.joints.addAll(childResult.joints);
        }

        // The bone is attached to its parent only after all of its descendants have been built.
        parent.getChildren().add(bone);
        skinResult.joints.add(skinJoint);

        return skinResult;
    }

    /**
     * Lowercases the name, removes every "mixamorig_", then keeps only the text after the last
     * underscore. "mixamorig_LeftArm" gives "leftarm", and "Armature_Spine_01" gives "01". A null
     * name throws on toLowerCase.
     */
    public static String determineBoneName(String name)
    {
        String string = name.toLowerCase();

        if (string.contains("mixamorig_"))
        {
            string = string.replace("mixamorig_", "");
        }

        if (string.contains("_"))
        {
            string = string.substring(string.lastIndexOf("_") + 1);
        }

        return string;
    }
}

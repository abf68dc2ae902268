/*
 * Tests how meshes and materials are loaded, shared, refused, swapped, baked, skinned and counted
 * by the loading progress, by running frames of small projects written to disk. Each test writes a
 * .vertex mesh, a .mat material and a world.json built by the string helpers. It starts the world
 * with start, which installs a Recorder for the GL calls, and then advances frames with
 * framesUntil until a condition holds. Draws are read back as strings such as color@5, where the
 * tests use the number to tell objects apart by their z position. Results are checked on the
 * engine's shared Core state.
 */
package com.obdetix.tinyboxing;

import android.graphics.Color;
import android.opengl.Matrix;

import com.obdetix.tinyboxing.Core.Core;
import com.obdetix.tinyboxing.Engines.Engine.VOS.ComponentsV2.Mesh.ModelRenderer;
import com.obdetix.tinyboxing.Engines.Engine.VOS.ComponentsV2.Mesh.Primitives.Vertex;
import com.obdetix.tinyboxing.Engines.Engine.VOS.ComponentsV2.Mesh.SkinnedModelRenderer;
import com.obdetix.tinyboxing.Engines.Engine.VOS.Color.ColorINT;
import com.obdetix.tinyboxing.Engines.Engine.VOS.Material.Material;
import com.obdetix.tinyboxing.Engines.Engine.VOS.Material.MaterialBaker;
import com.obdetix.tinyboxing.Engines.Engine.VOS.ObjectOriented.GameObject.GameObject;
import com.obdetix.tinyboxing.Engines.Engine.Renders.ShaderV2.ShaderEntryMaterial;
import com.obdetix.tinyboxing.Engines.Graphics.VOS.MaterialManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.Set;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicInteger;

import static com.obdetix.tinyboxing.TestProject.component;
import static com.obdetix.tinyboxing.TestProject.framesUntil;
import static com.obdetix.tinyboxing.TestProject.record;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class MeshTest {

    /**
     * Also keeps the joint matrices the skinned draws send.
     */
    static class Recorder extends RenderTest.Recorder {
        /**
         * Holds the last array sent to the u_jointTransforms uniform. It is cloned, so a later
         * change to the sender's array does not alter what the test compares. It stays null until
         * a skinned draw sends joints, and the skinned test waits on that.
         */
        float[] joints;

        @Override
        public void glUniformMatrix4fv(int location, int count, boolean transpose, float[] value, int offset) {
            // The base recorder runs first. The name lookup below then reads its uniforms map,
            // which maps a location to the uniform's name.
            super.glUniformMatrix4fv(location, count, transpose, value, offset);
            if (uniforms.get(location).equals("u_jointTransforms")) joints = value.clone();
        }
    }

    /**
     * A square of two triangles, in the .vertex form; extra adds fields.
     */
    private static String vertex(String extra) {
        // Four corners of a 2x2 square in the z=0 plane, with normals facing -z and UVs at the
        // corners. The indices 0,3,2 and 0,2,1 give two triangles, written both as the flat
        // INDICES_ARRAY and as one part under indices. extra is pasted in before the closing
        // brace, so it must be empty or start with a comma. Because the square spans x -1..1, the
        // bake test can predict bounding boxes.
        return "{\"VERTICES_ARRAY\":[-1,-1,0,1,-1,0,1,1,0,-1,1,0],\"TEX_COORD_ARRAY\":[0,0,1,0,1,1,0,1],"
                + "\"NORMALS_ARRAY\":[0,0,-1,0,0,-1,0,0,-1,0,0,-1],\"INDICES_ARRAY\":[0,3,2,0,2,1],"
                + "\"indices\":{\"parts\":[{\"array\":[0,3,2,0,2,1]}],\"createdWithChunkSise\":33554432}" + extra + "}";
    }

    /**
     * A material that names only its shader and carries no entries of its own.
     */
    private static final String MATERIAL = "{\"shaderName\":\"Standard/Specular\"}";

    /**
     * Builds a game object at (x, 0, z). transform is pasted inside the transform object, so it
     * must be empty or start with a comma. components and children are pasted raw into their
     * arrays, so they must be comma-joined JSON objects or empty.
     */
    private static String object(String name, float x, float z, String transform, String components, String children) {
        return "{\"name\":\"" + name + "\",\"transform\":{\"position\":{\"x\":" + x + ",\"y\":0,\"z\":" + z + "}" + transform + "},"
                + "\"components\":[" + components + "],\"children\":[" + children + "]}";
    }

    /**
     * An object whose only component is a ModelRenderer that points at the mesh and material files
     * by name.
     */
    private static String model(String name, float x, float z, String mesh, String material) {
        return object(name, x, z, "", "{\"serializedName\":\"ModelRenderer\",\"meshFile\":\"" + mesh + "\",\"materialFile\":\""
                + material + "\"}", "");
    }

    /**
     * The camera object is always first, so the objects passed in sit at index 1, 2 and so on of
     * the loaded scene's gameObjects. Direct lookups such as gameObjects.get(3) count from there.
     */
    private static String world(String... objects) {
        return "{\"gameObjects\":[" + object("camera", 0, 0, "", "{\"serializedName\":\"Camera\"}", "") + ","
                + String.join(",", objects) + "]}";
    }

    private static MaterialManager materials() {
        return Core.engine.graphicsEngine.materialManager;
    }

    /**
     * Runs the project on world.json with 0 as the frame argument, then installs a new Recorder
     * and returns it, so the GL calls of the test's later frames go into it.
     */
    private static Recorder start(TestProject project) {
        project.run("world.json", 0);
        return record(new Recorder());
    }

    /**
     * Clears the earlier draws before running exactly one frame, so the list holds only that
     * frame's color draws. It is copied into a new list, so frames run later cannot change what
     * the test asserts.
     */
    private static List<String> frameDraws(TestProject project, Recorder recorder) {
        recorder.draws.clear();
        TestProject.frames(project.main, 1);
        return new ArrayList<>(recorder.draws("color"));
    }

    @Test
    public void aVertexModelIsDrawnAndItsFileImportedOnce() throws Exception {
        TestProject project = new TestProject().write("box.vertex", vertex("")).write("solid.mat", MATERIAL)
                .write("world.json", world(model("a", 0, 5, "box.vertex", "solid.mat"), model("b", 0, 6, "box.vertex", "solid.mat")));
        Recorder recorder = start(project);
        // Both squares must have been drawn, at z 5 and z 6, before sharing is checked.
        framesUntil(project.main, 500, 10, () -> recorder.draws.containsAll(List.of("color@5", "color@6")));

        // The two renderers hold one and the same Vertex object, not two equal copies, so the file
        // was parsed only once.
        assertSame(((ModelRenderer) component(1)).getVertex(), ((ModelRenderer) component(2)).getVertex());
        // The controller is keyed by file name, and a single key shows that the second renderer
        // reused the first import.
        assertEquals(Set.of("box.vertex"), Core.engine.vertexController.vertexes.keySet());
    }

    @Test
    public void aMaterialLoadedAgainIsTheOneAlreadyRegistered() throws Exception {
        TestProject project = new TestProject().write("box.vertex", vertex("")).write("solid.mat", MATERIAL)
                .write("world.json", world(model("a", 0, 5, "box.vertex", "solid.mat")));
        Recorder recorder = start(project);
        framesUntil(project.main, 500, 10, () -> recorder.draws.contains("color@5"));

        // Loading solid.mat again returns the instance already registered. The manager's list
        // still holds one material, so no second copy was added.
        assertSame(((ModelRenderer) component(1)).material, materials().load("solid.mat"));
        assertEquals(1, materials().materials.size());
    }

    @Test
    public void aFileWithALicenceKeyIsRefusedAndTheUserIsTold() throws Exception {
        // This fg block, added to a mesh and to a material, carries a key. The loader then refuses
        // the file, as the logged errors below show.
        String key = ",\"fg\":{\"key\":\"k\"}";
        TestProject project = new TestProject().write("box.vertex", vertex("")).write("solid.mat", MATERIAL)
                .write("keyed.vertex", vertex(key)).write("keyed.mat", "{\"shaderName\":\"Standard/Specular\"" + key + "}")
                .write("world.json", world(model("a", 0, 5, "keyed.vertex", "solid.mat"),
                        model("b", 0, 6, "box.vertex", "keyed.mat"), model("c", 0, 7, "box.vertex", "solid.mat")));
        Recorder recorder = start(project);
        // c is the only object whose mesh and material both load, so its draw is the one to wait
        // for.
        framesUntil(project.main, 500, 10, () -> recorder.draws.contains("color@7"));

        // a keeps no model and b keeps no material, so the single color draw of a frame is c's
        // draw at z 7.
        assertFalse(((ModelRenderer) component(1)).hasModel());
        assertNull(((ModelRenderer) component(2)).material);
        assertEquals(List.of("color@7"), frameDraws(project, recorder));
        // Each refused file is named in its own error line.
        assertTrue(TestProject.logged("E: Invalid file license, the file was not loaded: keyed.vertex"));
        assertTrue(TestProject.logged("E: Invalid file license, the file was not loaded: keyed.mat"));
    }

    @Test
    public void aMaterialFollowsItsShaderLoadsItsTextureAndIsSavedBackWithTheWorld() throws Exception {
        // The file holds an entry named Old, a float of 2, and a Texture entry that points at
        // red.png. The loaded material ends with the entries Texture and Color, in that order,
        // while Old moves to unusedShadeEntries with its value kept.
        TestProject project = new TestProject().write("box.vertex", vertex(""))
                .write("red.mat", "{\"shaderName\":\"Standard/Specular\",\"shadeEntries\":["
                        + "{\"codeName\":\"Old\",\"tittle\":\"Old\",\"type\":\"Float\",\"floatValue\":2},"
                        + "{\"codeName\":\"Texture\",\"tittle\":\"T\",\"type\":\"Texture\",\"textureFile\":\"red.png\"}]}")
                .write("world.json", world(model("a", 0, 5, "box.vertex", "red.mat"))).writePng("red.png", 2, Color.RED);
        Recorder recorder = start(project);
        // The condition also waits for the texture to be uploaded to OpenGL, because its ID is
        // checked against the textures the draw bound.
        framesUntil(project.main, 500, 10, () -> recorder.draws.contains("color@5") && materials().findMaterial("red.mat").findTexture("Texture") != null
                && materials().findMaterial("red.mat").findTexture("Texture").loadedInOpenGL);

        Material material = materials().findMaterial("red.mat");
        assertTrue(recorder.boundTextures.contains(material.findTexture("Texture").ID));
        assertEquals(List.of("Texture", "Color"), titles(material.shadeEntries));
        assertEquals(List.of("Old"), titles(material.unusedShadeEntries));

        // The colour is changed after loading, so the save must write the live material and not
        // the file as it was read.
        material.setColor("Color", new ColorINT(0xff00ff00));
        Core.worldController.saveWorld(project.main);
        String saved = new String(Files.readAllBytes(new File(project.dir, "red.mat").toPath()), StandardCharsets.UTF_8);
        // The saved file is read with the engine's own builder. It must give the same JSON, the
        // new green colour, the texture file name and the unused entry's value of 2.
        Material again = Core.classExporter.getBuilder().fromJson(saved, Material.class);
        assertEquals(material.toJson(), again.toJson());
        assertEquals(0xff00ff00, again.findColor("Color").intColor);
        assertEquals("red.png", again.findTextureFile("Texture"));
        assertEquals(2f, again.unusedShadeEntries.get(0).floatValue, 0);
    }

    /**
     * Collects each entry's tittle in list order, so the assertions check the order as well as the
     * names.
     */
    private static List<String> titles(List<ShaderEntryMaterial> entries) {
        List<String> titles = new ArrayList<>();
        for (ShaderEntryMaterial entry : entries) titles.add(entry.tittle);
        return titles;
    }

    @Test
    public void aRendererGivenAnotherMaterialLeavesTheOldOneWhichIsDropped() throws Exception {
        // A SkinnedModelRenderer on the same mesh and on red.mat, so red is shared by one renderer
        // of each kind.
        String skinned = "{\"serializedName\":\"SkinnedModelRenderer\",\"meshFile\":\"box.vertex\",\"materialFile\":\"red.mat\"}";
        TestProject project = new TestProject().write("box.vertex", vertex("")).write("red.mat", MATERIAL).write("blue.mat", MATERIAL)
                .write("world.json", world(model("a", 0, 5, "box.vertex", "red.mat"), object("s", 0, 6, "", skinned, "")));
        Recorder recorder = start(project);
        framesUntil(project.main, 500, 10, () -> recorder.draws.contains("color@5"));
        Material red = materials().findMaterial("red.mat");
        ModelRenderer renderer = (ModelRenderer) component(1);
        SkinnedModelRenderer skinnedRenderer = (SkinnedModelRenderer) component(2);
        // Before the change, both renderers hold the same red instance that the manager has
        // registered.
        assertSame(red, skinnedRenderer.material);

        // Only the file names change. The switch to blue takes place during the two frames run
        // next.
        renderer.materialFile = "blue.mat";
        skinnedRenderer.materialFile = "blue.mat";
        TestProject.frames(project.main, 2);
        Material blue = materials().findMaterial("blue.mat");
        assertSame(blue, renderer.material);
        assertSame(blue, skinnedRenderer.material);
        // Red loses its links from both kinds of renderer. With none left, it is removed from the
        // manager's list.
        assertTrue(red.getModelRenderesLink().isEmpty());
        assertTrue(red.getSkinnedmodelRenderesLink().isEmpty());
        assertFalse(materials().materials.contains(red));
        // The frame's only color draw is a's, at z 5, so the skinned object s at z 6 adds no color
        // draw here.
        assertEquals(List.of("color@5"), frameDraws(project, recorder));
    }

    @Test
    public void threeStaticRenderersOfAMaterialAreBakedIntoOneDrawAndAMoveBakesAgain() throws Exception {
        // Pasted into each transform, this marks the object static, which lets the material's
        // baker merge the three renderers.
        String isStatic = ",\"isStatic\":true";
        String renderer = "{\"serializedName\":\"ModelRenderer\",\"meshFile\":\"box.vertex\",\"materialFile\":\"solid.mat\"}";
        TestProject project = new TestProject().write("box.vertex", vertex("")).write("solid.mat", MATERIAL)
                .write("world.json", world(object("a", -3, 5, isStatic, renderer, ""), object("b", 0, 5, isStatic, renderer, ""),
                        object("c", 3, 5, isStatic, renderer, "")));
        Recorder recorder = start(project);
        MaterialBaker[] baker = new MaterialBaker[1];
        // The baker is stored in baker[0] from inside the lambda, because a lambda can only
        // capture effectively final locals. The array lets the rest of the test use the baker the
        // condition found.
        framesUntil(project.main, 500, 10, () -> materials().findMaterial("solid.mat") != null
                && (baker[0] = materials().findMaterial("solid.mat").materialBaker) != null
                && baker[0].hasRenderableBake() && recorder.draws.contains("color@0"));

        // The three renderers give a single color draw, tagged 0 rather than 5, so the merged mesh
        // is drawn once.
        assertEquals(List.of("color@0"), frameDraws(project, recorder));
        assertTrue(baker[0].bakedVertex.isVolatile());
        // The squares span x -1..1 and sit at x -3, 0 and 3, so the merged box reaches 3 + 1 = 4.
        assertEquals(4f, baker[0].bakedVertex.getBoundingBox().maxX, 1e-4);

        Object first = baker[0].bakedVertex;
        // gameObjects.get(3) is c, since index 0 is the camera. Moving it from x 3 to x 5 must
        // make a new bake object whose box reaches 5 + 1 = 6.
        Core.worldController.loadedScene.gameObjects.get(3).transform.position.x = 5;
        framesUntil(project.main, 500, 10, () -> baker[0].bakedVertex != first && baker[0].hasRenderableBake());
        assertEquals(6f, baker[0].bakedVertex.getBoundingBox().maxX, 1e-4);
        assertEquals(List.of("color@0"), frameDraws(project, recorder));

        // A new surface voids the baked buffers, which the volatile bake cannot upload again: it is baked anew.
        TestProject.surface(project.main, 640, 480);
        // record is called again after the new surface, so the later GL calls still reach this
        // recorder.
        record(recorder);
        // The bake that existed before the new surface is kept, so the wait below can tell when a
        // different bake object has replaced it.
        Object second = baker[0].bakedVertex;
        framesUntil(project.main, 500, 10, () -> baker[0].bakedVertex != null && baker[0].bakedVertex != second && baker[0].hasRenderableBake());
        // attributePointers is reset to zero, so a count above 0 after the next frame shows that
        // the new bake set up its vertex attributes again when drawn.
        recorder.attributePointers = 0;
        assertEquals(List.of("color@0"), frameDraws(project, recorder));
        assertTrue(recorder.attributePointers > 0);
    }

    @Test
    public void aSkinnedRendererSendsItsBonesMatricesEachFrame() throws Exception {
        // arm is a child of root at local x 1. Its inverse bind is in column-major order, with the
        // translation in elements 12 to 14, here (-1, 0, 0). root has a null inverse bind.
        String arm = object("arm", 1, 0, "", joint("arm", 1, "[1,0,0,0,0,1,0,0,0,0,1,0,-1,0,0,1]"), "");
        String root = object("root", 0, 0, "", joint("root", 0, "null"), arm);
        String skinned = "{\"serializedName\":\"SkinnedModelRenderer\",\"meshFile\":\"skin.vertex\",\"materialFile\":\"solid.mat\"}";
        // Three joint slots per vertex. Vertices 0 and 1 are bound fully to joint 0 and vertices 2
        // and 3 to joint 1, each with a weight of 1 in its first slot.
        TestProject project = new TestProject().write("solid.mat", MATERIAL)
                .write("skin.vertex", vertex(",\"jointsArray\":[0,0,0,0,0,0,1,0,0,1,0,0],\"weightsArray\":[1,0,0,1,0,0,1,0,0,1,0,0]"))
                .write("world.json", world(object("body", 0, 5, "", skinned, root)));
        Recorder recorder = start(project);
        framesUntil(project.main, 500, 10, () -> recorder.draws.contains("color@5") && recorder.joints != null);

        // One matrix per joint: root at index 0 and arm at index 1.
        assertEquals(2, ((SkinnedModelRenderer) component(1)).jointMatrices.size());
        // The arm sits at x=1 of the root and its inverse bind takes x=1 away: both are at rest.
        assertArrayEquals(translation(0, 0, 0), slice(recorder.joints, 0), 1e-5f);
        assertArrayEquals(translation(0, 0, 0), slice(recorder.joints, 1), 1e-5f);

        // gameObjects.get(1) is body, after the camera, and root is its first child.
        GameObject rootObject = Core.worldController.loadedScene.gameObjects.get(1).getChildren().get(0);
        rootObject.transform.position.z = 1;
        rootObject.getChildren().get(0).transform.position.x = 3;
        TestProject.frames(project.main, 1);
        // With root moved to z 1, joint 0 becomes translate(0, 0, 1). The arm now lies at world x
        // 3 and z 1, and its inverse bind of x -1 gives translate(2, 0, 1).
        assertArrayEquals(translation(0, 0, 1), slice(recorder.joints, 0), 1e-5f);
        assertArrayEquals(translation(2, 0, 1), slice(recorder.joints, 1), 1e-5f);
    }

    /**
     * Starts from the identity and applies translateM, which gives a pure translation in the same
     * column-major layout as the joint matrices that are sent.
     */
    private static float[] translation(float x, float y, float z) {
        float[] matrix = new float[16];
        Matrix.setIdentityM(matrix, 0);
        Matrix.translateM(matrix, 0, x, y, z);
        return matrix;
    }

    /**
     * inverseBind is raw JSON, either an array of 16 numbers or null. index is the joint's slot in
     * the matrices sent to the shader.
     */
    private static String joint(String id, int index, String inverseBind) {
        return "{\"serializedName\":\"SkinJoint\",\"id\":\"" + id + "\",\"index\":" + index + ",\"inverseBindTransform\":" + inverseBind + "}";
    }

    /**
     * Copies the 16 floats of the index-th matrix out of the packed joint array. For example,
     * index 1 covers elements 16 to 31.
     */
    private static float[] slice(float[] matrices, int index) {
        float[] matrix = new float[16];
        System.arraycopy(matrices, index * 16, matrix, 0, 16);
        return matrix;
    }

    @Test
    public void loadingProgressCountsRenderersAndMaterialsUntilTheModelsAreReady() throws Exception {
        TestProject project = new TestProject().write("box.vertex", vertex("")).write("solid.mat", MATERIAL)
                .write("world.json", world(model("a", 0, 5, "box.vertex", "solid.mat"), model("b", 0, 6, "box.vertex", "solid.mat")));
        start(project);
        // The materials count once their default textures have loaded; the models load from frame 30 on.
        framesUntil(project.main, 25, 10, () -> Core.engine.worldLoaderProgress.loaded == 2);
        // With two renderers on one material file, the total is 4, and the 2 already loaded leave
        // the progress unfinished.
        assertEquals(4, Core.engine.worldLoaderProgress.total);
        assertFalse(Core.engine.worldLoaderProgress.finished);

        framesUntil(project.main, 500, 10, () -> Core.engine.worldLoaderProgress.finished);
        assertTrue(((ModelRenderer) component(1)).toJAVARuntime().isModelLoaded());
        // Once finished, the progress is exactly 1.
        assertEquals(1f, Core.engine.worldLoaderProgress.progress, 0);
    }

    @Test
    public void aLoadingPartStuckPastItsTimeoutCountsAsLoaded() throws Exception {
        TestProject project = new TestProject().write("box.vertex", vertex("")).write("solid.mat", MATERIAL)
                .write("world.json", world(model("a", 0, 5, "box.vertex", "solid.mat")));
        start(project);
        // Models load from frame 30 on; 3 s pass well before that.
        for (int i = 0; i < 29 && !Core.engine.worldLoaderProgress.finished; i++) {
            TestProject.frames(project.main, 1);
            Thread.sleep(300);
        }
        assertTrue(Core.engine.worldLoaderProgress.finished);
        // The progress finished while the model was still unloaded, which shows that the timeout,
        // not the load, completed it.
        assertFalse(((ModelRenderer) component(1)).toJAVARuntime().isModelLoaded());
    }

    @Test
    public void verticesAddedFromAnotherThreadWhileFramesRunAllReachTheController() throws Exception {
        TestProject project = new TestProject().write("box.vertex", vertex("")).write("solid.mat", MATERIAL)
                .write("world.json", world(model("a", 0, 5, "box.vertex", "solid.mat")));
        start(project);
        ModelRenderer renderer = (ModelRenderer) component(1);
        AtomicBoolean stop = new AtomicBoolean();
        AtomicInteger added = new AtomicInteger();
        // Adds uniquely named vertices, each linked to the renderer, until stopped. added is
        // incremented only after each add, so every name from added0 up to its final value minus
        // one was handed to the controller.
        Thread loader = new Thread(() -> {
            while (!stop.get()) {
                Vertex vertex = new Vertex();
                vertex.addLink(renderer);
                Core.engine.vertexController.addVertex("added" + added.get(), vertex);
                added.incrementAndGet();
            }
        });
        loader.start();
        try {
            // Fewer than 30 frames, so the vertices are only merged, not updated.
            for (int i = 0; i < 20; i++) {
                TestProject.frames(project.main, 1);
                Thread.sleep(5);
            }
        } finally {
            // stop is set and the thread joined inside finally, so the loader ends even when a
            // frame throws.
            stop.set(true);
            loader.join();
        }
        // One more frame after the loader has ended gives the controller a chance to take in
        // additions made during the last frame.
        TestProject.frames(project.main, 1);
        // Checks every name in turn, so a single vertex lost to the race between the thread and
        // the frames fails the test with that name.
        for (int i = 0; i < added.get(); i++) {
            assertTrue("added" + i, Core.engine.vertexController.vertexes.containsKey("added" + i));
        }
    }

    @Test
    public void aRemovedVertexLeavesTheController() throws Exception {
        TestProject project = new TestProject().write("box.vertex", vertex("")).write("solid.mat", MATERIAL)
                .write("world.json", world(model("a", 0, 5, "box.vertex", "solid.mat")));
        start(project);
        framesUntil(project.main, () -> Core.engine.vertexController.vertexes.containsKey("box.vertex"));

        // The Vertex is looked up by file name and passed to remove. The key is checked only after
        // one more frame has run.
        Core.engine.vertexController.remove(Core.engine.vertexController.find("box.vertex"));
        TestProject.frames(project.main, 1);
        assertFalse(Core.engine.vertexController.vertexes.containsKey("box.vertex"));
    }

    @Test
    public void aStuckMaterialOfTwoRenderersTimesOutForBoth() throws Exception {
        TestProject project = new TestProject().write("box.vertex", vertex("")).write("solid.mat", MATERIAL)
                .write("world.json", world(model("a", 0, 5, "box.vertex", "solid.mat"), model("b", 0, 6, "box.vertex", "solid.mat")));
        start(project);
        framesUntil(project.main, 25, 10, () -> Core.engine.worldLoaderProgress.loaded == 2);
        // The material's textures never finish loading.
        Material material = materials().findMaterial("solid.mat");
        for (ShaderEntryMaterial entry : material.shadeEntries) {
            // Setting isLoaded to false on each texture that the material's entries hold makes the
            // material itself report that it is not loaded.
            if (entry.getTexture() != null) entry.getTexture().isLoaded.set(false);
        }
        assertFalse(material.isLoaded());

        // Both renderers wait on this material, and each must time out for the progress to finish.
        framesUntil(project.main, 500, 10, () -> Core.engine.worldLoaderProgress.finished);
    }

    @Test
    public void partsStuckFromDifferentFramesCountAsLoadedTogether() throws Exception {
        // b's renderer starts disabled, so it is not part of the loading count at first.
        String off = "{\"serializedName\":\"ModelRenderer\",\"enabled\":false,\"meshFile\":\"box.vertex\",\"materialFile\":\"solid.mat\"}";
        TestProject project = new TestProject().write("box.vertex", vertex("")).write("solid.mat", MATERIAL)
                .write("world.json", world(model("a", 0, 5, "box.vertex", "solid.mat"), object("b", 0, 6, "", off, "")));
        start(project);
        // Models load from frame 30 on; b joins the count a frame after a's timeout started.
        for (int i = 0; i < 29 && !Core.engine.worldLoaderProgress.finished; i++) {
            // The loader's own frameCount, not the engine's, decides the frame on which b is
            // enabled. Its wait therefore starts after a's has already begun.
            if (Core.engine.worldLoaderProgress.frameCount == 15) component(2).enabled = true;
            TestProject.frames(project.main, 1);
            Thread.sleep(300);
        }
        assertTrue(Core.engine.worldLoaderProgress.finished);
        // The progress finished with b's model never loaded, so both stuck parts were counted by
        // their timeouts.
        assertFalse(((ModelRenderer) component(2)).toJAVARuntime().isModelLoaded());
    }
}

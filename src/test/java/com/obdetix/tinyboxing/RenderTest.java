/*
 * Robolectric tests with native graphics that load worlds of a camera, lights and models and watch
 * the GL calls the engine makes through a Recorder installed with record. framesUntil runs frames
 * until assets have loaded and a wanted draw has happened. A test then clears what the Recorder
 * collected, runs a set number of frames and compares draws, compiled shaders and bound textures
 * with engine state. Each draw is named by its pass and the rounded z of its model matrix, so the
 * world places objects at distinct z values to tell them apart.
 */
package com.obdetix.tinyboxing;

import android.graphics.Color;
import android.opengl.GLES20;

import com.obdetix.tinyboxing.Activities.Main.Core.MainCore;
import com.obdetix.tinyboxing.Core.Core;
import com.obdetix.tinyboxing.Engines.Engine.VOS.ComponentsV2.Camera.Camera;
import com.obdetix.tinyboxing.Engines.Engine.VOS.ComponentsV2.Light.Light;
import com.obdetix.tinyboxing.Engines.Engine.VOS.ComponentsV2.Mesh.ModelRenderer;
import com.obdetix.tinyboxing.Engines.Engine.VOS.ComponentsV2.Mesh.Primitives.Vertex;
import com.obdetix.tinyboxing.Engines.Engine.VOS.Material.Material;
import com.obdetix.tinyboxing.Engines.Engine.VOS.Texture.TexConfig;
import com.obdetix.tinyboxing.Engines.Engine.VOS.Texture.Texture;
import com.obdetix.tinyboxing.Engines.Graphics.GraphicsEngine;
import com.obdetix.tinyboxing.Engines.Graphics.VOS.TextureManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowGLES20;
import org.robolectric.shadows.ShadowLog;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import static com.obdetix.tinyboxing.TestProject.component;
import static com.obdetix.tinyboxing.TestProject.framesUntil;
import static com.obdetix.tinyboxing.TestProject.record;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class RenderTest {

    /**
     * Sees the GL calls the engine makes through GLES202: which pass each program is (by the
     * fragment source compiled just before its first use), and each draw as "pass@z", z being
     * the model matrix's translation z.
     */
    static class Recorder extends TestProject.Recorder {
        /**
         * Program id to pass name; the first name a program is used with is kept.
         */
        final Map<Integer, String> passOf = new HashMap<>();
        /**
         * How many fragment shaders of each pass were compiled. A test expects these counts not to
         * change once loading is done.
         */
        final Map<String, Integer> compiles = new HashMap<>();
        final List<String> draws = new ArrayList<>();
        final List<Integer> boundTextures = new ArrayList<>();
        /**
         * For each draw, the view matrix its program last received, or null if it had none.
         */
        final List<float[]> views = new ArrayList<>();
        final Map<Integer, float[]> viewOf = new HashMap<>();
        int attributePointers;
        String lastCompiled;
        /**
         * The last model matrix uploaded, by any program; each draw reads it.
         */
        float[] model = new float[16];

        @Override
        public void glShaderSource(int shader, String source) {
            super.glShaderSource(shader, source);
            // Only fragment sources contain gl_FragColor. u_lightBuffer is tested first, so a
            // source that also names u_pixelLights counts as color; anything matching none of the
            // names is depth.
            if (source.contains("gl_FragColor")) {
                lastCompiled = source.contains("u_lightBuffer") ? "color" : source.contains("u_pixelLights") ? "light"
                        : source.contains("albedoTexture") ? "screen" : "depth";
                compiles.merge(lastCompiled, 1, Integer::sum);
            }
        }

        @Override
        public void glUseProgram(int program) {
            super.glUseProgram(program);
            // Program 0 unbinds. putIfAbsent keeps a program's first pass even after other shaders
            // are compiled.
            if (program != 0) passOf.putIfAbsent(program, lastCompiled);
        }

        @Override
        public void glUniformMatrix4fv(int location, int count, boolean transpose, float[] value, int offset) {
            super.glUniformMatrix4fv(location, count, transpose, value, offset);
            // uniforms and program come from the base Recorder. The matrices are cloned so that
            // later writes into the same array cannot change what was recorded.
            if (uniforms.get(location).equals("u_MMatrix")) model = value.clone();
            if (uniforms.get(location).equals("u_VMatrix")) viewOf.put(program, value.clone());
        }

        @Override
        public void glDrawElements(int mode, int count, int type, int offset) {
            super.glDrawElements(mode, count, type, offset);
            // Index 14 is the z translation of a column-major 4x4 matrix, so a model at z = 5
            // gives "color@5".
            draws.add(passOf.get(program) + "@" + Math.round(model[14]));
            views.add(viewOf.get(program));
        }

        @Override
        public void glVertexAttribPointer(int index, int size, int type, boolean normalized, int stride, int offset) {
            super.glVertexAttribPointer(index, size, type, normalized, stride, offset);
            attributePointers++;
        }

        @Override
        public void glBindTexture(int target, int texture) {
            super.glBindTexture(target, texture);
            boundTextures.add(texture);
        }

        List<String> draws(String pass) {
            List<String> list = new ArrayList<>();
            // Matching on pass + "@" takes one pass name exactly, not others that begin with it.
            for (String draw : draws) if (draw.startsWith(pass + "@")) list.add(draw);
            return list;
        }
    }

    /**
     * A 2 by 2 square in the z = 0 plane with texture coordinates, one normal (0, 0, -1) and two
     * triangles.
     */
    static final String PLANE = "v -1 -1 0\nv 1 -1 0\nv 1 1 0\nv -1 1 0\nvt 0 0\nvt 1 0\nvt 1 1\nvt 0 1\nvn 0 0 -1\n"
            + "f 1/1/1 4/4/1 3/3/1\nf 1/1/1 3/3/1 2/2/1\n";

    static String object(String name, float x, float y, float z, String component) {
        return "{\"name\":\"" + name + "\",\"transform\":{\"position\":{\"x\":" + x + ",\"y\":" + y + ",\"z\":" + z + "}},"
                + "\"components\":[" + component + "],\"children\":[]}";
    }

    private static String model(String mesh, String material) {
        return "{\"serializedName\":\"ModelRenderer\",\"meshFile\":\"" + mesh + "\",\"materialFile\":\"" + material + "\"}";
    }

    /**
     * One Texture entry; an empty file name gives a material with no image.
     */
    private static String material(String shader, String texture) {
        return "{\"shaderName\":\"" + shader + "\",\"shadeEntries\":[{\"codeName\":\"Texture\",\"tittle\":\"Texture\","
                + "\"type\":\"Texture\",\"textureFile\":\"" + texture + "\"}]}";
    }

    /**
     * The camera at the origin comes first in every world, so component(n) finds the n-th object
     * after it.
     */
    private static final String CAMERA = object("camera", 0, 0, 0, "{\"serializedName\":\"Camera\"}");

    private static String world(String... objects) {
        return "{\"gameObjects\":[" + CAMERA + "," + String.join(",", objects) + "]}";
    }

    private static GraphicsEngine graphics() {
        return Core.engine.graphicsEngine;
    }

    /**
     * Sun, a shadow-casting point lamp, the red plane at z = 5, and the asset quad at z = 7 whose
     * blue material names an image that is never written. red.png is 4 pixels wide, with a config
     * of Nearest, Clamp and no mipmaps.
     */
    private TestProject lit() throws Exception {
        return new TestProject().write("plane.obj", PLANE)
                .write("red.mat", material("Standard/Specular", "red.png"))
                .write("red.png.config", "{\"filter\":\"Nearest\",\"wrap\":\"Clamp\",\"genMipmaps\":false}")
                .write("blue.mat", material("Standard/Specular", "missing.png"))
                .write("world.json", world(
                        object("sun", 0, 10, 0, "{\"serializedName\":\"Light\",\"type\":\"Sun\"}"),
                        object("lamp", 0, 2, 3, "{\"serializedName\":\"Light\",\"type\":\"Point\",\"allowShadow\":true,\"diameter\":20}"),
                        object("plane", 0, 0, 5, model("plane.obj", "red.mat")),
                        object("quad", 1, 0, 7, model("@@ASSET@@Engine/Primitives/Models/fsq.obj", "blue.mat"))))
                .writePng("red.png", 4, Color.RED);
    }

    private static Texture texture(String materialFile) {
        Material material = graphics().materialManager.findMaterial(materialFile);
        // Null until the material has been found; framesUntil polls this.
        return material != null ? material.shadeEntries.get(0).getTexture() : null;
    }

    @Test
    public void modelsLoadOnceFromTheProjectAndTheAssetsAndAMissingFileIsTold() throws Exception {
        TestProject project = new TestProject().write("plane.obj", PLANE)
                .write("red.mat", material("Standard/Specular", ""))
                .write("odd.mat", material("No/Such", ""))
                .write("world.json", world(
                        object("a", 0, 0, 5, model("plane.obj", "red.mat")),
                        object("b", 0, 0, 6, model("plane.obj", "red.mat")),
                        object("c", 0, 0, 7, model("@@ASSET@@Engine/Primitives/Models/fsq.obj", "red.mat")),
                        object("d", 0, 0, 8, model("missing.obj", "red.mat")),
                        object("e", 0, 0, 9, model("plane.obj", "missing.mat")),
                        object("f", 0, 0, 10, model("plane.obj", "odd.mat"))));
        MainCore main = project.run("world.json", 0);
        Recorder recorder = record(new Recorder());
        framesUntil(main, () -> recorder.draws.containsAll(List.of("color@5", "color@6", "color@7")));

        ModelRenderer a = (ModelRenderer) component(1);
        ModelRenderer b = (ModelRenderer) component(2);
        ModelRenderer d = (ModelRenderer) component(4);
        ModelRenderer e = (ModelRenderer) component(5);
        assertSame(a.getVertex(), b.getVertex());
        assertSame(a.material, b.material);
        // plane.obj is used by four objects but counts once among these entries.
        assertEquals(3, Core.engine.objController.objs.size());
        assertFalse(d.hasModel());
        assertFalse(d.allowRender);
        assertEquals(null, e.material);
        assertTrue(TestProject.logged("E: Failed to load the model missing.obj"));
        assertTrue(TestProject.logged("E: Failed to load the material missing.mat"));
        assertTrue(TestProject.logged("E: Shader not found: No/Such"));

        recorder.draws.clear();
        TestProject.frames(main, 1);
        assertEquals(Set.of("color@5", "color@6", "color@7"), new HashSet<>(recorder.draws("color")));
        // Only a, b and c draw, once each. d has no model, e no material, and f a shader that was
        // not found.
        assertEquals(3, recorder.draws("color").size());
    }

    @Test
    public void aFrameDrawsEachPassOfEachCameraAndCompilesEachProgramOnce() throws Exception {
        MainCore main = lit().run("world.json", 0);
        Recorder recorder = record(new Recorder());
        framesUntil(main, () -> recorder.draws.contains("color@5") && recorder.draws.contains("color@7"));

        assertEquals(1, graphics().cameras.size());
        assertEquals(2, graphics().lightRenderers.size());
        Map<String, Integer> compiled = new HashMap<>(recorder.compiles);
        recorder.draws.clear();
        recorder.boundTextures.clear();
        TestProject.frames(main, 3);

        // Per frame: the lamp's shadow map, the two lights' passes, then the colour pass.
        List<String> frame = recorder.draws.subList(0, recorder.draws.size() / 3);
        assertEquals(List.of("depth@5", "depth@7", "light@5", "light@7", "light@5", "light@7", "color@5", "color@7"), frame);
        assertEquals(compiled, recorder.compiles);
        assertEquals(2, (int) compiled.get("color"));
        assertEquals(4, (int) compiled.get("light"));
        assertEquals(4, (int) compiled.get("depth"));
        assertEquals(1, (int) compiled.get("screen"));

        Camera camera = graphics().cameras.get(0);
        // The camera's buffers take the surface's size;
        // aNewSurfaceRenewsTheGLObjectsAndDrawingGoesOn sees 320 after a 320 by 240 surface.
        assertEquals(640, camera.geometryFBO.width);
        assertEquals(480, camera.lightFBO.height);
        assertTrue(recorder.boundTextures.contains(camera.geometryFBO.color.ID));
        assertTrue(recorder.boundTextures.contains(camera.lightFBO.color.ID));
        Light lamp = graphics().lights.get(1);
        assertTrue(lamp.bakeCalculated);
        assertTrue(recorder.boundTextures.contains(lamp.shadowMaping.depth.ID));
        assertNotNull(lamp.lightSpaceMatrix);
        // The sun does not allow shadows, so it has no shadow map.
        assertEquals(null, graphics().lights.get(0).shadowMaping);
        // The material's texture, and the pink one for the texture that cannot load.
        assertTrue(recorder.boundTextures.contains(texture("red.mat").ID));
        assertTrue(recorder.boundTextures.contains(graphics().textureManager.pinkTexture.ID));
    }

    @Test
    public void aTextureLoadsWithItsConfigAndAMissingOneIsToldAndStaysPink() throws Exception {
        MainCore main = lit().run("world.json", 0);
        // isLoaded covers blue's failed attempt too, while loadedInOpenGL stays false for it.
        framesUntil(main, () -> texture("red.mat") != null && texture("red.mat").loadedInOpenGL
                && texture("blue.mat") != null && texture("blue.mat").isLoaded.get());

        Texture red = texture("red.mat");
        assertEquals(4, red.width);
        assertEquals(TexConfig.Filter.Nearest, red.texConfig.filter);
        assertEquals(TexConfig.Wrap.Clamp, red.texConfig.wrap);
        assertFalse(red.texConfig.genMipmaps);
        assertFalse(texture("blue.mat").loadedInOpenGL);
        assertTrue(TestProject.logged("E: GraphicsError: failed to load texture missing.png"));
        assertTrue(graphics().textureManager.pinkTexture.loadedInOpenGL);
        // The pink fallback is filtered BiLinear.
        assertEquals(TexConfig.Filter.BiLinear, graphics().textureManager.pinkTexture.texConfig.filter);
    }

    /**
     * Keeps the min filter each texture is given; TextureManager sets it through GLES20 itself.
     */
    @Implements(GLES20.class)
    public static class MinFilters extends ShadowGLES20 {
        /**
         * Texture id to the last min filter set while it was bound.
         */
        static final Map<Integer, Integer> of = new HashMap<>();
        static int bound;

        @Implementation
        protected static void glBindTexture(int target, int texture) {
            bound = texture;
        }

        @Implementation
        protected static void glTexParameteri(int target, int pname, int param) {
            // Parameters land on whichever texture was bound last, as in GL itself.
            if (pname == GLES20.GL_TEXTURE_MIN_FILTER) of.put(bound, param);
        }
    }

    @Test
    @Config(shadows = MinFilters.class)
    public void aBilinearTextureWithoutMipmapsIsSampledLinearly() throws Exception {
        MainCore main = lit().write("red.png.config", "{\"filter\":\"BiLinear\",\"genMipmaps\":false}").run("world.json", 0);
        framesUntil(main, () -> texture("red.mat") != null && texture("red.mat").loadedInOpenGL);

        // BiLinear without mipmaps must map to plain GL_LINEAR.
        assertEquals(GLES20.GL_LINEAR, (int) MinFilters.of.get(texture("red.mat").ID));
    }

    @Test
    public void texturesAskedForFromTwoThreadsAtOnceAreAllListed() throws Exception {
        lit().run("world.json", 0);
        TextureManager textures = graphics().textureManager;
        List<Throwable> failures = new ArrayList<>();
        Thread other = new Thread(() -> {
            try {
                // Each thread asks for 3000 names of its own, so both keep adding entries at the
                // same time.
                for (int i = 0; i < 3000; i++) textures.loadTexture("b" + i + ".png");
            } catch (Throwable t) {
                failures.add(t);
            }
        });
        other.start();
        for (int i = 0; i < 3000; i++) textures.loadTexture("a" + i + ".png");
        other.join();

        // join makes the other thread's additions to failures visible here; any throw from either
        // loop fails the test.
        assertEquals(List.of(), failures);
    }

    @Test
    public void aColourOnlyMaterialDrawsWithTheWhiteDefaultTextureAndAMissingImageWithThePinkOne() throws Exception {
        MainCore main = lit().write("grey.mat", "{\"shadeEntries\":[{\"codeName\":\"Color\",\"tittle\":\"Color\","
                        + "\"type\":\"Color\",\"color\":{\"intColor\":-8355712}}]}")
                .write("world.json", world(object("plane", 0, 0, 5, model("plane.obj", "grey.mat")),
                        object("quad", 1, 0, 7, model("@@ASSET@@Engine/Primitives/Models/fsq.obj", "blue.mat"))))
                .run("world.json", 0);
        // Asked for up front; the grey plane's draw must then bind this same texture id.
        Texture white = graphics().textureManager.loadTexture("@@ASSET@@/Engine/Textures/white.png");
        Recorder recorder = record(new Recorder());
        framesUntil(main, () -> white.loadedInOpenGL && recorder.draws.contains("color@5") && recorder.draws.contains("color@7"));
        recorder.boundTextures.clear();
        TestProject.frames(main, 1);

        assertTrue(recorder.boundTextures.contains(white.ID));
        assertTrue(recorder.boundTextures.contains(graphics().textureManager.pinkTexture.ID));
    }

    @Test
    public void onlyWhatTheCameraSeesIsDrawnAndTransparentsGoBackToFrontThenInFront() throws Exception {
        TestProject project = new TestProject().write("plane.obj", PLANE)
                .write("solid.mat", material("Standard/Specular", ""))
                .write("glass.mat", material("Standard/Transparent", ""))
                .write("front.mat", material("Standard/DrawInFront", ""))
                .write("world.json", world(
                        object("front", 0, 0, 30, model("plane.obj", "front.mat")),
                        object("near glass", 0, 0, 10, model("plane.obj", "glass.mat")),
                        object("solid", 0, 0, 5, model("plane.obj", "solid.mat")),
                        object("far glass", 1, 0, 20, model("plane.obj", "glass.mat")),
                        object("glass behind", 0, 0, -10, model("plane.obj", "glass.mat")),
                        object("behind", 0, 0, -5, model("plane.obj", "solid.mat")),
                        object("too far", 0, 0, 3000, model("plane.obj", "solid.mat"))));
        MainCore main = project.run("world.json", 0);
        Recorder recorder = record(new Recorder());
        framesUntil(main, () -> recorder.draws.containsAll(List.of("color@5", "color@10", "color@20", "color@30")));

        recorder.draws.clear();
        TestProject.frames(main, 1);
        // Objects behind the camera and the one at z = 3000 are not drawn. The solid plane comes
        // first, then the glass planes far to near (20 before 10), then the draw-in-front plane
        // last.
        assertEquals(List.of("color@5", "color@20", "color@10", "color@30"), recorder.draws("color"));
    }

    @Test
    public void aSunShadowIsDrawnAgainForEachCameraFromItsView() throws Exception {
        TestProject project = new TestProject().write("plane.obj", PLANE)
                .write("solid.mat", material("Standard/Specular", ""))
                .write("world.json", world(
                        object("second camera", 4, 0, 0, "{\"serializedName\":\"Camera\"}"),
                        object("sun", 0, 10, 0, "{\"serializedName\":\"Light\",\"type\":\"Sun\",\"allowShadow\":true}"),
                        object("solid", 0, 0, 5, model("plane.obj", "solid.mat"))));
        MainCore main = project.run("world.json", 0);
        Recorder recorder = record(new Recorder());
        framesUntil(main, () -> recorder.draws.contains("depth@5"));

        recorder.views.clear();
        recorder.draws.clear();
        TestProject.frames(main, 1);
        // Each of the two cameras draws the sun's shadow, light and colour passes. Draws 0 and 3
        // are the two depth draws, and their view matrices must differ.
        assertEquals(List.of("depth@5", "light@5", "color@5", "depth@5", "light@5", "color@5"), recorder.draws);
        assertFalse(Arrays.equals(recorder.views.get(0), recorder.views.get(3)));
    }

    /**
     * A static object of the material, at x, z, turned 90 degrees about y.
     */
    private static String still(String name, float x, float z, String mesh) {
        return "{\"name\":\"" + name + "\",\"transform\":{\"position\":{\"x\":" + x + ",\"z\":" + z + "},"
                + "\"rotation\":{\"w\":0.70710677,\"y\":0.70710677},\"isStatic\":true},"
                + "\"components\":[" + model(mesh, "m.mat") + "],\"children\":[]}";
    }

    @Test
    public void staticObjectsBakeIntoOneMeshWithTheirOwnTurnedNormalsUntilTheShaderOrdersByZ() throws Exception {
        MainCore main = new TestProject().write("plane.obj", PLANE)
                .write("bare.obj", "v -1 -1 0\nv 1 -1 0\nv 1 1 0\nv -1 1 0\nf 1 4 3\nf 1 3 2\n")
                .write("m.mat", material("Standard/Specular", ""))
                .write("world.json", world(still("a", 0, 5, "plane.obj"), still("b", 0, 6, "plane.obj"),
                        still("c", 0, 7, "plane.obj"), still("bare", 10, 8, "bare.obj")))
                .run("world.json", 0);
        // The bake is made on a thread; its result is read before a frame takes it in.
        framesUntil(main, 500, 10, () -> texture("m.mat") != null && graphics().materialManager.findMaterial("m.mat").materialBaker != null
                && graphics().materialManager.findMaterial("m.mat").materialBaker.bakeRunning.get());
        Material material = graphics().materialManager.findMaterial("m.mat");
        // Polls for up to about 500 × 2 ms for the bake to put its result in pendingVertex.
        for (int i = 0; i < 500 && !material.materialBaker.pendingVertexB.get(); i++) Thread.sleep(2);
        Vertex baked = material.materialBaker.pendingVertex;

        // A plane's normal turned as the shader turns it; the mesh without normals keeps zeros.
        float[] turned = new float[4];
        // w = 0 leaves out the translation, so only the render matrix's rotation turns the plane's
        // normal (0, 0, -1).
        android.opengl.Matrix.multiplyMV(turned, 0, ((ModelRenderer) component(1)).renderMatrix, 0, new float[]{0, 0, -1, 0}, 0);
        // Four objects of four vertices each, three floats a vertex: 48.
        assertEquals(16 * 3, baked.VERTICES.capacity());
        assertEquals(16 * 3, baked.NORMALS.capacity());
        for (int i = 0; i < 16 * 3; i++) {
            // i - i % 3 is the index of the vertex's x. Only the bare mesh sits at x = 10, so x >
            // 5 marks its vertices.
            boolean bare = baked.VERTICES.get(i - i % 3) > 5;
            assertEquals(bare ? 0 : turned[i % 3], baked.NORMALS.get(i), 0.001f);
        }

        framesUntil(main, () -> material.materialBaker.bakedVertex != null);
        // With the shader changed, two frames pass before the recorded one.
        material.shaderName = "Standard/Transparent";
        Recorder recorder = record(new Recorder());
        TestProject.frames(main, 2);
        recorder.draws.clear();
        TestProject.frames(main, 1);
        // Each object is drawn alone, and the bake (its matrix the identity) no more.
        assertEquals(null, material.materialBaker.bakedVertex);
        assertEquals(Set.of("color@5", "color@6", "color@7", "color@8"), new HashSet<>(recorder.draws("color")));
        // The bake's identity matrix would show as a draw at z = 0.
        for (String draw : recorder.draws) assertFalse(draw, draw.endsWith("@0"));
    }

    @Test
    public void aNewSurfaceRenewsTheGLObjectsAndDrawingGoesOn() throws Exception {
        MainCore main = lit().run("world.json", 0);
        Recorder recorder = record(new Recorder());
        framesUntil(main, () -> recorder.draws.contains("color@5") && texture("red.mat").loadedInOpenGL);
        Camera camera = graphics().cameras.get(0);
        Object oldFBO = camera.geometryFBO;
        Texture oldTexture = texture("red.mat");
        // The old camera buffer, texture and colour renderer are kept to check that the surfaces
        // below replace them.
        Object oldColorRenderer = graphics().colorRenderer;

        // The setting takes the GL calls of the next surface through DebugOGL, which logs them.
        Core.settingsController.engine.debugOpenGL = true;
        TestProject.surface(main, 640, 480);
        TestProject.frames(main, 1);
        // The debug surface must have logged GL calls under the OPENGL tag.
        assertFalse(ShadowLog.getLogsForTag("OPENGL").isEmpty());

        Core.settingsController.engine.debugOpenGL = false;
        // A second, smaller surface without the debug setting.
        TestProject.surface(main, 320, 240);

        Recorder again = record(new Recorder());
        // The draws bind the vertex buffers again once the models' buffers are rebuilt.
        framesUntil(main, () -> again.draws.containsAll(List.of("depth@5", "light@5", "color@5", "color@7"))
                && again.attributePointers > 0 && texture("red.mat").loadedInOpenGL);
        assertNotSame(oldFBO, camera.geometryFBO);
        assertEquals(320, camera.geometryFBO.width);
        // The texture is a new instance after the surface change, and its new id is bound when
        // drawing.
        assertNotSame(oldTexture, texture("red.mat"));
        assertNotSame(oldColorRenderer, graphics().colorRenderer);
        assertTrue(again.boundTextures.contains(camera.geometryFBO.color.ID));
        assertTrue(again.boundTextures.contains(texture("red.mat").ID));
    }
}

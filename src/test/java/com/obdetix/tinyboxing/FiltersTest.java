/*
 * Robolectric tests that load a world with one camera from JSON, run its frames, and check what
 * the camera's filters send to OpenGL. Each test writes world.json through TestProject and runs
 * it, then installs a Recorder with record(...). It compares the draws, uniforms, blends and
 * matrices the Recorder saw with the quads and textures the filters hold. Colour filters are
 * checked as passes before the screen quad, and overlay filters as draws after it. Other tests
 * cover a script's filter wrappers, saving and reloading the filter list with its error messages,
 * and rebuilding filter resources on a new surface.
 */
package com.obdetix.tinyboxing;

import android.graphics.Color;

import com.obdetix.tinyboxing.Activities.Main.Core.MainCore;
import com.obdetix.tinyboxing.Core.Core;
import com.obdetix.tinyboxing.Engines.Engine.VOS.ComponentsV2.Camera.Camera;
import com.obdetix.tinyboxing.Engines.Engine.VOS.ComponentsV2.Camera.Filter;
import com.obdetix.tinyboxing.Engines.Engine.VOS.ComponentsV2.Camera.Filters.Brightness;
import com.obdetix.tinyboxing.Engines.Engine.VOS.ComponentsV2.Camera.Filters.CBS;
import com.obdetix.tinyboxing.Engines.Engine.VOS.ComponentsV2.Camera.Filters.Custom;
import com.obdetix.tinyboxing.Engines.Engine.VOS.ComponentsV2.Camera.Filters.Flora;
import com.obdetix.tinyboxing.Engines.Engine.VOS.ComponentsV2.Camera.Filters.Vignette;
import com.obdetix.tinyboxing.Engines.Engine.VOS.ComponentsV2.JavaComponent.JavaComponent;
import com.obdetix.tinyboxing.Engines.Graphics.GraphicsEngine;
import com.obdetix.tinyboxing.Engines.Graphics.VOS.FSQ;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.util.ArrayList;
import java.util.List;

import scripts.CameraFilters;

import static com.obdetix.tinyboxing.TestProject.framesUntil;
import static com.obdetix.tinyboxing.TestProject.record;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class FiltersTest {

    /**
     * Sees the quad draws made through GLES202: each as "program<texture", with the blend, colour
     * and model matrix it was drawn with; and each float uniform set, as "program name=value".
     */
    static class Recorder extends TestProject.Recorder {
        /**
         * Each float uniform is stored as "program name=value"; the name comes from the base
         * recorder's uniforms map, looked up by location.
         */
        final List<String> floats = new ArrayList<>();
        final List<String> draws = new ArrayList<>();
        final List<String> blends = new ArrayList<>();
        final List<float[]> colors = new ArrayList<>();
        final List<float[]> matrices = new ArrayList<>();
        /**
         * These hold the latest blend function and colour, which are copied into blends and colors
         * at the next model-matrix upload, so each draw is paired with the state in force when it
         * was made.
         */
        String blend;
        float[] color;

        @Override
        public void glUniform1f(int location, float x) {
            super.glUniform1f(location, x);
            floats.add(program + " " + uniforms.get(location) + "=" + x);
        }

        @Override
        public void glUniform4f(int location, float x, float y, float z, float w) {
            super.glUniform4f(location, x, y, z, w);
            // A new array is made on each call, so colours already stored for earlier draws are
            // not changed by later calls.
            color = new float[]{x, y, z, w};
        }

        @Override
        public void glBlendFunc(int sfactor, int dfactor) {
            super.glBlendFunc(sfactor, dfactor);
            blend = sfactor + "," + dfactor;
        }

        @Override
        public void glUniformMatrix4fv(int location, int count, boolean transpose, float[] value, int offset) {
            super.glUniformMatrix4fv(location, count, transpose, value, offset);
            // A model-matrix upload is taken as one quad draw; other matrix uniforms are ignored.
            if (uniforms.get(location).equals("uMMatrix")) {
                draws.add(program + "<" + texture);
                blends.add(blend);
                colors.add(color);
                // The matrix is cloned so that later writes into the same array by the caller
                // cannot change what was recorded.
                matrices.add(value.clone());
            }
        }
    }

    /**
     * Builds a world whose one object, named camera, starts with a Camera component holding the
     * given fields. Each extra string becomes a further component of that same object, and the
     * closing "]}]}" ends the components array, the object, gameObjects and the root.
     */
    private static String world(String camera, String... more) {
        StringBuilder objects = new StringBuilder("{\"name\":\"camera\",\"components\":[{\"serializedName\":\"Camera\"," + camera + "}");
        for (String component : more) objects.append(",").append(component);
        return "{\"gameObjects\":[" + objects + "]}]}";
    }

    private static GraphicsEngine graphics() {
        return Core.engine.graphicsEngine;
    }

    /**
     * The Camera component, read through TestProject.component with index 0, the camera object.
     */
    private static Camera camera() {
        return (Camera) TestProject.component(0);
    }

    /**
     * Uses the same "program<texture" form as Recorder.draws, so expected and recorded draws
     * compare as strings.
     */
    private static String draw(FSQ fsq, int texture) {
        return fsq.mProgram + "<" + texture;
    }

    @Test
    public void colourFiltersRedrawTheCameraImageInTurnWithTheirValuesBeforeItReachesTheScreen() throws Exception {
        MainCore main = new TestProject().write("world.json", world("\"filters\":[{\"serializedName\":\"Brightness\",\"strength\":0.3},"
                + "{\"serializedName\":\"CBS\",\"contrast\":1.2,\"brightness\":0,\"saturation\":0.5}]")).run("world.json", 1);
        // Recording starts after the run, so the lists hold only the calls of the one frame that
        // follows.
        Recorder recorder = record(new Recorder());
        TestProject.frames(main, 1);

        Camera camera = camera();
        FSQ brightness = ((Brightness) camera.filters.get(0)).fsq;
        FSQ cbs = ((CBS) camera.filters.get(1)).fsq;
        // In the expected order, Brightness reads the geometry image, CBS reads the light
        // framebuffer's image, and the screen quad reads the geometry image again. Each pass swaps
        // the two targets, so after two filters the result lands back in the first.
        int image = camera.geometryFBO.color.ID, other = camera.lightFBO.color.ID;
        assertEquals(List.of(draw(brightness, image), draw(cbs, other), draw(graphics().screenQuad, image)), recorder.draws);
        // Uniforms come in filter order; the CBS brightness of 0 shows as 0.0 because the float is
        // joined into the string.
        assertEquals(List.of(brightness.mProgram + " u_strength=0.3", cbs.mProgram + " u_con=1.2", cbs.mProgram + " u_bri=0.0",
                cbs.mProgram + " u_sat=0.5"), recorder.floats);
        // The first draw, Brightness, is made with an untinted white colour.
        assertArrayEquals(new float[]{1, 1, 1, 1}, recorder.colors.get(0), 0);
    }

    @Test
    public void overlayFiltersDrawTheirLoadedImageOverTheCameraRectAndCustomReloadsItsNewFile() throws Exception {
        // Flora names no image file, Custom uses a.png with the Normal blend, and the camera rect
        // is half the screen wide.
        TestProject project = new TestProject().write("world.json", world("\"rectWidth\":0.5,\"rectDeslocX\":0.5,"
                + "\"filters\":[{\"serializedName\":\"Flora\"},{\"serializedName\":\"Custom\",\"textureFile\":\"a.png\",\"blend\":\"Normal\"}]"))
                .writePng("a.png", 4, Color.RED).writePng("b.png", 4, Color.BLUE);
        MainCore main = project.run("world.json", 1);
        Flora flora = (Flora) camera().filters.get(0);
        Custom custom = (Custom) camera().filters.get(1);
        // Flora has no quad yet after the first frame; the wait below runs until both overlay
        // quads exist.
        assertNull(flora.fsq);

        Recorder recorder = record(new Recorder());
        framesUntil(main, 300, 2, () -> flora.fsq != null && custom.fsq != null);
        // The lists are cleared so that index 0 is the first draw of the single checked frame; the
        // blend and color fields keep their values.
        recorder.draws.clear();
        recorder.blends.clear();
        recorder.colors.clear();
        recorder.matrices.clear();
        TestProject.frames(main, 1);

        // Flora's image is 8 pixels wide, so it is not one of the size-4 files written above.
        assertEquals(8, flora.filterTexture.width);
        assertEquals(List.of(draw(graphics().screenQuad, camera().geometryFBO.color.ID), draw(flora.fsq, flora.filterTexture.ID),
                draw(custom.fsq, custom.filterTexture.ID)), recorder.draws);
        // Index 0 is the screen quad. By the GL constants, Flora draws with GL_DST_COLOR,
        // GL_ONE_MINUS_SRC_ALPHA, and Custom's Normal blend uses GL_SRC_ALPHA,
        // GL_ONE_MINUS_SRC_ALPHA.
        assertEquals(List.of("774,771", "770,771"), recorder.blends.subList(1, 3));
        assertArrayEquals(new float[]{1, 1, 1, 147 / 255f}, recorder.colors.get(1), 1e-6f);
        // In the column-major model matrix, element 0 is the x scale, matching the 0.5 rect width,
        // and element 12 is the x translation, which is 0 for Custom's quad.
        assertEquals(0.5f, recorder.matrices.get(1)[0], 0);
        assertEquals(0f, recorder.matrices.get(2)[12], 0);

        // Changing textureFile at run time makes Custom load the new file. The wait checks both
        // the file name and the GL upload before the next draw is compared.
        custom.textureFile = "b.png";
        framesUntil(main, 300, 2, () -> custom.filterTexture.file.equals("b.png") && custom.filterTexture.loadedInOpenGL);
        recorder.draws.clear();
        TestProject.frames(main, 1);
        assertEquals(draw(custom.fsq, custom.filterTexture.ID), recorder.draws.get(2));
    }

    @Test
    public void aScriptReachesTheFiltersOfItsCameraThroughTheirWrappers() throws Exception {
        new TestProject().write("world.json", world("\"filters\":[{\"serializedName\":\"Brightness\"},{\"serializedName\":\"Flora\"}]",
                "{\"serializedName\":\"JavaComponent\",\"className\":\"scripts.CameraFilters\"}")).run("world.json", 2);

        // The script is component 1 of the camera object, because world() adds extra components to
        // that object.
        CameraFilters script = (CameraFilters) ((JavaComponent) Core.worldController.loadedScene.gameObjects.get(0)
                .getObjectComponents().getComponentsList().get(1)).script;
        Filter flora = camera().filters.get(1);
        assertSame(flora, script.flora.component);
        // toJAVARuntime hands back the very wrapper the script holds, not another one.
        assertSame(flora.toJAVARuntime(), script.flora);
        // Though a Brightness filter exists, the script's brightness field stays null, as does
        // rose.
        assertNull(script.brightness);
        assertNull(script.rose);
    }

    @Test
    public void filtersAreSavedWithTheWorldAndLoadBackByNameAndAnUnknownOrBadOneIsTold() throws Exception {
        // Five filters are given. The unknown name and the Brightness whose strength is an array
        // are logged and dropped, which leaves CBS, Custom and Vignette.
        TestProject project = new TestProject().write("world.json", world("\"filters\":[{\"serializedName\":\"CBS\",\"contrast\":2},"
                + "{\"serializedName\":\"Nope\"},{\"serializedName\":\"Brightness\",\"strength\":[1]},"
                + "{\"serializedName\":\"Custom\",\"textureFile\":\"a.png\",\"blend\":\"Subtractive\"},{\"serializedName\":\"Vignette\"}]"));
        project.run("world.json", 1);
        assertTrue(TestProject.logged("E: Unknown camera filter: Nope"));
        assertTrue(TestProject.logged("E: The camera filter Brightness could not be read"));
        assertEquals(3, camera().filters.size());
        // After saving, the world is run again; the three filters come back in order, CBS with its
        // contrast and Custom with its file and Subtractive blend.
        Core.worldController.saveWorld(project.main);

        project.run("world.json", 1);
        List<Filter> filters = camera().filters;
        assertEquals(3, filters.size());
        assertEquals(2, ((CBS) filters.get(0)).contrast, 0);
        assertEquals("a.png", ((Custom) filters.get(1)).textureFile);
        assertEquals(Custom.Blend.Subtractive, ((Custom) filters.get(1)).blend);
        assertEquals(Vignette.class, filters.get(2).getClass());
    }

    @Test
    public void aNewSurfaceRemakesTheFiltersQuadAndImageAndTheyDrawAgain() throws Exception {
        // In the checked frame, the draw at index 2 is expected to be Flora's overlay, after the
        // Saturation pass and the screen quad.
        MainCore main = new TestProject().write("world.json", world("\"filters\":[{\"serializedName\":\"Flora\"},{\"serializedName\":\"Saturation\"}]"))
                .run("world.json", 1);
        Flora flora = (Flora) camera().filters.get(0);
        framesUntil(main, 300, 2, () -> flora.fsq != null);
        FSQ oldQuad = flora.fsq;
        Object oldImage = flora.filterTexture;

        // After a new 320x240 surface, the wait runs until Flora has a quad again, and the asserts
        // require it to be a different quad and image.
        TestProject.surface(main, 320, 240);
        Recorder recorder = record(new Recorder());
        framesUntil(main, 300, 2, () -> flora.fsq != null);
        recorder.draws.clear();
        TestProject.frames(main, 1);
        assertNotSame(oldQuad, flora.fsq);
        assertNotSame(oldImage, flora.filterTexture);
        // The new image must be the instance the texture manager returns for Flora's address.
        assertSame(graphics().textureManager.loadTexture(Flora.filterTextureAddress), flora.filterTexture);
        assertEquals(draw(flora.fsq, flora.filterTexture.ID), recorder.draws.get(2));
    }
}

/*
 * Robolectric tests of the UI layer. They check where and with what tint UIImage quads are drawn
 * after the camera on a 640x480 screen, which UI objects are drawn and in what layer order, and
 * that UI, sound and wheel components serialize back to the JSON they were loaded from. project()
 * writes a world of a camera plus a UIController object whose children are the given UI objects.
 * The Recorder turns each model matrix from QuadImage's program back into a pixel rectangle with
 * the colour last set, so expectations read as screen coordinates.
 */
package com.obdetix.tinyboxing;

import android.graphics.Color;

import com.google.gson.JsonElement;
import com.google.gson.JsonParser;
import com.obdetix.tinyboxing.Activities.Main.Core.MainCore;
import com.obdetix.tinyboxing.Core.Core;
import com.obdetix.tinyboxing.Engines.Engine.VOS.ComponentsV2.Component;
import com.obdetix.tinyboxing.Engines.Engine.VOS.Texture.Texture;
import com.obdetix.tinyboxing.Engines.Graphics.VOS.QuadImage;
import com.obdetix.tinyboxing.Engines.Graphics.VOS.TextureLoaderQueue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.util.ArrayList;
import java.util.List;

import static com.obdetix.tinyboxing.TestProject.framesUntil;
import static com.obdetix.tinyboxing.TestProject.record;
import static org.junit.Assert.assertEquals;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class GuiTest {

    /**
     * Sees each quad drawn on the 640x480 screen: "camera" for a camera's image, and for a GUI
     * image (QuadImage's program) "texture left,top,right,bottom r,g,b,a" in pixels and 0..255.
     */
    static class Recorder extends TestProject.Recorder {
        final List<String> draws = new ArrayList<>();
        String color;

        @Override
        public void glUniform4f(int loc, float x, float y, float z, float w) {
            super.glUniform4f(loc, x, y, z, w);
            // The colour is rounded to 0..255 and kept until the next image draw picks it up; for
            // example an alpha of 0.5 gives round(127.5) = 128.
            color = Math.round(x * 255) + "," + Math.round(y * 255) + "," + Math.round(z * 255) + "," + Math.round(w * 255);
        }

        @Override
        public void glUniformMatrix4fv(int location, int count, boolean transpose, float[] m, int offset) {
            super.glUniformMatrix4fv(location, count, transpose, m, offset);
            if (!uniforms.get(location).equals("uMMatrix")) return;
            // Any model-matrix upload from another program counts as the camera's draw.
            if (program != QuadImage.mProgram) {
                draws.add("camera");
                return;
            }
            // The translation is read as the quad's top-left corner in clip space, where x runs
            // from -1 to 1 over 640 pixels and y is flipped, with 1 at the top. For the rect
            // 100..300 by 50..150, m[12] is -0.6875, giving left 100, and m[13] is about 0.792,
            // giving top 50. The scales 0.3125 and about 0.208 then give a width of 200 and a
            // height of 100 pixels.
            long left = Math.round((m[12] + 1) * 320), top = Math.round((1 - m[13]) * 240);
            draws.add(texture + " " + left + "," + top + "," + (left + Math.round(m[0] * 640)) + ","
                    + (top + Math.round(m[5] * 480)) + " " + color);
        }
    }

    private static String object(String name, String components) {
        // An object with an empty children array.
        return "{\"name\":\"" + name + "\",\"components\":[" + components + "],\"children\":[]}";
    }

    /**
     * The parameters go left, right, top, bottom, while the recorder prints left, top, right,
     * bottom.
     */
    private static String rect(int left, int right, int top, int bottom, int layer) {
        return "{\"serializedName\":\"UIRect\",\"left\":" + left + ",\"right\":" + right + ",\"top\":" + top
                + ",\"bottom\":" + bottom + ",\"layer\":" + layer + "}";
    }

    private static String image(String file, String color) {
        // A null colour leaves the color field out of the JSON.
        return "{\"serializedName\":\"UIImage\",\"imageFile\":\"" + file + "\"" + (color != null ? ",\"color\":" + color : "") + "}";
    }

    /**
     * A camera, and a UIController holding the given objects.
     */
    private static TestProject project(String... uiObjects) throws Exception {
        // The UI objects become children of the UIController object, which is the second game
        // object; red.png is written in red with size 4.
        return new TestProject().write("world.json", "{\"gameObjects\":["
                + object("camera", "{\"serializedName\":\"Camera\"}") + ","
                + "{\"name\":\"ui\",\"components\":[{\"serializedName\":\"UIController\"}],\"children\":["
                + String.join(",", uiObjects) + "]}]}").writePng("red.png", 4, Color.RED);
    }

    /**
     * Asks the texture manager for red.png and runs frames until it is in OpenGL; draws are
     * matched against the returned texture's ID.
     */
    private static Texture red(MainCore main) throws InterruptedException {
        Texture red = Core.engine.graphicsEngine.textureManager.loadTexture("red.png");
        framesUntil(main, () -> red.loadedInOpenGL);
        return red;
    }

    /**
     * The ID of the manager's pink texture, which the tests expect in place of an image that has
     * not loaded or does not exist.
     */
    private static int pink() {
        return Core.engine.graphicsEngine.textureManager.pinkTexture.ID;
    }

    @Test
    public void aUIImageIsDrawnAfterTheCameraOnItsRectTintedPinkWhileItsImageLoads() throws Exception {
        // 0x80FF0000: red at half alpha.
        MainCore main = project(object("a", rect(100, 300, 50, 150, 0) + "," + image("red.png", "{\"intColor\":-2130771968}"))).run("world.json", 0);
        Recorder recorder = record(new Recorder());
        // A texture at the head of the loader queue holds red.png's load back for the first frame.
        Texture ahead = new Texture();
        TextureLoaderQueue.list.add(ahead);
        TestProject.frames(main, 1);
        // The blocker is removed after the one frame, so red.png can load in later frames.
        TextureLoaderQueue.list.remove(ahead);
        // While the image is pink, the quad keeps its rect and its half-alpha red tint.
        assertEquals(List.of("camera", pink() + " 100,50,300,150 255,0,0,128"), recorder.draws);

        Texture red = red(main);
        recorder.draws.clear();
        TestProject.frames(main, 1);
        assertEquals(List.of("camera", red.ID + " 100,50,300,150 255,0,0,128"), recorder.draws);
    }

    @Test
    public void onlyActiveImagesWithARectAreDrawnLowestLayerFirstAndAMissingImageStaysPink() throws Exception {
        // Only the first three objects are drawn, sorted by layers 0, 1 and 2. In "off", the first
        // replace disables the UIImage by editing the one closing brace of its JSON. In "hidden",
        // the second replace disables the whole object. "nowhere" has no UIRect.
        MainCore main = project(
                object("top", rect(0, 640, 0, 480, 2) + "," + image("red.png", null)),
                object("missing", rect(100, 300, 50, 150, 1) + "," + image("missing.png", "{\"intColor\":-16776961}")),
                object("bottom", rect(10, 20, 30, 40, 0) + "," + image("red.png", null)),
                object("off", rect(0, 1, 0, 1, 0) + "," + image("red.png", null).replace("}", ",\"enabled\":false}")),
                object("hidden", rect(0, 1, 0, 1, 0) + "," + image("red.png", null)).replace("{\"name\"", "{\"enabled\":false,\"name\""),
                object("nowhere", image("red.png", null))).run("world.json", 0);
        // Waiting for red.png happens before recording starts, so only the checked frame is seen.
        Texture red = red(main);
        Recorder recorder = record(new Recorder());
        TestProject.frames(main, 1);
        // The missing image stays on the pink texture but keeps its own colour tint.
        assertEquals(List.of("camera", red.ID + " 10,30,20,40 255,255,255,255", pink() + " 100,50,300,150 0,0,255,255",
                red.ID + " 0,0,640,480 255,255,255,255"), recorder.draws);
    }

    @Test
    public void theUISoundAndWheelComponentsSaveWithTheWorldAndLoadBackTheSame() throws Exception {
        // Each component is written with exactly the fields its serialize output must match after
        // saving and loading. Values such as 40.5, 2.25 and 0.75 are exact in binary floating
        // point.
        String[] components = {
                "{\"serializedName\":\"UIController\",\"enabled\":true,\"showBorder\":true}",
                "{\"serializedName\":\"UIRect\",\"enabled\":false,\"left\":1,\"right\":2,\"top\":3,\"bottom\":4,"
                        + "\"rotation\":{\"w\":0.5,\"x\":0.5,\"y\":0.5,\"z\":0.5},\"layer\":5}",
                "{\"serializedName\":\"UIImage\",\"enabled\":true,\"imageFile\":\"red.png\",\"color\":{\"intColor\":-16776961}}",
                "{\"serializedName\":\"UIAnchor\",\"enabled\":true,\"left\":{\"enabled\":true,\"distance\":7},"
                        + "\"right\":{\"enabled\":false,\"distance\":8},\"top\":{\"enabled\":true,\"distance\":9},"
                        + "\"bottom\":{\"enabled\":false,\"distance\":10},\"sizeWidth\":11,\"sizeControlsWidth\":true,"
                        + "\"sizeHeight\":12,\"sizeControlsHeight\":true}",
                "{\"serializedName\":\"UIAspectRatio\",\"enabled\":true,\"controlDirection\":true,\"proportion\":1.5}",
                "{\"serializedName\":\"UIEventListener\",\"enabled\":true,\"enableGK\":false,\"gkName\":\"fire\","
                        + "\"onlyDownInside\":true,\"enableSliding\":true,\"axisName\":\"turn\",\"onlyDownInsideSlide\":true,"
                        + "\"ignoreOutsideSlide\":true}",
                "{\"serializedName\":\"UIJoystick\",\"enabled\":true,\"handleSize\":40.5,\"positionDamping\":2.25,"
                        + "\"enableGA\":false,\"gaName\":\"move\",\"invertY\":true,\"invertX\":true}",
                "{\"serializedName\":\"UIProgressBar\",\"enabled\":true,\"background\":{\"imageFile\":\"bg.png\","
                        + "\"color\":{\"intColor\":1}},\"handle\":{\"imageFile\":\"fill.png\",\"color\":{\"intColor\":2}},"
                        + "\"maxValue\":200.5,\"value\":20.25}",
                "{\"serializedName\":\"UIText\",\"enabled\":true,\"text\":\"Score\",\"ellipsize\":\"MARQUEE\","
                        + "\"fontSize\":18,\"fontColor\":{\"intColor\":3},\"alignment\":\"EndOfTheView\"}",
                "{\"serializedName\":\"SoundPlayer\",\"enabled\":true,\"file\":\"hit.ogg\",\"playOnStart\":true,"
                        + "\"volume\":0.75,\"diameter\":12.5,\"loop\":true,\"showGizmo\":true,\"showDiameterGizmo\":true}",
                "{\"serializedName\":\"VehicleWheel\",\"enabled\":true,\"radius\":0.25,\"suspensionRestLength\":0.5,"
                        + "\"frictionSlip\":1.5,\"steerable\":true,\"type\":\"ContactPoint\",\"showGizmo\":true,"
                        + "\"showSuspensionGizmo\":true}"};
        TestProject project = project(object("all", String.join(",", components)));
        MainCore main = project.run("world.json", 2);
        // The save goes to saved.json, and the second run loads that copy.
        Core.worldController.saveWorld("saved.json", main);

        main = project.run("saved.json", 1);
        // Object "all" is the first child of the UI object, which is game object 1 after the
        // camera.
        List<Component> loaded = Core.worldController.loadedScene.gameObjects.get(1).getChildren().get(0)
                .getObjectComponents().getComponentsList();
        assertEquals(components.length, loaded.size());
        for (int i = 0; i < components.length; i++) {
            // Both sides are Gson JSON trees, so the comparison is by structure and values rather
            // than by text.
            JsonElement expected = JsonParser.parseString(components[i]);
            assertEquals(expected, loaded.get(i).serialize(main));
        }
    }
}

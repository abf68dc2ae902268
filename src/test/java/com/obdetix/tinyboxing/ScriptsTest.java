/*
 * Robolectric tests for user scripts: the SCRIPTS source is written into a project folder, worlds
 * name its classes in JavaComponent entries, and each run compiles, finds and drives them. The
 * tests check lifecycle calls, log output and lookups from a script, and how compile errors and
 * classes that cannot be used are reported while the world keeps running. They also save public
 * script fields with the world and reload them. Script classes exist only at run time, so the
 * tests read their fields by reflection through get.
 */
package com.obdetix.tinyboxing;

import com.obdetix.tinyboxing.Core.Core;
import com.obdetix.tinyboxing.Engines.Engine.VOS.ComponentsV2.Component;
import com.obdetix.tinyboxing.Engines.Engine.VOS.ComponentsV2.JavaComponent.JavaComponent;
import com.obdetix.tinyboxing.Engines.Engine.VOS.ComponentsV2.Mesh.ModelRenderer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.List;

import static com.obdetix.tinyboxing.TestProject.world;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class ScriptsTest {

    /**
     * The user scripts, written into the project folder, where the engine compiles them at start.
     */
    private static final String SCRIPTS = """
            package scripts;

            import JAVARuntime.*;
            import com.obdetix.tinyboxing.Core.Core;
            import com.obdetix.tinyboxing.Engines.Engine.VOS.ComponentsV2.JavaComponent.JavaComponent;
            import java.util.*;

            public class Scripts {
                public static class Runner extends Component {
                    public int starts, updates;
                    public float time;
                    public ModelRenderer renderer;
                    public Rigidbody body;

                    public void start() {
                        starts++;
                        renderer = (ModelRenderer) findComponent("ModelRenderer");
                        body = getRigidbody();
                        Console.log("Runner on " + Screen.getWidth() + "x" + Screen.getHeight());
                    }

                    public void update() {
                        updates++;
                        time += Time.deltaTime();
                    }
                }

                public static class Holder extends Component {
                    public float speed = 1;
                    public int count;
                    public boolean on;
                    public String title = "title", note;
                    public float[] floats;
                    public boolean[] flags;
                    public String[] names;
                    public int[] none;
                    public ArrayList<Object> mixed;
                    public List<String> words;
                    public Inner inner = new Inner(), unset;
                    public Inner[] inners;
                    public ArrayList<Inner> innerList;
                    public Vector3 position;
                    public Vector2 size;
                    public Texture texture;
                    public Float boxed;
                    public Integer boxedCount;
                    public Boolean boxedOn;
                    public Float[] boxedFloats;
                    public Boolean[] boxedFlags;
                    public ModelRenderer other;
                    public Runner runner;

                    public void update() {
                        speed = 2.5f; count = 7; on = true; title = "saved";
                        floats = new float[]{1.5f, 2}; flags = new boolean[]{true, false, true}; names = new String[]{"a", "b"};
                        mixed = new ArrayList<>(Arrays.asList(1.5f, 3, "s", true, null, inner(5, "in list")));
                        words = Arrays.asList("x", null, "y");
                        inner.value = 4; inner.label = "nested"; unset = inner(6, "was null");
                        inners = new Inner[]{inner(1, "a"), inner(2, "b")};
                        innerList = new ArrayList<>(Arrays.asList(inner(3, "c")));
                        position = new Vector3(1, 2, 3); size = new Vector2(4, 5);
                        texture = Core.engine.graphicsEngine.textureManager.loadTexture("img.png").toJAVARuntime();
                        boxed = 1.5f; boxedCount = 8; boxedOn = true;
                        boxedFloats = new Float[]{1.5f, null}; boxedFlags = new Boolean[]{true, null};
                        other = (ModelRenderer) WorldController.listAllComponents("ModelRenderer").get(0);
                        runner = (Runner) ((JavaComponent) Core.worldController.loadedScene.gameObjects.get(1)
                                .getObjectComponents().getComponentsList().get(1)).script;
                    }
                }

                public static class Inner {
                    public int value;
                    public String label;
                }

                static Inner inner(int value, String label) {
                    Inner inner = new Inner();
                    inner.value = value;
                    inner.label = label;
                    return inner;
                }
            }
            """;

    private static TestProject project() throws Exception {
        // Every test starts from this project and then adds its own world.
        return new TestProject().write("scripts/Scripts.java", SCRIPTS);
    }

    /**
     * A null variables argument drops the key. Otherwise the argument is placed as a raw JSON
     * array of saved fields, as in script("scripts.Nope", saved).
     */
    private static String script(String className, String variables) {
        return "{\"serializedName\":\"JavaComponent\",\"className\":\"" + className + "\""
                + (variables != null ? ",\"variables\":" + variables : "") + "}";
    }

    /**
     * Every object is named "O" and has no transform or children.
     */
    private static String object(String components) {
        return "{\"name\":\"O\",\"components\":[" + components + "]}";
    }

    private static List<Component> components(int object) {
        return Core.worldController.loadedScene.gameObjects.get(object).getObjectComponents().getComponentsList();
    }

    /**
     * This is the script instance held by the JavaComponent. It stays null when the class was not
     * found, as the check on a missing class shows.
     */
    private static JAVARuntime.Component script(int object, int component) {
        return ((JavaComponent) components(object).get(component)).script;
    }

    /**
     * A public field of a compiled script, or of an object it holds.
     */
    private static Object get(Object object, String field) throws ReflectiveOperationException {
        // getField finds only public fields, inherited ones included. Primitives come back boxed,
        // so assertEquals(2.5f, ...) compares two Float objects.
        return object.getClass().getField(field).get(object);
    }

    @Test
    public void aScriptOfTheProjectIsCompiledFoundStartedOnceAndUpdatedEachFrame() throws Exception {
        // The ModelRenderer comes first and Runner second, which is the component order Runner's
        // start searches with findComponent.
        String object = object("{\"serializedName\":\"ModelRenderer\"}," + script("scripts.Scripts$Runner", null));
        // The inserted physics entry gives the object a Rigidbody, which getRigidbody then
        // returns.
        project().write("world.json", world(object.replace("{\"name\":\"O\",", "{\"name\":\"O\",\"physics\":{\"type\":\"Rigidbody\"},")))
                .run("world.json", 4);

        JAVARuntime.Component runner = script(0, 1);
        assertSame(components(0).get(1), runner.javaComponent);
        // Over 4 frames, start takes the first and update the other three.
        assertEquals(1, get(runner, "starts"));
        assertEquals(3, get(runner, "updates"));
        // time sums Time.deltaTime over three updates, so it must come out above zero.
        assertTrue((float) get(runner, "time") > 0);
        assertSame(((ModelRenderer) components(0).get(0)).toJAVARuntime(), get(runner, "renderer"));
        assertSame(Core.worldController.loadedScene.gameObjects.get(0).getObjectPhysics().physicsController,
                ((JAVARuntime.Rigidbody) get(runner, "body")).component);
        // Console.log output is logged with an "I: " prefix, and the screen here reports 640x480.
        assertTrue(TestProject.logged("I: Runner on 640x480"));
        assertEquals("scripts.Scripts$Runner", components(0).get(1).getTittle());
    }

    @Test
    public void aScriptThatDoesNotCompileOrIsNoScriptIsToldTheWorldGoesOnAndTheSavedFieldsStay() throws Exception {
        // These saved fields belong to a class that does not exist, so the save later in this test
        // must write them back unchanged.
        String saved = "[{\"name\":\"speed\",\"type\":\"Float\",\"float_value\":3.0}]";
        // Broken.java assigns a String to an int on its fourth line, so it fails to compile.
        TestProject project = project().write("scripts/Broken.java", "package scripts;\n\npublic class Broken extends JAVARuntime.Component {\n    int x = \"1\";\n}\n")
                .write("world.json", world(
                        object(script("scripts.Nope", saved) + "," + script("scripts.Broken", null)),
                        object(script("scripts.Scripts$Inner", null) + "," + script("JAVARuntime.Component", null)),
                        object(script("scripts.Scripts$Runner", null))));
        project.run("world.json", 3);

        assertTrue(TestProject.logged("E: Script scripts" + File.separator + "Broken.java:4: incompatible types"));
        assertTrue(TestProject.logged("E: Script class not found: scripts.Broken"));
        assertTrue(TestProject.logged("E: Script class not found: scripts.Nope"));
        assertTrue(TestProject.logged("E: Script class not found: scripts.Scripts$Inner"));
        assertTrue(TestProject.logged("E: Script class not found: JAVARuntime.Component"));
        assertNull(script(0, 0));
        // Despite the error in Broken.java, Runner from Scripts.java is usable and gets 2 updates
        // over the 3 frames.
        assertEquals(2, get(script(2, 0), "updates"));

        Core.worldController.saveWorld(project.main);
        String json = new String(Files.readAllBytes(new File(project.dir, "world.json").toPath()), StandardCharsets.UTF_8);
        // The variables of the missing class are still written, in their original form.
        assertTrue(json, json.contains("\"className\":\"scripts.Nope\",\"variables\":[{\"name\":\"speed\",\"type\":\"Float\",\"float_value\":3.0"));

        // With the automatic compiler off, nothing is compiled.
        project.write("GameSettings.json", "{\"javaSettings\":{\"automaticCompiler\":false}}").run("world.json", 1);
        // The first run did log a Broken.java error, so this check relies on the log holding only
        // the latest run's lines.
        assertTrue(TestProject.logged("E: Script class not found: scripts.Scripts$Runner"));
        assertFalse(TestProject.logged("Broken.java"));
    }

    @Test
    public void publicFieldsAreSavedWithTheWorldAndSetAgainOnLoad() throws Exception {
        // Holder is on object 0. Its update fetches object 1's second component, which is the
        // Runner placed after the ModelRenderer.
        TestProject project = project().write("world.json", world(object(script("scripts.Scripts$Holder", null)),
                object("{\"serializedName\":\"ModelRenderer\"}," + script("scripts.Scripts$Runner", null))));
        // Two frames are run so that Holder's update has run once and filled every field before
        // the save.
        project.run("world.json", 2);
        JAVARuntime.Component h = script(0, 0);
        assertEquals(2.5f, get(h, "speed"));
        Core.worldController.saveWorld(project.main);

        project.run("world.json", 1);
        JAVARuntime.Component r = script(0, 0);
        // The reload builds a new instance, so the values below come from the saved world, not
        // from the old object.
        assertNotSame(h, r);
        assertEquals(2.5f, get(r, "speed"));
        assertEquals(7, get(r, "count"));
        assertEquals(true, get(r, "on"));
        assertEquals("saved", get(r, "title"));
        // note was never set, and a null String reads back as an empty one.
        assertEquals("", get(r, "note"));
        assertArrayEquals(new float[]{1.5f, 2}, (float[]) get(r, "floats"), 0);
        assertTrue(Arrays.equals(new boolean[]{true, false, true}, (boolean[]) get(r, "flags")));
        assertArrayEquals(new String[]{"a", "b"}, (String[]) get(r, "names"));
        // A primitive array that was never set stays null.
        assertNull(get(r, "none"));
        List<?> mixed = (List<?>) get(r, "mixed");
        // The list keeps each element's type, Float, Integer, String, Boolean and null, and its
        // sixth element comes back as an Inner.
        assertEquals(Arrays.asList(1.5f, 3, "s", true, null), mixed.subList(0, 5));
        assertEquals("in list", get(mixed.get(5), "label"));
        assertEquals(Arrays.asList("x", null, "y"), get(r, "words"));
        assertEquals(4, get(get(r, "inner"), "value"));
        assertEquals("nested", get(get(r, "inner"), "label"));
        assertEquals("was null", get(get(r, "unset"), "label"));
        assertEquals(2, get(((Object[]) get(r, "inners"))[1], "value"));
        assertEquals("c", get(((List<?>) get(r, "innerList")).get(0), "label"));
        assertEquals(3, ((JAVARuntime.Vector3) get(r, "position")).vector3.z, 0);
        assertEquals(5, ((JAVARuntime.Vector2) get(r, "size")).vector2.y, 0);
        assertEquals("img.png", ((JAVARuntime.Texture) get(r, "texture")).texture.file);
        assertEquals(1.5f, get(r, "boxed"));
        assertEquals(8, get(r, "boxedCount"));
        assertEquals(true, get(r, "boxedOn"));
        assertArrayEquals(new Float[]{1.5f, null}, (Float[]) get(r, "boxedFloats"));
        assertArrayEquals(new Boolean[]{true, null}, (Boolean[]) get(r, "boxedFlags"));
        // References to components are restored as the very instances in the newly loaded scene.
        assertSame(((ModelRenderer) components(1).get(0)).toJAVARuntime(), get(r, "other"));
        assertSame(script(1, 1), get(r, "runner"));
        // No script error may appear in this run.
        assertFalse(TestProject.logged("E: Script"));
    }
}

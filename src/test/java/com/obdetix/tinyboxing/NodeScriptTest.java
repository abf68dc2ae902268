/*
 * Tests node scripts on objects in small projects: what their steps do to materials, vertices and
 * renderers, and the error lines bad steps log. The string helpers build scripts as JSON. var
 * declares a typed variable, and step or call makes a get, set, new or call step that acts on the
 * variable named by on, stores its result under to and passes args by variable name. nodeScripts
 * wraps these into one start list whose first variable is r, a MeshRenderer. object puts one
 * ModelRenderer and the scripts on an object, and project writes plane.obj, two materials and a
 * world whose first object is the camera.
 */
package com.obdetix.tinyboxing;

import com.google.gson.JsonParser;
import com.obdetix.tinyboxing.Activities.Main.Core.MainCore;
import com.obdetix.tinyboxing.Core.Core;
import com.obdetix.tinyboxing.Engines.Engine.NodeScript.Executors.Variables.Variable;
import com.obdetix.tinyboxing.Engines.Engine.VOS.ComponentsV2.Mesh.ModelRenderer;
import com.obdetix.tinyboxing.Engines.Engine.VOS.ComponentsV2.Mesh.Primitives.Vertex;
import com.obdetix.tinyboxing.Engines.Engine.VOS.Material.Material;
import com.obdetix.tinyboxing.Engines.Engine.VOS.ObjectOriented.GameObject.GameObject;
import com.obdetix.tinyboxing.Engines.Graphics.VOS.OGL;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicReference;

import static com.obdetix.tinyboxing.RenderTest.PLANE;
import static com.obdetix.tinyboxing.TestProject.framesUntil;
import static com.obdetix.tinyboxing.TestProject.record;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class NodeScriptTest {

    /**
     * The index count of each draw.
     */
    static class Draws extends OGL {
        /**
         * The index count of each glDrawElements call, in call order. The tests treat 6 as the
         * plane's draw and 3 as the one-triangle mesh set by a script.
         */
        final List<Integer> counts = new ArrayList<>();

        @Override
        public void glDrawElements(int mode, int count, int type, int offset) {
            super.glDrawElements(mode, count, type, offset);
            counts.add(count);
        }
    }

    /**
     * A material file that names only its shader and has no entries.
     */
    private static final String RED = "{\"shaderName\":\"Standard/Specular\"}";
    /**
     * A Custom/Tiled material with a white Tint (intColor -1), an Albedo texture whose file name
     * is empty, and a Tiling of (1, 1).
     */
    private static final String TILED = "{\"shaderName\":\"Custom/Tiled\",\"shadeEntries\":["
            + "{\"codeName\":\"Tint\",\"tittle\":\"Tint\",\"type\":\"Color\",\"color\":{\"intColor\":-1}},"
            + "{\"codeName\":\"Albedo\",\"tittle\":\"Albedo\",\"type\":\"Texture\",\"textureFile\":\"\"},"
            + "{\"codeName\":\"Tiling\",\"tittle\":\"Tiling\",\"type\":\"Vector2\",\"vector2\":{\"x\":1,\"y\":1}}]}";
    /**
     * The camera object that project always places first, at index 0.
     */
    private static final String CAMERA = "{\"name\":\"camera\",\"components\":[{\"serializedName\":\"Camera\"}]}";

    /**
     * A one-triangle mesh, as script lists.
     */
    private static final String TRIANGLE = var("verts", "List", "\"list_value\":[" + v3(0, 0, 0) + "," + v3(1, 0, 0) + "," + v3(0, 1, 0) + "]")
            + "," + var("tris", "List", "\"list_value\":[" + v3(0, 1, 2) + "]")
            + "," + var("norms", "List", "\"list_value\":[" + v3(0, 0, -1) + "," + v3(0, 0, -1) + "," + v3(0, 0, -1) + "]")
            + "," + var("uvs", "List", "\"list_value\":[" + v2(0, 0) + "," + v2(1, 0) + "," + v2(0, 1) + "]");
    /**
     * Four calls on v, in the order vertices, triangles, normals, UVs, with their results stored
     * in a, b, c and d.
     */
    private static final String SET_TRIANGLE = call("setVertices()", "v", "a", "verts") + "," + call("setTriangles()", "v", "b", "tris")
            + "," + call("setNormals()", "v", "c", "norms") + "," + call("setUVs()", "v", "d", "uvs");

    /**
     * value is raw JSON fields added after a comma, or null for a variable that has no value.
     */
    private static String var(String name, String type, String value) {
        return "{\"name\":\"" + name + "\",\"type\":\"" + type + "\"" + (value != null ? "," + value : "") + "}";
    }

    private static String v3(float x, float y, float z) {
        return "{\"type\":\"Vector3\",\"vector3_value\":{\"x\":" + x + ",\"y\":" + y + ",\"z\":" + z + "}}";
    }

    private static String v2(float x, float y) {
        return "{\"type\":\"Vector2\",\"vector2_value\":{\"x\":" + x + ",\"y\":" + y + "}}";
    }

    /**
     * kind is the JSON key that names the step, and name is its target. on and to are left out
     * when null, and args become an array of variable names, empty when none are given. For
     * example, step("get", "material", "r", "m") gives
     * {"get":"material","on":"r","to":"m","args":[]}.
     */
    private static String step(String kind, String name, String on, String to, String... args) {
        return "{\"" + kind + "\":\"" + name + "\"" + (on != null ? ",\"on\":\"" + on + "\"" : "") + (to != null ? ",\"to\":\"" + to + "\"" : "")
                + ",\"args\":[" + (args.length > 0 ? "\"" + String.join("\",\"", args) + "\"" : "") + "]}";
    }

    private static String call(String method, String on, String to, String... args) {
        return step("call", method, on, to, args);
    }

    /**
     * One script named s whose variable list starts with r, a MeshRenderer with no value.
     * variables must not be empty, because a comma always follows r.
     */
    private static String nodeScripts(String variables, String start) {
        return "[{\"name\":\"s\",\"variables\":[" + var("r", "MeshRenderer", null) + "," + variables + "],\"start\":[" + start + "]}]";
    }

    /**
     * nodeScripts may be null, which gives the object no scripts. mesh may be empty, as for object
     * b in the renderer test, whose script supplies the vertex.
     */
    private static String object(String name, float z, String mesh, String material, String nodeScripts) {
        return "{\"name\":\"" + name + "\",\"transform\":{\"position\":{\"x\":0,\"y\":0,\"z\":" + z + "}},\"components\":[{\"serializedName\":"
                + "\"ModelRenderer\",\"meshFile\":\"" + mesh + "\",\"materialFile\":\"" + material + "\"}],\"children\":[]"
                + (nodeScripts != null ? ",\"nodeScripts\":" + nodeScripts : "") + "}";
    }

    /**
     * Every project holds the plane mesh and both materials. The objects passed in follow the
     * camera, so the first one is at index 1.
     */
    private static TestProject project(String... objects) throws Exception {
        return new TestProject().write("plane.obj", PLANE).write("red.mat", RED).write("tiled.mat", TILED)
                .write("world.json", "{\"gameObjects\":[" + CAMERA + "," + String.join(",", objects) + "]}");
    }

    /**
     * Index 0 is the camera, so the first object given to project is index 1.
     */
    private static GameObject object(int index) {
        return Core.worldController.loadedScene.gameObjects.get(index);
    }

    /**
     * The first component, which object() always makes the ModelRenderer.
     */
    private static ModelRenderer renderer(int index) {
        return (ModelRenderer) object(index).getObjectComponents().getComponentsList().get(0);
    }

    /**
     * The variable map of the object's first node script, where each step's result is stored under
     * its to name.
     */
    private static Map<String, Variable> values(int index) {
        return object(index).getObjectScripts().nodeScripts.get(0).values;
    }

    /**
     * Reads the material into m and reads the Tint into before while it is still white. It then
     * sets Tint to red (-65536), the Albedo file to red.png and Tiling to (2, 3), and reads the
     * last two back. The final three calls are bad: nothing names no variable, img is a File where
     * a Color is needed, and red is a Color where a String name is needed.
     */
    private static final String MATERIAL_SCRIPT = nodeScripts(var("tint", "String", "\"str_value\":\"Tint\"")
                    + "," + var("albedo", "String", "\"str_value\":\"Albedo\"") + "," + var("tiling", "String", "\"str_value\":\"Tiling\"")
                    + "," + var("red", "Color", "\"color_value\":{\"intColor\":-65536}") + "," + var("img", "File", "\"str_value\":\"red.png\"")
                    + "," + var("two", "Vector2", "\"vector2_value\":{\"x\":2,\"y\":3}"),
            step("get", "material", "r", "m") + "," + call("getColor()", "m", "before", "tint") + "," + call("setColor()", "m", "c", "tint", "red")
                    + "," + call("setTextureFile()", "m", "t", "albedo", "img") + "," + call("getTextureFile()", "m", "file", "albedo")
                    + "," + call("setVector2()", "m", "v", "tiling", "two") + "," + call("getVector2()", "m", "tile", "tiling")
                    + "," + call("setColor()", "m", "nullArg", "tint", "nothing") + "," + call("setColor()", "m", "wrongType", "tint", "img")
                    + "," + call("getVector2()", "m", "wrongGet", "red"));

    @Test
    public void aMaterialVariableReadsAndSetsItsEntriesAndTellsBadArguments() throws Exception {
        MainCore main = project(object("o", 5, "plane.obj", "tiled.mat", MATERIAL_SCRIPT)).run("world.json", 3);
        Material material = renderer(1).material;
        Map<String, Variable> values = values(1);

        // m holds the renderer's own material instance, not a copy.
        assertSame(material, values.get("m").material_value);
        // before was read ahead of setColor, so it still holds the white -1.
        assertEquals(-1, values.get("before").color_value.intColor);
        assertEquals(-65536, material.findColor("Tint").intColor);
        assertEquals("red.png", material.findTextureFile("Albedo"));
        assertEquals(Variable.Type.File, values.get("file").type);
        assertEquals("red.png", values.get("file").str_value);
        assertEquals(2, material.findVector2("Tiling").x, 0);
        assertEquals(3, values.get("tile").vector2_value.y, 0);
        // Each successful set call stores true in its result variable.
        assertTrue(values.get("c").booolean_value && values.get("t").booolean_value && values.get("v").booolean_value);
        // One more frame runs before the file of the loaded Albedo texture is checked.
        TestProject.frames(main, 1);
        assertEquals("red.png", material.findTexture("Albedo").file);

        // A null argument leaves null as the result, a wrongly typed argument stores false, and a
        // wrong get stores null. Each logs its own reason.
        assertNull(values.get("nullArg"));
        assertTrue(TestProject.logged("E: NS Error: setColor() was called with the 2 variable null"));
        assertFalse(values.get("wrongType").booolean_value);
        assertTrue(TestProject.logged("E: NS Error: setColor() needs a Color second variable"));
        assertNull(values.get("wrongGet"));
        assertTrue(TestProject.logged("E: NS Error: getVector2() needs a String first variable"));
    }

    @Test
    public void aVertexEditedAfterItsFirstUploadIsDrawnAsEdited() throws Exception {
        // The world is started without frames, so the surface and recorder are in place before
        // anything is drawn.
        MainCore main = project(object("o", 5, "plane.obj", "red.mat", null)).start("world.json");
        TestProject.surface(main, 640, 480);
        Draws draws = record(new Draws());
        // The plane's draw of 6 indices comes before the script replaces the mesh.
        framesUntil(main, () -> draws.counts.contains(6));

        // New scripts are put on the object while it runs, by deserialising them onto its scripts.
        // They take r's vertex, give it the triangle, call apply() and serialise it into json.
        object(1).getObjectScripts().deserialize(JsonParser.parseString("{\"nodeScripts\":" + nodeScripts(TRIANGLE,
                step("get", "vertex", "r", "v") + "," + SET_TRIANGLE + "," + call("apply()", "v", "e") + "," + call("toJson()", "v", "json"))
                + "}").getAsJsonObject());
        // Waits until the latest draw uses 3 indices, meaning the edited vertex has reached the
        // GPU.
        framesUntil(main, () -> !draws.counts.isEmpty() && draws.counts.get(draws.counts.size() - 1) == 3);
        draws.counts.clear();
        TestProject.frames(main, 2);

        // Both later frames draw the 3-index triangle, so the edit is not undone by a later upload
        // of the plane.
        assertEquals(List.of(3, 3), draws.counts);
        Vertex vertex = renderer(1).getVertex();
        // Element 3 is the x of the second vertex, (1, 0, 0), and the normals hold 3 vertices × 3
        // = 9 floats.
        assertEquals(1, vertex.getVERTICES().get(3), 0);
        assertEquals(9, vertex.getNORMALS().capacity());
        Map<String, Variable> values = values(1);
        for (String result : new String[]{"a", "b", "c", "d", "e"}) assertTrue(values.get(result).booolean_value);
        assertTrue(values.get("json").str_value.contains("\"TRIANGLE_COUNT\":1"));
    }

    @Test
    public void aModelRendererVariableReadsAndSetsItsPropertiesAndScriptsCreateObjects() throws Exception {
        // a's script reads enabled, modelFile and material, then sets a new model file, tiled.mat
        // and enabled false, and creates a Material and a ModelRenderer. b has an empty mesh, and
        // its script builds a Vertex and gives it to r.
        TestProject project = project(
                object("a", 5, "plane.obj", "red.mat", nodeScripts(var("quad", "File", "\"str_value\":\"@@ASSET@@Engine/Primitives/Models/fsq.obj\"")
                                + "," + var("tiled", "File", "\"str_value\":\"tiled.mat\"") + "," + var("off", "Boolean", "\"booolean_value\":false"),
                        step("get", "enabled", "r", "e") + "," + step("get", "modelFile", "r", "mf") + "," + step("get", "material", "r", "m")
                                + "," + step("set", "modelFile", "r", null, "quad") + "," + step("set", "material", "r", null, "tiled")
                                + "," + step("set", "enabled", "r", null, "off")
                                + "," + step("new", "Material()", null, "nm") + "," + step("new", "ModelRenderer()", null, "nr"))),
                object("b", 6, "", "red.mat", nodeScripts(TRIANGLE,
                        step("new", "Vertex()", null, "v") + "," + SET_TRIANGLE + "," + step("set", "vertex", "r", null, "v"))));
        MainCore main = project.start("world.json");
        TestProject.surface(main, 640, 480);
        Draws draws = record(new Draws());
        // The 3-index draw is b's triangle, which shows that b's script has run and its vertex is
        // drawn.
        framesUntil(main, () -> draws.counts.contains(3));

        ModelRenderer a = renderer(1);
        Map<String, Variable> values = values(1);
        assertTrue(values.get("e").booolean_value);
        assertEquals("plane.obj", values.get("mf").str_value);
        assertSame(Core.engine.graphicsEngine.materialManager.findMaterial("red.mat"), values.get("m").material_value);
        // Setting enabled to false disabled a. The new model path is waiting in scheduledMeshF,
        // while materialFile already names tiled.mat.
        assertFalse(a.enabled);
        assertEquals("@@ASSET@@Engine/Primitives/Models/fsq.obj", a.scheduledMeshF);
        assertEquals("tiled.mat", a.materialFile);
        assertNotNull(values.get("nm").material_value);
        assertEquals(Variable.Type.MeshRenderer, values.get("nr").type);
        assertNotNull(values.get("nr").modelRenderer);

        // The Vertex the script created is the very instance b's renderer holds.
        assertSame(values(2).get("v").vertex, renderer(2).getVertex());
    }

    @Test
    public void nodeScriptsAreSavedWithTheirObject() throws Exception {
        TestProject project = project(object("o", 5, "plane.obj", "tiled.mat", MATERIAL_SCRIPT));
        MainCore main = project.run("world.json", 1);
        // The world is saved under a new name, so the second run loads the saved copy and not
        // world.json.
        Core.worldController.saveWorld("saved.json", main);

        project.run("saved.json", 1);
        // After loading saved.json, the Tint is still red and the script's file variable still
        // holds red.png.
        assertEquals(-65536, renderer(1).material.findColor("Tint").intColor);
        assertEquals("red.png", values(1).get("file").str_value);
    }

    @Test
    public void aColourSetInStartOnAMaterialFileWithoutEntriesIsKeptAndSaved() throws Exception {
        // red.mat has no entries, so the script sets a Color entry that the file itself never
        // listed.
        TestProject project = project(object("o", 5, "plane.obj", "red.mat", nodeScripts(var("col", "String", "\"str_value\":\"Color\"")
                + "," + var("red", "Color", "\"color_value\":{\"intColor\":-65536}"),
                step("get", "material", "r", "m") + "," + call("setColor()", "m", "c", "col", "red"))));
        MainCore main = project.run("world.json", 3);
        Core.worldController.saveWorld(main);

        assertEquals(-65536, renderer(1).material.findColor("Color").intColor);
        // The saved red.mat text contains the new colour value -65536.
        assertTrue(new String(Files.readAllBytes(new File(project.dir, "red.mat").toPath())).contains("-65536"));
    }

    /**
     * A rebuild thread (Vertex.update) invalidates the vertex's buffers, and walks its index parts
     * as the baker does, while the script's setTriangles() gives it new ones, for a second.
     */
    @Test
    public void aVertexGivenTrianglesWhileItIsRebuiltIsNotBroken() throws Exception {
        // Nine position floats, six UV floats and nine normal floats: one triangle's worth for the
        // indices 0, 1, 2.
        Vertex vertex = new Vertex(new float[9], new float[6], new float[9], new int[]{0, 1, 2});
        AtomicReference<Object> fault = new AtomicReference<>();
        Thread rebuild = new Thread(() -> {
            try {
                while (fault.get() == null) {
                    vertex.invalidateBuffers();
                    // Seeing an empty parts list in the middle of an edit counts as a fault, as
                    // does any runtime exception thrown by the rebuild.
                    if (vertex.getIndices().getParts().isEmpty()) fault.set("the rebuild found no triangles");
                }
            } catch (RuntimeException e) {
                fault.set(e);
            }
        });
        rebuild.start();
        // The main thread keeps replacing the indices for one second (1_000_000_000 ns), or until
        // a fault appears.
        for (long end = System.nanoTime() + 1_000_000_000L; fault.get() == null && System.nanoTime() < end; ) {
            vertex.setIndices(new int[]{0, 1, 2});
        }
        // compareAndSet writes edited only if no fault was recorded. It also ends the rebuild
        // loop, which stops once fault is set.
        fault.compareAndSet(null, "edited");
        rebuild.join();
        // Anything other than edited holds the fault that was found, so a failure reports it.
        assertEquals("edited", fault.get());
    }

    @Test
    public void aStepThatNamesNoMethodOrPropertyOrGivesTheWrongCountIsTold() throws Exception {
        project(object("o", 5, "plane.obj", "tiled.mat", nodeScripts(var("tint", "String", "\"str_value\":\"Tint\""),
                step("get", "material", "r", "m") + "," + call("getColor()", "m", "few") + "," + call("fly()", "r", "x")
                        + "," + step("get", "colour", "r", "y") + "," + call("getColor()", "ghost", "z", "tint")
                        + "," + step("set", "enabled", "ghost", null, "tint")))).run("world.json", 1);

        Map<String, Variable> values = values(1);
        // few is stored with a null value, while y, from the unknown property, is never stored at
        // all.
        assertTrue(values.containsKey("few") && values.get("few") == null);
        assertTrue(TestProject.logged("E: NS Error: getColor() takes 1 variables, not 0"));
        assertTrue(TestProject.logged("E: NS Error: no method fly() on MeshRenderer"));
        assertTrue(TestProject.logged("E: NS Error: no property colour on the variable r (MeshRenderer)"));
        assertFalse(values.containsKey("y"));
        assertTrue(TestProject.logged("E: NS Error: Calling getColor() on a null material"));
        assertTrue(TestProject.logged("E: NS Error: no property enabled on the variable ghost (null)"));
    }
}

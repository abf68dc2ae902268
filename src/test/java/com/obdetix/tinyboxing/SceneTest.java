/*
 * Robolectric tests that write small project folders of world JSON and mesh files, run them
 * through the engine for a given number of frames and then inspect the scene left in
 * Core.worldController. A Probe component, registered under the name "Probe" before any test runs,
 * counts the start, update and disabled-update calls made on it, so each frame of the world walk
 * can be read off it. The object, scene and component helpers build object JSON and reach into
 * whatever scene the latest run loaded, so each check must come after the run it means. Further
 * tests save, export and reload worlds and settings, and check that the state survives the round
 * trip.
 */
package com.obdetix.tinyboxing;

import android.content.Context;

import com.google.gson.JsonParser;
import com.google.gson.annotations.Expose;
import com.obdetix.tinyboxing.Activities.Main.Core.MainCore;
import com.obdetix.tinyboxing.Core.Components.WorldController;
import com.obdetix.tinyboxing.Core.Core;
import com.obdetix.tinyboxing.Engines.Engine.Engine;
import com.obdetix.tinyboxing.Engines.Engine.VOS.ComponentsV2.Component;
import com.obdetix.tinyboxing.Engines.Engine.VOS.ComponentsV2.Mesh.ModelRenderer;
import com.obdetix.tinyboxing.Engines.Engine.VOS.ObjectOriented.GameObject.GameObject;
import com.obdetix.tinyboxing.Engines.Engine.VOS.ObjectOriented.Transform.Transform;
import com.obdetix.tinyboxing.Engines.Engine.VOS.Quaternion.EulerAngles;
import com.obdetix.tinyboxing.Engines.Engine.VOS.Vector.Vector3.Vector3;
import com.obdetix.tinyboxing.Engines.Engine.VOS.World.Instantiates.InstantiateDic;
import com.obdetix.tinyboxing.Engines.Engine.VOS.World.Scene;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.List;


import static com.obdetix.tinyboxing.TestProject.world;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

/**
 * The Robolectric runner supplies the Android environment, such as the Context passed to every
 * component callback, so the engine can run inside a JVM unit test.
 */
@RunWith(RobolectricTestRunner.class)
public class SceneTest {

    /**
     * Counts the calls the world walk makes on it.
     */
    public static class Probe extends Component {
        /**
         * Only tag is marked for Gson exposure; tests set it from world JSON and read it back
         * after a save and an export.
         */
        @Expose
        public String tag;
        /**
         * The counters start at zero for each instance, and every world load builds fresh
         * instances, so the counts cover only the frames of the latest run.
         */
        public int starts, updates, disabledUpdates;

        public Probe() {
            // The same string is the key registerProbe puts in componentClasses and the
            // serializedName used in every world below.
            super("Probe");
        }

        @Override
        public void start(GameObject gameObject, Engine engine, Context context, boolean playing) {
            starts++;
        }

        @Override
        public void update(GameObject gameObject, Engine engine, Context context, boolean playing) {
            updates++;
        }

        @Override
        public void disabledUpdate(GameObject gameObject, Engine engine, Context context, boolean playing) {
            disabledUpdates++;
        }

        @Override
        public Type getType() {
            return null;
        }
    }

    @BeforeClass
    public static void registerProbe() {
        // This runs once before the class's tests and puts the class in a static map, so the
        // registration holds for every test. Without it, world loading would find no class for
        // "Probe".
        WorldController.componentClasses.put("Probe", Probe.class);
    }

    /**
     * An OBJ mesh holding one triangle: three vertices, one texture coordinate, one normal and one
     * face that uses them.
     */
    private static final String CUBE = "v 0 0 0\nv 1 0 0\nv 0 1 0\nvt 0 0\nvn 0 0 1\nf 1/1/1 2/1/1 3/1/1\n";

    /**
     * The components and children arguments are raw JSON fragments placed inside arrays, so an
     * empty string gives an empty array. A null transform drops the key, for example object("Off",
     * null, "", "") gives {"name":"Off","components":[],"children":[]}.
     */
    private static String object(String name, String transform, String components, String children) {
        return "{\"name\":\"" + name + "\"" + (transform != null ? ",\"transform\":" + transform : "")
                + ",\"components\":[" + components + "],\"children\":[" + children + "]}";
    }

    /**
     * The scene is read at call time, so after a second run in the same test this returns the
     * newly loaded scene.
     */
    private static Scene scene() {
        return Core.worldController.loadedScene;
    }

    /**
     * The cast to T is unchecked and erased, so a wrong type fails with ClassCastException where
     * the caller assigns the result, not here.
     */
    private static <T> T component(GameObject o, int index) {
        @SuppressWarnings("unchecked")
        T c = (T) o.getObjectComponents().getComponentsList().get(index);
        return c;
    }

    @Test
    public void aWorldLoadsAndEachComponentStartsOnceThenUpdates() throws Exception {
        // B becomes A's child and holds two Probes, and the second is disabled.
        String child = object("B", "{\"position\":{\"x\":0,\"y\":5,\"z\":0}}",
                "{\"serializedName\":\"Probe\"},{\"serializedName\":\"Probe\",\"enabled\":false}", "");
        // The replace call inserts "enabled":false just after the name, which disables the whole
        // Off object.
        String off = object("Off", null, "{\"serializedName\":\"Probe\"}", "");
        TestProject project = new TestProject().write("cube.obj", CUBE).write("world.json", world(
                object("A", "{\"position\":{\"x\":1,\"y\":2,\"z\":3}}",
                        "{\"serializedName\":\"ModelRenderer\",\"meshFile\":\"cube.obj\"}", child),
                off.replace("\"name\":\"Off\"", "\"name\":\"Off\",\"enabled\":false")));
        // Three frames are run. The Probe counts below add up to that: one start and two updates
        // on an enabled component, and three disabled updates otherwise.
        project.run("world.json", 3);

        // Only A and Off are top-level; B lives in A's children list.
        assertEquals(2, scene().gameObjects.size());
        GameObject a = scene().gameObjects.get(0);
        GameObject b = a.getChildren().get(0);
        assertEquals("B", b.name);
        assertEquals(3, a.transform.position.z, 0);
        assertEquals(5, b.transform.position.y, 0);
        // ObjCount also counts the nested B, so the total is 2 top-level objects plus 1 child,
        // which makes 3.
        assertEquals(3, scene().ObjCount);

        Probe on = component(b, 0), disabled = component(b, 1);
        assertEquals(1, on.starts);
        // start takes the first frame instead of update, so 3 frames give 1 start and 2 updates.
        assertEquals(2, on.updates);
        assertEquals(0, disabled.starts + disabled.updates);
        assertEquals(3, disabled.disabledUpdates);
        // An enabled component inside a disabled object is treated like a disabled one and gets a
        // disabled update on each of the 3 frames.
        Probe inOffObject = component(scene().gameObjects.get(1), 0);
        assertEquals(3, inOffObject.disabledUpdates);

        ModelRenderer renderer = component(a, 0);
        assertEquals("cube.obj", renderer.meshFile);
        assertEquals(1, renderer.version);
        assertSame(a, renderer.gameObject);
    }

    @Test
    public void aBrokenWorldOrAnUnknownComponentIsToldAndTheRestLoads() throws Exception {
        // There are three components: an unregistered Teapot, a Probe whose tag is an array
        // instead of a string, and a valid Probe. Only the third should survive.
        TestProject project = new TestProject().write("world.json", world(object("A", null,
                "{\"serializedName\":\"Teapot\"},{\"serializedName\":\"Probe\",\"tag\":[1]},{\"serializedName\":\"Probe\",\"tag\":\"t\"}", "")));
        project.run("world.json", 1);
        assertTrue(TestProject.logged("Unknown component in the world: Teapot"));
        assertTrue(TestProject.logged("The component Probe could not be read"));
        List<Component> components = scene().gameObjects.get(0).getObjectComponents().getComponentsList();
        assertEquals(1, components.size());
        assertEquals("t", ((Probe) components.get(0)).tag);
        assertEquals(1, ((Probe) components.get(0)).starts);

        // The JSON is cut off, so it cannot parse. The scene then loads empty, yet the engine
        // still counts both frames.
        project.write("broken.json", "{\"gameObjects\":[{\"name\":").run("broken.json", 2);
        assertTrue(TestProject.logged("The world file broken.json could not be read"));
        assertEquals(0, scene().gameObjects.size());
        assertEquals(2, Core.engine.frameCount);
    }

    @Test
    public void theWorldSavesInAFormThatLoadsAgainAndAnObjectWritesAsGo() throws Exception {
        TestProject project = new TestProject().write("cube.obj", CUBE).write("world.json", world(
                object("A", "{\"rotation\":{\"w\":0,\"x\":1,\"y\":0,\"z\":0}}",
                        "{\"serializedName\":\"ModelRenderer\",\"meshFile\":\"cube.obj\",\"wireFrame\":true}",
                        object("B", null, "{\"serializedName\":\"Probe\",\"tag\":\"kept\",\"enabled\":false}", ""))));
        MainCore main = project.run("world.json", 2);
        // These changes are made after loading and before saving, so the reload proves the live
        // state is what gets written, not the original file.
        scene().getLigthSettings().fogEnd = 42;
        scene().gameObjects.get(0).transform.position.x = 7;
        Core.worldController.saveWorld("saved.json", main);

        GameObject b = scene().gameObjects.get(0).getChildren().get(0);
        // B is exported alone as a .go file and loaded back as a separate object; its GUID and its
        // exposed tag must survive.
        Core.classExporter.exportJson("B.go", b.serialize(main).toString(), main);
        GameObject go = Core.worldController.loadGameObject(JsonParser.parseString(
                new String(Files.readAllBytes(new File(project.dir, "B.go").toPath()), StandardCharsets.UTF_8)).getAsJsonObject(), main);
        assertEquals("B", go.name);
        assertEquals(b.getGuid().GUID, go.getGuid().GUID);
        assertEquals("kept", ((Probe) component(go, 0)).tag);

        project.run("saved.json", 1);
        assertEquals(42, scene().getLigthSettings().getFogEnd(), 0);
        GameObject a = scene().gameObjects.get(0);
        assertEquals(7, a.transform.position.x, 0);
        assertEquals(1, a.transform.rotation.x, 0);
        ModelRenderer renderer = component(a, 0);
        assertEquals("cube.obj", renderer.meshFile);
        assertTrue(renderer.wireFrame);
        Probe probe = component(a.getChildren().get(0), 0);
        assertEquals("kept", probe.tag);
        assertFalse(probe.enabled);
        // The reload runs one frame, so the disabled Probe gets exactly one disabled update.
        assertEquals(1, probe.disabledUpdates);
    }

    @Test
    public void theProjectSettingsAreReadWithItAndSavedWithTheWorld() throws Exception {
        // An empty world object still loads. The settings file sets only automaticCompiler, so
        // every other setting keeps its default.
        TestProject project = new TestProject().write("world.json", "{}")
                .write("GameSettings.json", "{\"javaSettings\":{\"automaticCompiler\":false}}");
        MainCore main = project.run("world.json", 1);
        assertFalse(Core.settingsController.gameSettings.getJavaSettings().automaticCompiler);
        // A cloud token that the settings file does not give reads as an empty string.
        assertEquals("", Core.settingsController.gameSettings.getCloudSettings().token);

        Core.settingsController.gameSettings.getCloudSettings().token = "abc";
        // saveWorld without a file name writes back to world.json and also stores the settings,
        // which the rerun then reads back.
        Core.worldController.saveWorld(main);
        project.run("world.json", 1);
        assertEquals("abc", Core.settingsController.gameSettings.getCloudSettings().token);
        assertFalse(Core.settingsController.gameSettings.getJavaSettings().automaticCompiler);
    }

    @Test
    public void queuedObjectsJoinTheWorldAtTheNextFrame() throws Exception {
        TestProject project = new TestProject().write("world.json", world(object("A", null, "", "")));
        MainCore main = project.run("world.json", 1);
        GameObject a = scene().gameObjects.get(0);
        GameObject root = new GameObject("Root"), child = new GameObject("Child");
        Probe probe = new Probe();
        child.getObjectComponents().getComponentsList().add(probe);
        // A null parent queues Root at top level; Child is queued under A.
        scene().toInstantiate.add(new InstantiateDic(root, null));
        scene().toInstantiate.add(new InstantiateDic(child, a));

        // The queue is drained during the next frame, and Child's Probe is started in that same
        // frame.
        TestProject.frames(main, 1);
        assertSame(root, scene().gameObjects.get(1));
        assertSame(child, a.getChildren().get(0));
        assertEquals(1, probe.starts);
        // The count is A, Root and the nested Child, which makes 3.
        assertEquals(3, scene().ObjCount);
        assertTrue(scene().toInstantiate.isEmpty());
    }

    @Test
    public void aChildsGlobalTransformFollowsItsParent() throws Exception {
        float h = (float) Math.sqrt(0.5);
        // h is sqrt(0.5), about 0.7071, so w=h, y=h is a 90-degree turn about +Y. The parent also
        // sits at (1,2,3) with a scale of 2.
        TestProject project = new TestProject().write("world.json", world(object("P",
                "{\"position\":{\"x\":1,\"y\":2,\"z\":3},\"rotation\":{\"w\":" + h + ",\"x\":0,\"y\":" + h + ",\"z\":0},\"scale\":{\"x\":2,\"y\":2,\"z\":2}}",
                "", object("C", "{\"position\":{\"x\":1,\"y\":0,\"z\":0}}", "", ""))));
        project.run("world.json", 1);
        // The child's local (1,0,0) is scaled by 2 to (2,0,0), turned to (0,0,-2) and moved by the
        // parent's (1,2,3), which gives a global position of (1,2,1).
        Transform c = scene().gameObjects.get(0).getChildren().get(0).transform;

        // 90 degrees about +Y turns +X into -Z and +Z into +X.
        assertVector(1, 2, 1, c.getGlobalPosition());
        assertVector(2, 2, 2, c.getGlobalScale());
        // Forward is local +Z turned to +X, and right is +X turned to -Z.
        assertVector(1, 0, 0, c.forward());
        assertVector(0, 0, -1, c.right());
        // The global matrix is a column-major 4x4, so elements 12 and 14 hold the x and z of the
        // global position, 1 and 1.
        float[] m = c.getMatrixPack().getGlobalMatrix();
        assertEquals(1, m[12], 1e-4);
        assertEquals(1, m[14], 1e-4);
    }

    @Test
    public void scriptsListTheWorldsComponentsByType() throws Exception {
        // ModelRenderers sit on A, on its child B and on the disabled Off, and A also holds a
        // Probe that the type filter must skip.
        TestProject project = new TestProject().write("world.json", world(
                object("A", null, "{\"serializedName\":\"ModelRenderer\"},{\"serializedName\":\"Probe\"}",
                        object("B", null, "{\"serializedName\":\"ModelRenderer\"}", "")),
                object("Off", null, "{\"serializedName\":\"ModelRenderer\"}", "").replace("\"name\":\"Off\"", "\"name\":\"Off\",\"enabled\":false")));
        project.run("world.json", 1);

        List<?> list = JAVARuntime.WorldController.listAllComponents("ModelRenderer");
        // The list is ordered A, then B, then Off, which puts a child before the next top-level
        // object, so index 1 is B's renderer.
        assertEquals(3, list.size());
        JAVARuntime.ModelRenderer inChild = (JAVARuntime.ModelRenderer) list.get(1);
        assertSame(component(scene().gameObjects.get(0).getChildren().get(0), 0), inChild.modelRenderer);
        assertTrue(inChild.isHierarchyActive());
        // Off's renderer is listed even though its object is disabled, but it reports that its
        // hierarchy is not active.
        assertFalse(((JAVARuntime.Component) list.get(2)).isHierarchyActive());
    }

    @Test
    public void eulerAnglesOfAnObjectsRotationAreInDegrees() throws Exception {
        float h = (float) Math.sqrt(0.5);
        TestProject project = new TestProject().write("world.json", world(
                object("Z", "{\"rotation\":{\"w\":" + h + ",\"x\":0,\"y\":0,\"z\":" + h + "}}", "", ""),
                object("Y", "{\"rotation\":{\"w\":" + Math.cos(Math.toRadians(-15)) + ",\"x\":0,\"y\":" + Math.sin(Math.toRadians(-15)) + ",\"z\":0}}", "", "")));
        project.run("world.json", 1);

        EulerAngles euler = new EulerAngles();
        euler.generateEuler(scene().gameObjects.get(0).transform.rotation);
        assertVector(0, 0, 90, euler.vector);
        // Pitch is kept in [0, 360): -30 degrees reads 330.
        euler.generateEuler(scene().gameObjects.get(1).transform.rotation);
        assertVector(0, 330, 0, euler.vector);
    }

    /**
     * The failure message carries the actual vector, and each axis is allowed an error of 1e-3.
     */
    private static void assertVector(float x, float y, float z, Vector3 v) {
        assertNotNull(v);
        String s = v.x + "," + v.y + "," + v.z;
        assertEquals(s, x, v.x, 1e-3);
        assertEquals(s, y, v.y, 1e-3);
        assertEquals(s, z, v.z, 1e-3);
    }
}

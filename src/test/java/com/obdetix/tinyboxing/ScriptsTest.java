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
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import scripts.Scripts;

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

    private static String script(String className, String variables) {
        return "{\"serializedName\":\"JavaComponent\",\"className\":\"" + className + "\""
                + (variables != null ? ",\"variables\":" + variables : "") + "}";
    }

    private static String object(String components) {
        return "{\"name\":\"O\",\"components\":[" + components + "]}";
    }

    private static List<Component> components(int object) {
        return Core.worldController.loadedScene.gameObjects.get(object).getObjectComponents().getComponentsList();
    }

    private static Scripts.Inner inner(int value, String label) {
        Scripts.Inner inner = new Scripts.Inner();
        inner.value = value;
        inner.label = label;
        return inner;
    }

    @Test
    public void aScriptIsFoundStartedOnceAndUpdatedEachFrame() throws Exception {
        String object = object("{\"serializedName\":\"ModelRenderer\"}," + script("scripts.Scripts$Runner", null));
        new TestProject().write("world.json", world(object.replace("{\"name\":\"O\",", "{\"name\":\"O\",\"physics\":{\"type\":\"Rigidbody\"},")))
                .run("world.json", 4);

        JavaComponent host = (JavaComponent) components(0).get(1);
        Scripts.Runner runner = (Scripts.Runner) host.script;
        assertSame(host, runner.javaComponent);
        assertEquals(1, runner.starts);
        assertEquals(3, runner.updates);
        assertTrue(runner.time > 0);
        assertSame(((ModelRenderer) components(0).get(0)).toJAVARuntime(), runner.renderer);
        assertSame(Core.worldController.loadedScene.gameObjects.get(0).getObjectPhysics().physicsController, runner.body.component);
        assertTrue(TestProject.logged("I: Runner on 640x480"));
        assertEquals("scripts.Scripts$Runner", host.getTittle());
    }

    @Test
    public void aClassThatIsNoScriptIsToldTheWorldGoesOnAndTheSavedFieldsStay() throws Exception {
        String saved = "[{\"name\":\"speed\",\"type\":\"Float\",\"float_value\":3.0}]";
        TestProject project = new TestProject().write("world.json", world(
                object(script("scripts.Nope", saved)),
                object(script("scripts.Scripts$Inner", null) + "," + script("JAVARuntime.Component", null)),
                object(script("scripts.Scripts$Runner", null))));
        project.run("world.json", 3);

        assertTrue(TestProject.logged("E: Script class not found: scripts.Nope"));
        assertTrue(TestProject.logged("E: Script class not found: scripts.Scripts$Inner"));
        assertTrue(TestProject.logged("E: Script class not found: JAVARuntime.Component"));
        assertNull(((JavaComponent) components(0).get(0)).script);
        assertEquals(2, ((Scripts.Runner) ((JavaComponent) components(2).get(0)).script).updates);

        Core.worldController.saveWorld(project.main);
        String json = new String(Files.readAllBytes(new File(project.dir, "world.json").toPath()), StandardCharsets.UTF_8);
        assertTrue(json, json.contains("\"className\":\"scripts.Nope\",\"variables\":[{\"name\":\"speed\",\"type\":\"Float\",\"float_value\":3.0"));
    }

    @Test
    public void publicFieldsAreSavedWithTheWorldAndSetAgainOnLoad() throws Exception {
        TestProject project = new TestProject().write("world.json", world(object(script("scripts.Scripts$Holder", null))));
        project.run("world.json", 1);
        Scripts.Holder h = (Scripts.Holder) ((JavaComponent) components(0).get(0)).script;
        h.speed = 2.5f;
        h.count = 7;
        h.on = true;
        h.title = "saved";
        h.floats = new float[]{1.5f, 2};
        h.flags = new boolean[]{true, false, true};
        h.names = new String[]{"a", "b"};
        h.mixed = new ArrayList<>(Arrays.asList(1.5f, 3, "s", true, null, inner(5, "in list")));
        h.words = Arrays.asList("x", "y");
        h.inner.value = 4;
        h.inner.label = "nested";
        h.inners = new Scripts.Inner[]{inner(1, "a"), inner(2, "b")};
        h.innerList = new ArrayList<>(Arrays.asList(inner(3, "c")));
        h.position = new JAVARuntime.Vector3(1, 2, 3);
        h.size = new JAVARuntime.Vector2(4, 5);
        h.texture = Core.engine.graphicsEngine.textureManager.loadTexture("img.png").toJAVARuntime();
        Core.worldController.saveWorld(project.main);

        project.run("world.json", 1);
        Scripts.Holder r = (Scripts.Holder) ((JavaComponent) components(0).get(0)).script;
        assertNotSame(h, r);
        assertEquals(2.5f, r.speed, 0);
        assertEquals(7, r.count);
        assertTrue(r.on);
        assertEquals("saved", r.title);
        assertEquals("", r.note);
        assertArrayEquals(new float[]{1.5f, 2}, r.floats, 0);
        assertTrue(Arrays.equals(new boolean[]{true, false, true}, r.flags));
        assertArrayEquals(new String[]{"a", "b"}, r.names);
        assertNull(r.none);
        assertEquals(Arrays.asList(1.5f, 3, "s", true, null), r.mixed.subList(0, 5));
        assertEquals("in list", ((Scripts.Inner) r.mixed.get(5)).label);
        assertEquals(Arrays.asList("x", "y"), r.words);
        assertEquals(4, r.inner.value);
        assertEquals("nested", r.inner.label);
        assertEquals(2, r.inners[1].value);
        assertEquals("c", r.innerList.get(0).label);
        assertEquals(3, r.position.vector3.z, 0);
        assertEquals(5, r.size.vector2.y, 0);
        assertEquals("img.png", r.texture.texture.file);
        assertFalse(TestProject.logged("E: Script"));
    }
}

/*
 * Robolectric tests of ray casts made from scripts against box models. run() builds a world with a
 * far box at z 10, a near box at z 5, a renderer with no model at z 7 and a script object at z 0.
 * It waits for both box models and returns the script instance, which each test reads for the hits
 * it stored. The static main lets a test run more frames afterwards.
 */
package com.obdetix.tinyboxing;

import com.obdetix.tinyboxing.Activities.Main.Core.MainCore;
import com.obdetix.tinyboxing.Engines.Engine.VOS.ComponentsV2.JavaComponent.JavaComponent;
import com.obdetix.tinyboxing.Engines.Engine.VOS.ComponentsV2.Mesh.ModelRenderer;
import com.obdetix.tinyboxing.Engines.Engine.VOS.Laser.VOS.LaserHit;
import com.obdetix.tinyboxing.Engines.Engine.VOS.Vector.Vector3.Vector3;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import scripts.Lasers;

import static com.obdetix.tinyboxing.TestProject.component;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;

@RunWith(RobolectricTestRunner.class)
public class LaserTest {

    /**
     * A 2x2x2 box whose -z face comes first and +y face last.
     */
    private static final String BOX = "v -1 -1 -1\nv 1 -1 -1\nv 1 1 -1\nv -1 1 -1\nv -1 -1 1\nv 1 -1 1\nv 1 1 1\nv -1 1 1\nvt 0 0\n"
            + "vn 0 0 -1\nvn 0 0 1\nvn -1 0 0\nvn 1 0 0\nvn 0 -1 0\nvn 0 1 0\n"
            + "f 1/1/1 4/1/1 3/1/1\nf 1/1/1 3/1/1 2/1/1\nf 5/1/2 6/1/2 7/1/2\nf 5/1/2 7/1/2 8/1/2\n"
            + "f 1/1/3 5/1/3 8/1/3\nf 1/1/3 8/1/3 4/1/3\nf 2/1/4 3/1/4 7/1/4\nf 2/1/4 7/1/4 6/1/4\n"
            + "f 1/1/5 2/1/5 6/1/5\nf 1/1/5 6/1/5 5/1/5\nf 4/1/6 8/1/6 7/1/6\nf 4/1/6 7/1/6 3/1/6\n";

    /**
     * An object placed on the z axis with one component.
     */
    private static String object(String name, float z, String component) {
        return "{\"name\":\"" + name + "\",\"transform\":{\"position\":{\"x\":0,\"y\":0,\"z\":" + z + "}},"
                + "\"components\":[" + component + "]}";
    }

    private static final String BOX_RENDERER = "{\"serializedName\":\"ModelRenderer\",\"meshFile\":\"box.obj\"}";

    /**
     * Two boxes on the z axis, the far one first, a renderer without a model, and the script;
     * frames run until both boxes have their model, then one more.
     */
    private static MainCore main;

    private static Object run(String script) throws Exception {
        main = new TestProject().write("box.obj", BOX).write("world.json", "{\"gameObjects\":["
                + object("far", 10, BOX_RENDERER) + "," + object("near", 5, BOX_RENDERER) + ","
                + object("empty", 7, "{\"serializedName\":\"ModelRenderer\"}") + ","
                + object("script", 0, "{\"serializedName\":\"JavaComponent\",\"className\":\"" + script + "\"}") + "]}")
                .run("world.json", 1);
        // At most 500 frames, 2 ms apart, wait for both box renderers' models; if they never
        // arrive, the loop just stops.
        for (int i = 0; i < 500 && !(renderer(0).hasModel() && renderer(1).hasModel()); i++) {
            TestProject.frames(main, 1);
            Thread.sleep(2);
        }
        TestProject.frames(main, 1);
        // The script object is at index 3, so its JavaComponent is read there.
        return ((JavaComponent) component(3)).script;
    }

    private static ModelRenderer renderer(int object) {
        return (ModelRenderer) component(object);
    }

    private static void assertVector(float x, float y, float z, Vector3 v) {
        assertEquals(x, v.x, 1e-4f);
        assertEquals(y, v.y, 1e-4f);
        assertEquals(z, v.z, 1e-4f);
    }

    @Test
    public void aScriptsRayHitsTheNearestActiveBoxOnItsFacingTriangleAndNotBeyondItsDistanceOrBeside() throws Exception {
        // The nested class is given by its binary name, with $.
        Lasers.Caster caster = (Lasers.Caster) run("scripts.Lasers$Caster");

        LaserHit hit = caster.hit;
        assertSame(renderer(1), hit.modelRenderer);
        assertSame(renderer(1).gameObject, hit.gameObject);
        // The near box at z 5 spans z 4 to 6, so the ray meets its -z face at z 4, whose normal is
        // (0, 0, -1). The empty renderer at z 7 has no model and is passed over.
        assertEquals(3.5f, hit.distance, 1e-4f);
        assertVector(0.3f, -0.2f, 4, hit.point);
        assertVector(0, 0, 2, hit.direction);
        assertVector(0, 0, -1, hit.normal);
        assertNull(caster.cut);
        assertNull(caster.miss);

        // With the near object disabled, the ray hits the far box's face at z 9, which is 5
        // further: 3.5 + 5 = 8.5.
        renderer(1).gameObject.enabled = false;
        TestProject.frames(main, 1);
        assertSame(renderer(0), caster.hit.modelRenderer);
        assertEquals(8.5f, caster.hit.distance, 1e-4f);
    }

    @Test
    public void theScriptRayWrappersBuildReadAndChangeTheEngineRay() throws Exception {
        Lasers.Builder builder = (Lasers.Builder) run("scripts.Lasers$Builder");

        assertNull(builder.before);
        assertEquals(3, builder.originX, 0);
        assertEquals(20, builder.distance, 0);
        // The engine ray ends with origin (0.3, -0.2, 0) and distance 5, which still reaches the
        // near face at z 4 but not the far one at z 9.
        assertVector(0.3f, -0.2f, 0, builder.ray.ray.rayDirection.orig);
        assertEquals(5, builder.ray.ray.distance, 0);
        assertSame(renderer(1), builder.after.modelRenderer);
        assertEquals(4, builder.after.point.z, 1e-4f);
    }
}

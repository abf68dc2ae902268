/*
 * Runs the COLLADA import end to end under Robolectric: each test writes a small project through
 * TestProject, starts MainCore with a world and a .dae to import, and renders frames until a
 * condition holds. The documents are built inline from HEAD, source and matrix, so every expected
 * number can be traced by hand from the XML. After import the tests read the files written into
 * the .meta folder beside the .dae (.vertex, .mat, .go and the animation) with read, and compare
 * them value by value. Failing files are checked through console lines and an empty scene.
 */
package com.obdetix.tinyboxing;

import android.graphics.Color;
import android.opengl.Matrix;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.obdetix.tinyboxing.Activities.Main.Core.MainCore;
import com.obdetix.tinyboxing.Core.Core;
import com.obdetix.tinyboxing.Engines.Engine.VOS.Animation.Animation;
import com.obdetix.tinyboxing.Engines.Engine.VOS.Animation.FrameEntry;
import com.obdetix.tinyboxing.Engines.Engine.VOS.ComponentsV2.AnimationPlayer.AnimationPlayer;
import com.obdetix.tinyboxing.Engines.Engine.VOS.ComponentsV2.Component;
import com.obdetix.tinyboxing.Engines.Engine.VOS.ComponentsV2.Mesh.ModelRenderer;
import com.obdetix.tinyboxing.Engines.Engine.VOS.ComponentsV2.Mesh.Primitives.Vertex;
import com.obdetix.tinyboxing.Engines.Engine.VOS.ComponentsV2.Mesh.SkinnedModelRenderer;
import com.obdetix.tinyboxing.Engines.Engine.VOS.ComponentsV2.SkeletonBone.SkinJoint;
import com.obdetix.tinyboxing.Engines.Engine.VOS.ComponentsV2.SkeletonBone.Utils.JointMatrix;
import com.obdetix.tinyboxing.Engines.Engine.VOS.Material.Material;
import com.obdetix.tinyboxing.Engines.Engine.VOS.ObjectOriented.GameObject.GameObject;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.List;

import static com.obdetix.tinyboxing.TestProject.find;
import static com.obdetix.tinyboxing.TestProject.framesUntil;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/**
 * Native graphics mode makes Robolectric run Android's real graphics code, so PNG images can be
 * written and decoded.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class DaeTest {

    /**
     * XML prologue and the opening COLLADA 1.4.1 root tag; each document appends its libraries and
     * closes the root itself.
     */
    private static final String HEAD = "<?xml version=\"1.0\" encoding=\"utf-8\"?>\n"
            + "<COLLADA xmlns=\"http://www.collada.org/2005/11/COLLADASchema\" version=\"1.4.1\">\n";

    /**
     * A source whose float_array gets the id id + "-a", with an accessor pointing to it and stride
     * values per element: 3 for xyz, 2 for uv, 16 for a matrix, 1 for times or weights.
     */
    private static String source(String id, int stride, String values) {
        return "<source id=\"" + id + "\"><float_array id=\"" + id + "-a\">" + values + "</float_array>"
                + "<technique_common><accessor source=\"#" + id + "-a\" stride=\"" + stride + "\"/></technique_common></source>\n";
    }

    /**
     * Sixteen values of a 4x4 matrix written by rows, as COLLADA orders them: identity with y at
     * row 2, column 4, so a translation by y along Y; the trailing space lets calls be joined, as
     * in matrix(0) + matrix(-1).
     */
    private static String matrix(float y) {
        return "1 0 0 0 0 1 0 " + y + " 0 0 1 0 0 0 0 1 ";
    }

    /**
     * A textured quad as one four-sided polygon, with its own index for each input.
     */
    private static final String QUAD = HEAD
            + "<library_images><image id=\"d\"><init_from>wood_diffuse.png</init_from></image>\n"
            + "<image id=\"n\"><init_from>file:///C:/art/wood_Normal.png</init_from></image></library_images>\n"
            + "<library_geometries><geometry id=\"quad-mesh\" name=\"quad\"><mesh>\n"
            + source("pos", 3, "0 0 0 1 0 0 1 1 0 0 1 0")
            + source("nrm", 3, "0 0 1")
            + source("uv", 2, "0 0 1 0 1 1 0 1")
            + "<vertices id=\"vtx\"><input semantic=\"POSITION\" source=\"#pos\"/></vertices>\n"
            + "<polylist count=\"1\"><input semantic=\"VERTEX\" source=\"#vtx\" offset=\"0\"/>"
            + "<input semantic=\"NORMAL\" source=\"#nrm\" offset=\"1\"/><input semantic=\"TEXCOORD\" source=\"#uv\" offset=\"2\" set=\"0\"/>"
            + "<vcount>4</vcount><p>0 0 0 1 0 1 2 0 2 3 0 3</p></polylist>\n"
            + "</mesh></geometry></library_geometries></COLLADA>";

    /**
     * A triangle skinned to two joints (root, and tip one up), placed half up by its bind shape
     * matrix, the tip moved up by the second of two keys a second apart.
     */
    private static final String SKINNED = HEAD
            + "<library_geometries><geometry id=\"body-mesh\" name=\"body\"><mesh>\n"
            + source("pos", 3, "0 0 0 1 0 0 0 2 0")
            + "<vertices id=\"vtx\"><input semantic=\"POSITION\" source=\"#pos\"/></vertices>\n"
            + "<triangles count=\"1\"><input semantic=\"VERTEX\" source=\"#vtx\" offset=\"0\"/><p>0 1 2</p></triangles>\n"
            + "</mesh></geometry></library_geometries>\n"
            + "<library_controllers><controller id=\"skin\"><skin source=\"#body-mesh\">\n"
            + "<bind_shape_matrix>" + matrix(0.5f) + "</bind_shape_matrix>\n"
            + "<source id=\"joints\"><Name_array id=\"joints-a\">root tip</Name_array></source>\n"
            + source("binds", 16, matrix(0) + matrix(-1))
            + source("weights", 1, "1 0.5 0.6 0.2")
            + "<joints><input semantic=\"JOINT\" source=\"#joints\"/><input semantic=\"INV_BIND_MATRIX\" source=\"#binds\"/></joints>\n"
            + "<vertex_weights count=\"3\"><input semantic=\"JOINT\" source=\"#joints\" offset=\"0\"/>"
            + "<input semantic=\"WEIGHT\" source=\"#weights\" offset=\"1\"/>"
            + "<vcount>1 2 2</vcount><v>0 0 0 1 1 1 0 3 1 2</v></vertex_weights>\n"
            + "</skin></controller></library_controllers>\n"
            + "<library_animations><animation id=\"tip-anim\">\n"
            + source("times", 1, "0 1")
            + source("poses", 16, matrix(1) + matrix(2))
            + "<sampler id=\"tip-sampler\"><input semantic=\"INPUT\" source=\"#times\"/><input semantic=\"OUTPUT\" source=\"#poses\"/></sampler>\n"
            + "<channel source=\"#tip-sampler\" target=\"Armature_tip/transform\"/></animation></library_animations>\n"
            + "<library_visual_scenes><visual_scene id=\"scene\"><node id=\"Armature\" name=\"Armature\">\n"
            + "<node id=\"Armature_root\" name=\"root\" sid=\"root\" type=\"JOINT\"><matrix sid=\"transform\">" + matrix(0) + "</matrix>\n"
            + "<node id=\"Armature_tip\" name=\"tip\" sid=\"tip\" type=\"JOINT\"><matrix sid=\"transform\">" + matrix(1) + "</matrix></node>\n"
            + "</node></node>\n"
            + "<node id=\"Body\" name=\"Body\"><instance_controller url=\"#skin\"><skeleton>#Armature_root</skeleton></instance_controller></node>\n"
            + "</visual_scene></library_visual_scenes></COLLADA>";

    /**
     * Decodes a saved file as UTF-8 text with the Gson instance from Core.classExporter, so the
     * checks see what the engine's own deserialiser makes of it.
     */
    private static <T> T read(File file, Class<T> type) throws Exception {
        return Core.classExporter.getBuilder().fromJson(new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8), type);
    }

    @Test
    public void importsAStaticModelThatJoinsTheWorldAndIsDrawn() throws Exception {
        // Writes an empty world, the quad document and the two images its image library names,
        // both placed in the project folder.
        TestProject project = new TestProject().write("world.json", "{}").write("quad.dae", QUAD)
                .writePng("wood_diffuse.png", 2, Color.RED).writePng("wood_Normal.png", 2, Color.BLUE);
        // A path relative to the project, as the start is given it.
        MainCore main = TestProject.start(project.dir.getAbsolutePath(), "world.json", "quad.dae");
        TestProject.surface(main, 640, 480);
        // The object takes its name from the geometry's name attribute, "quad"; the wait ends once
        // find sees it.
        framesUntil(main, 500, 10, () -> find("quad") != null);

        GameObject quad = find("quad");
        // The import gives the object its ModelRenderer as first component.
        ModelRenderer renderer = (ModelRenderer) quad.getObjectComponents().getComponentsList().get(0);
        // Waits until the diffuse texture is uploaded to GL, so the log check that follows runs
        // after texture loading has finished.
        framesUntil(main, 500, 10, () -> renderer.allowRender && renderer.material.findTexture("Texture") != null
                && renderer.material.findTexture("Texture").loadedInOpenGL);
        assertFalse(TestProject.logged("failed to load texture"));

        File meta = new File(project.dir, "quad.meta");
        // Polylist corners are index triples (position, normal, uv), as the offsets 0, 1, 2 say:
        // corner "2 0 2" is position 2, normal 0, uv 2.
        Vertex vertex = read(new File(meta, "quad.vertex"), Vertex.class);
        // The polygon is cut into a fan; each distinct corner is one vertex, V turned for GL.
        assertArrayEquals(new int[]{0, 1, 2, 0, 2, 3}, vertex.getINDICES_ARRAY());
        // Four corners give four vertices in source order; the fan 0 1 2, 0 2 3 reuses corners 0
        // and 2 by index.
        assertArrayEquals(new float[]{0, 0, 0, 1, 0, 0, 1, 1, 0, 0, 1, 0}, vertex.getVERTICES_ARRAY(), 0);
        // Each v becomes 1 - v: uv (0,0) is stored as (0,1), and (1,1) as (1,0).
        assertArrayEquals(new float[]{0, 1, 1, 1, 1, 0, 0, 0}, vertex.getTEX_COORD_ARRAY(), 0);
        // The single normal, index 0 for every corner, is copied to each of the four vertices.
        assertArrayEquals(new float[]{0, 0, 1, 0, 0, 1, 0, 0, 1, 0, 0, 1}, vertex.getNORMALS_ARRAY(), 0);
        // A mesh with no controller carries no joint data.
        assertNull(vertex.getJointsArray());

        // A normal map switches the shader; images are found beside the .dae. Paths stay relative
        // to the project, and nothing is made in the working directory.
        Material material = read(new File(meta, "quad.mat"), Material.class);
        assertEquals("Standard/NormalMap", material.shaderName);
        assertEquals("wood_diffuse.png", textureOf(material, "Texture"));
        // The absolute file URI is cut down to its file name, which is then found beside the .dae.
        assertEquals("wood_Normal.png", textureOf(material, "NormalMap"));
        // Checked relative to the process working directory: the .meta folder must be made under
        // the project only.
        assertFalse(new File("quad.meta").exists());

        JsonObject go = JsonParser.parseString(new String(Files.readAllBytes(new File(meta, "quad.go").toPath()))).getAsJsonObject();
        assertEquals("ModelRenderer", go.getAsJsonArray("components").get(0).getAsJsonObject().get("serializedName").getAsString());
        // meshFile is relative to the project root, with the .meta folder named after the .dae.
        assertEquals("quad.meta/quad.vertex", go.getAsJsonArray("components").get(0).getAsJsonObject().get("meshFile").getAsString());
    }

    /**
     * The textureFile of the first shader entry titled title, or null when none matches, which
     * makes the assertEquals calls above fail.
     */
    private static String textureOf(Material material, String title) {
        for (com.obdetix.tinyboxing.Engines.Engine.Renders.ShaderV2.ShaderEntryMaterial entry : material.shadeEntries) {
            if (entry.tittle.equals(title)) return entry.textureFile;
        }
        return null;
    }

    @Test
    public void importsASkinnedModelWhoseSavedFormPlaysItsAnimation() throws Exception {
        // The .dae sits in a subfolder, so the saved paths must keep the models/ prefix.
        TestProject project = new TestProject().write("world.json", "{}").write("models/body.dae", SKINNED);
        MainCore main = TestProject.start(project.dir.getAbsolutePath(), "world.json", "models/body.dae");
        TestProject.surface(main, 640, 480);
        framesUntil(main, 500, 10, () -> find("body") != null);

        GameObject body = find("body");
        List<Component> components = body.getObjectComponents().getComponentsList();
        SkinnedModelRenderer renderer = (SkinnedModelRenderer) components.get(0);
        // Two joints, one for each name in the Name_array "root tip".
        assertEquals(2, renderer.jointQuantity);
        assertEquals("models/body.meta/body.vertex", renderer.meshFile);
        // The import adds an AnimationPlayer as second component for the document's animation.
        AnimationPlayer player = (AnimationPlayer) components.get(1);

        // The bind shape matrix places the mesh before the joints move it: the corner at the
        // origin, on the root alone, is drawn half up.
        framesUntil(main, 500, 10, () -> renderer.jointMatrices != null);
        float[] corner = new float[4];
        // Vertex 0 is weighted to joint 0 alone; root's pose and inverse bind are both identity,
        // so its matrix reduces to the bind shape's 0.5 lift.
        for (JointMatrix joint : renderer.jointMatrices) {
            if (joint.jointIndex == 0) Matrix.multiplyMV(corner, 0, joint.matrix, 0, new float[]{0, 0, 0, 1}, 0);
        }
        assertArrayEquals(new float[]{0, 0.5f, 0, 1}, corner, 1e-6f);

        // The joint tree, with bind-local transforms read by rows.
        GameObject root = body.getChildren().get(0);
        GameObject tip = root.getChildren().get(0);
        assertEquals("root", root.name);
        assertEquals("tip", tip.name);
        SkinJoint tipJoint = (SkinJoint) tip.getObjectComponents().getComponentsList().get(0);
        // index is the joint's place in the Name_array; unmodifiedID keeps the node id that the
        // animation channel targets.
        assertEquals(1, tipJoint.index);
        assertEquals("Armature_tip", tipJoint.unmodifiedID);
        // matrix(-1) read by rows puts -1 at row 2, column 4; stored column-major, as
        // android.opengl.Matrix uses, it lands at index 13.
        assertArrayEquals(new float[]{1, 0, 0, 0, 0, 1, 0, 0, 0, 0, 1, 0, 0, -1, 0, 1}, tipJoint.inverseBindTransform, 0);

        // Weights: largest first, scaled to add up to 1.
        File meta = new File(project.dir, "models/body.meta");
        Vertex vertex = read(new File(meta, "body.vertex"), Vertex.class);
        // Three slots per vertex, from vcount 1 2 2 and the (joint, weight index) pairs in v:
        // vertex 2 has joint 0 with weight 0.2 and joint 1 with 0.6, so joint 1 comes first.
        assertArrayEquals(new int[]{0, 0, 0, 0, 1, 0, 1, 0, 0}, vertex.getJointsArray());
        // Vertex 2's 0.6 and 0.2 add up to 0.8 and scale to 0.75 and 0.25; vertex 1's equal 0.5
        // weights keep joint order 0, 1; unused slots hold 0.
        assertArrayEquals(new float[]{1, 0, 0, 0.5f, 0.5f, 0, 0.75f, 0.25f, 0}, vertex.getWeightsArray(), 1e-6f);

        // Keyframes 1/24 s apart over the second, each posed between the keys around it, one entry
        // a joint; the root, which no channel moves, gets empty entries.
        Animation animation = read(new File(project.dir, player.getEntriesList().get(0).animFile), Animation.class);
        // Keys at 0 s and 1 s, with frames 1/24 s apart, give frames 0 to 24, 25 in all.
        assertEquals(25, animation.frames.size());
        List<FrameEntry> half = animation.frames.get(12).entryList;
        assertEquals("tip", half.get(0).guid);
        // Frame 12 is at 0.5 s, halfway between the keys at y 1 and y 2, so 1.5.
        assertEquals(1.5, half.get(0).position.y, 1e-6);
        assertEquals("root", half.get(1).guid);
        // The entry of a joint no channel moves carries no position.
        assertNull(half.get(1).position);

        // The saved object, loaded with a world, poses its bones from the keyframes.
        String go = new String(Files.readAllBytes(new File(meta, "body.go").toPath()), StandardCharsets.UTF_8);
        // A new world holding only the saved object, started with no import file.
        project.write("imported.json", "{\"gameObjects\":[" + go + "]}");
        main = TestProject.start(project.dir.getAbsolutePath(), "imported.json", null);
        TestProject.surface(main, 640, 480);
        GameObject loadedTip = find("body").getChildren().get(0).getChildren().get(0);
        // Before any frame the tip stands at y 1, which is both its bind-local translation and the
        // first key.
        assertEquals(1, loadedTip.transform.position.y, 1e-6);
        // The tip must reach the last key's y of 2 exactly, so the comparison uses no tolerance.
        framesUntil(main, 500, 10, () -> loadedTip.transform.position.y == 2);
    }

    @Test
    public void aFileThatIsNotColladaOrIsMissingIsToldAndImportsNothing() throws Exception {
        // Two files that exist but are wrong; missing.dae is never written.
        TestProject project = new TestProject().write("world.json", "{}")
                .write("page.dae", "<html><body/></html>").write("text.dae", "not xml");
        // Each name pairs with text its console error must contain: page.dae is well-formed XML
        // with the wrong root, text.dae fails in the XML parser, and missing.dae cannot be opened.
        String[][] cases = {{"page.dae", "not a COLLADA document"}, {"text.dae", "Content is not allowed"},
                {"missing.dae", "the file cannot be opened"}};
        for (String[] told : cases) {
            // Each case restarts MainCore with the same empty world.
            MainCore main = TestProject.start(project.dir.getAbsolutePath(), "world.json", told[0]);
            TestProject.surface(main, 640, 480);
            // Waits for the import failure line naming this file.
            framesUntil(main, 500, 10, () -> TestProject.logged("Failed to import " + told[0] + ": "));
            // The console lines serve as the failure message, showing what was logged instead.
            assertTrue(Core.console.getLines().toString(), TestProject.logged(told[1]));
            // Two more frames give any partial import time to add objects before the scene is
            // checked for being empty.
            TestProject.frames(main, 2);
            assertTrue(Core.worldController.loadedScene.gameObjects.isEmpty());
        }
        // A failed import writes no .meta folder.
        assertFalse(new File(project.dir, "page.meta").exists());
    }
}

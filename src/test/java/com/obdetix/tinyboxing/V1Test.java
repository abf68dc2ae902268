/*
 * Loads a world in the V1 form, with one object per V1 loader key. Each object must come out with
 * its V2 component or physics controller holding the given values, and fixed values for the keys
 * left out. checkUpgraded() holds the shared expectations and runs after a first load and again
 * after a save and reload, so the saved file must carry everything without any V1Loader key.
 * Values outside the V1 enums must map to set fallbacks.
 */
package com.obdetix.tinyboxing;

import com.obdetix.tinyboxing.Activities.Main.Core.MainCore;
import com.obdetix.tinyboxing.Core.Core;
import com.obdetix.tinyboxing.Engines.Engine.VOS.ComponentsV2.Component;
import com.obdetix.tinyboxing.Engines.Engine.VOS.ComponentsV2.Sound.SoundPlayer;
import com.obdetix.tinyboxing.Engines.Engine.VOS.ComponentsV2.UI.UIAnchor;
import com.obdetix.tinyboxing.Engines.Engine.VOS.ComponentsV2.UI.UIAspectRatio;
import com.obdetix.tinyboxing.Engines.Engine.VOS.ComponentsV2.UI.UIController;
import com.obdetix.tinyboxing.Engines.Engine.VOS.ComponentsV2.UI.UIEventListener;
import com.obdetix.tinyboxing.Engines.Engine.VOS.ComponentsV2.UI.UIImage;
import com.obdetix.tinyboxing.Engines.Engine.VOS.ComponentsV2.UI.UIJoystick;
import com.obdetix.tinyboxing.Engines.Engine.VOS.ComponentsV2.UI.UIProgressBar;
import com.obdetix.tinyboxing.Engines.Engine.VOS.ComponentsV2.UI.UIRect;
import com.obdetix.tinyboxing.Engines.Engine.VOS.ComponentsV2.UI.UIText;
import com.obdetix.tinyboxing.Engines.Engine.VOS.ComponentsV2.Vehicle.VehicleWheel;
import com.obdetix.tinyboxing.Engines.Engine.VOS.ObjectOriented.GameObject.GameObject;
import com.obdetix.tinyboxing.Engines.Engine.VOS.ObjectOriented.Physics.PhysicsController;
import com.obdetix.tinyboxing.Engines.Engine.VOS.ObjectOriented.Physics.Rigidbody;
import com.obdetix.tinyboxing.Engines.Engine.VOS.ObjectOriented.Physics.Staticbody;
import com.obdetix.tinyboxing.Engines.Engine.VOS.ObjectOriented.Physics.VehiclePhysics;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import static com.obdetix.tinyboxing.TestProject.find;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class V1Test {

    /**
     * Builds one V1 object: name Rect, key V1LoaderUIRect and data {"left":5} give
     * {"name":"Rect","V1LoaderUIRect":{"left":5}}; data is pasted in raw, so it must already be
     * JSON.
     */
    private static String object(String name, String v1Loader, String data) {
        return "{\"name\":\"" + name + "\",\"" + v1Loader + "\":" + data + "}";
    }

    /**
     * One object for each V1 kind; the values left out take the V1 defaults.
     */
    private static final String WORLD = "{\"gameObjects\":["
            + object("Text", "V1LoaderUIText", "{\"text\":\"Hi\",\"ellipsize\":\"MARQUEE\",\"alignment\":\"EndOfTheView\"}") + ","
            + object("Image", "V1LoaderUIImage", "{\"imageFile\":\"a.png\"}") + ","
            + object("Rect", "V1LoaderUIRect", "{\"left\":5,\"layer\":2}") + ","
            + object("Controller", "V1LoaderUIController", "{\"showBorder\":true}") + ","
            + object("Anchor", "V1LoaderUIAnchor", "{\"left\":{\"enabled\":true,\"distance\":7},\"sizeControlsHight\":true}") + ","
            + object("Aspect", "V1LoaderUIAspectRatio", "{\"controlDirection\":true}") + ","
            + object("Listener", "V1LoaderUIEventListener", "{\"gkName\":\"fire\",\"enableSliding\":true}") + ","
            + object("Joystick", "V1LoaderUIJoystick", "{\"invertX\":true}") + ","
            + object("Bar", "V1LoaderUIProgressBar", "{\"handle\":{\"imageFile\":\"h.png\"},\"maxValue\":10,\"value\":4}") + ","
            + object("Sound", "V1LoaderSoundPlayer", "{\"file\":\"s.ogg\",\"volume\":0.5,\"diameter\":3,\"loop\":true}") + ","
            + object("Wheel", "V1LoaderVehicleWheel", "{\"radius\":0.3,\"showGizmo\":true}") + ","
            + object("Body", "V1LoaderRigidbody", "{\"mass\":2}") + ","
            + object("Ground", "V1LoaderStaticbody", "{\"movable\":true}") + ","
            + object("Car", "V1LoaderVehiclePhysics", "{\"suspensionStiffness\":20}") + ","
            + object("Trigger", "V1LoaderAreaTrigger", "{}") + ","
            + object("Field", "V1LoaderForceField", "{}") + "]}";

    /**
     * The object's one component, which must be of that class.
     */
    @SuppressWarnings("unchecked")
    private static <T extends Component> T component(String name, Class<T> type) {
        GameObject gameObject = find(name);
        // Exactly one component: the V1 entry must neither add a second one nor leave the list
        // empty.
        assertEquals(1, gameObject.getObjectComponents().getComponentsList().size());
        Component component = gameObject.getObjectComponents().getComponentsList().get(0);
        // assertSame on the class demands the exact type, so a subclass fails too.
        assertSame(type, component.getClass());
        // The component must also point back at the object that holds it.
        assertSame(gameObject, component.gameObject);
        return (T) component;
    }

    private static PhysicsController physics(String name) {
        PhysicsController controller = find(name).getObjectPhysics().physicsController;
        // The controller's gameObject must be the same object, checked by identity.
        assertSame(find(name), controller.gameObject);
        return controller;
    }

    /**
     * The values of every object of WORLD, as upgrade() maps them.
     */
    private static void checkUpgraded() {
        // Each component() call reruns the one-component and back-link checks.
        UIText text = component("Text", UIText.class);
        assertEquals("Hi", text.text);
        assertEquals(UIText.Ellipsize.MARQUEE, text.ellipsize);
        assertEquals(UIText.Alignment.EndOfTheView, text.alignment);
        // fontSize is absent from WORLD, as are right, top, proportion, axisName, handleSize,
        // gaName, suspensionRestLength, the wheel type, friction, maxSuspensionTravelCm and
        // staticConfigs below, so these asserts pin the values filled in for missing keys.
        assertEquals(12, text.fontSize);
        assertEquals("a.png", component("Image", UIImage.class).imageFile);
        // WORLD gives no color key, and the Image's color must stay null rather than take a
        // default.
        assertNull(component("Image", UIImage.class).color);
        UIRect rect = component("Rect", UIRect.class);
        assertEquals(5, rect.left);
        assertEquals(200, rect.right);
        assertEquals(100, rect.top);
        assertEquals(2, rect.layer);
        assertTrue(component("Controller", UIController.class).showBorder);
        UIAnchor anchor = component("Anchor", UIAnchor.class);
        assertEquals(7, anchor.left.distance);
        // WORLD spells the key sizeControlsHight; it must land in sizeControlsHeight, while
        // sizeControlsWidth stays false.
        assertTrue(anchor.sizeControlsHeight);
        assertFalse(anchor.sizeControlsWidth);
        assertEquals(1, component("Aspect", UIAspectRatio.class).proportion, 0);
        UIEventListener listener = component("Listener", UIEventListener.class);
        assertEquals("fire", listener.gkName);
        // enableGK is not in WORLD, yet it must be true here.
        assertTrue(listener.enableGK);
        assertTrue(listener.enableSliding);
        assertEquals("slide", listener.axisName);
        UIJoystick joystick = component("Joystick", UIJoystick.class);
        assertTrue(joystick.invertX);
        assertFalse(joystick.invertY);
        assertEquals(50, joystick.handleSize, 0);
        assertEquals("joystick", joystick.gaName);
        UIProgressBar bar = component("Bar", UIProgressBar.class);
        assertEquals("h.png", bar.handle.imageFile);
        assertEquals(10, bar.maxValue, 0);
        assertEquals(4, bar.value, 0);
        SoundPlayer sound = component("Sound", SoundPlayer.class);
        assertEquals("s.ogg", sound.file);
        assertEquals(0.5f, sound.volume, 0);
        assertEquals(3, sound.diameter, 0);
        assertTrue(sound.loop);
        VehicleWheel wheel = component("Wheel", VehicleWheel.class);
        assertEquals(0.3f, wheel.radius, 0);
        assertEquals(0.2f, wheel.suspensionRestLength, 0);
        assertEquals(VehicleWheel.Type.Model, wheel.type);
        assertTrue(wheel.showGizmo);
        assertFalse(wheel.showSuspensionGizmo);

        // Physics kinds land on the object's physics controller, not in its component list, hence
        // physics() and the cast.
        Rigidbody body = (Rigidbody) physics("Body");
        assertEquals(2, body.mass, 0);
        assertEquals(0.5f, body.friction, 0);
        VehiclePhysics car = (VehiclePhysics) physics("Car");
        assertEquals(20, car.suspensionStiffness, 0);
        assertEquals(50, car.maxSuspensionTravelCm, 0);
        assertTrue(car.staticConfigs);
        // Ground (even with movable set), Trigger and Field must all end as a plain Staticbody
        // with no components.
        for (String name : new String[]{"Ground", "Trigger", "Field"}) {
            assertSame(Staticbody.class, physics(name).getClass());
            assertEquals(0, find(name).getObjectComponents().getComponentsList().size());
        }
    }

    @Test
    public void eachV1KindLoadsAsItsV2Component() throws Exception {
        new TestProject().write("world.json", WORLD).run("world.json", 2);
        // Sixteen, one for each entry of WORLD; a dropped or doubled object fails here before the
        // field checks.
        assertEquals(16, Core.worldController.loadedScene.gameObjects.size());
        checkUpgraded();
    }

    @Test
    public void theSavedWorldLoadsAgainWithTheV2FormAlone() throws Exception {
        TestProject project = new TestProject().write("world.json", WORLD);
        MainCore main = project.run("world.json", 1);
        // saveWorld takes a name that resolves in the project folder, as the read from project.dir
        // below shows.
        Core.worldController.saveWorld("saved.json", main);
        String saved = new String(Files.readAllBytes(new File(project.dir, "saved.json").toPath()), StandardCharsets.UTF_8);
        // The saved text must hold no V1Loader key, so the reload below can only use the V2 form.
        assertFalse(saved.contains("V1Loader"));

        // Same project, fresh MainCore; passing checkUpgraded again shows that the save kept every
        // value, defaults included.
        project.run("saved.json", 1);
        checkUpgraded();
    }

    @Test
    public void v1ValuesOutsideTheV1EnumsTakeTheFallbacks() throws Exception {
        new TestProject().write("world.json", "{\"gameObjects\":["
                + object("Text", "V1LoaderUIText", "{\"ellipsize\":\"START\",\"alignment\":\"Justify\"}") + ","
                + object("Wheel", "V1LoaderVehicleWheel", "{\"type\":\"Hub\"}") + "]}").run("world.json", 1);
        // START, Justify and Hub are not V1 values: they must map to END, StartOfTheView and
        // ContactPoint rather than fail the load.
        assertEquals(UIText.Ellipsize.END, component("Text", UIText.class).ellipsize);
        assertEquals(UIText.Alignment.StartOfTheView, component("Text", UIText.class).alignment);
        assertEquals(VehicleWheel.Type.ContactPoint, component("Wheel", VehicleWheel.class).type);
    }
}

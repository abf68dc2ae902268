package com.obdetix.tinyboxing.Core.Components;

import android.content.Context;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParseException;
import com.google.gson.JsonParser;
import com.obdetix.tinyboxing.Core.Core;
import com.obdetix.tinyboxing.Engines.Engine.LoaderProgress.WorldLoaderProgress;
import com.obdetix.tinyboxing.Engines.Engine.VOS.ComponentsV1.V1LoaderAreaTrigger;
import com.obdetix.tinyboxing.Engines.Engine.VOS.ComponentsV1.V1LoaderForceField;
import com.obdetix.tinyboxing.Engines.Engine.VOS.ComponentsV1.V1LoaderRigidbody;
import com.obdetix.tinyboxing.Engines.Engine.VOS.ComponentsV1.V1LoaderSoundPlayer;
import com.obdetix.tinyboxing.Engines.Engine.VOS.ComponentsV1.V1LoaderStaticbody;
import com.obdetix.tinyboxing.Engines.Engine.VOS.ComponentsV1.V1LoaderUIAnchor;
import com.obdetix.tinyboxing.Engines.Engine.VOS.ComponentsV1.V1LoaderUIAspectRatio;
import com.obdetix.tinyboxing.Engines.Engine.VOS.ComponentsV1.V1LoaderUIController;
import com.obdetix.tinyboxing.Engines.Engine.VOS.ComponentsV1.V1LoaderUIEventListener;
import com.obdetix.tinyboxing.Engines.Engine.VOS.ComponentsV1.V1LoaderUIImage;
import com.obdetix.tinyboxing.Engines.Engine.VOS.ComponentsV1.V1LoaderUIJoystick;
import com.obdetix.tinyboxing.Engines.Engine.VOS.ComponentsV1.V1LoaderUIProgressBar;
import com.obdetix.tinyboxing.Engines.Engine.VOS.ComponentsV1.V1LoaderUIRect;
import com.obdetix.tinyboxing.Engines.Engine.VOS.ComponentsV1.V1LoaderUIText;
import com.obdetix.tinyboxing.Engines.Engine.VOS.ComponentsV1.V1LoaderVehiclePhysics;
import com.obdetix.tinyboxing.Engines.Engine.VOS.ComponentsV1.V1LoaderVehicleWheel;
import com.obdetix.tinyboxing.Engines.Engine.VOS.ComponentsV2.AnimationPlayer.AnimationPlayer;
import com.obdetix.tinyboxing.Engines.Engine.VOS.ComponentsV2.Camera.Camera;
import com.obdetix.tinyboxing.Engines.Engine.VOS.ComponentsV2.Collider.Collider;
import com.obdetix.tinyboxing.Engines.Engine.VOS.ComponentsV2.Component;
import com.obdetix.tinyboxing.Engines.Engine.VOS.ComponentsV2.HPOP.HPOP;
import com.obdetix.tinyboxing.Engines.Engine.VOS.ComponentsV2.JavaComponent.JavaComponent;
import com.obdetix.tinyboxing.Engines.Engine.VOS.ComponentsV2.Light.Light;
import com.obdetix.tinyboxing.Engines.Engine.VOS.ComponentsV2.Mesh.ModelRenderer;
import com.obdetix.tinyboxing.Engines.Engine.VOS.ComponentsV2.Mesh.SkinnedModelRenderer;
import com.obdetix.tinyboxing.Engines.Engine.VOS.ComponentsV2.SkeletonBone.SkinJoint;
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
import com.obdetix.tinyboxing.Engines.Engine.VOS.World.Scene;

import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Holds the loaded world (loadedScene) of the engine, and loads and saves world files: JSON of the
 * scene in the form Scene.serialize gives.
 */
public class WorldController {

    /**
     * The component classes by serialized name: loading a world builds each component as the
     * class its "serializedName" names.
     */
    public static final Map<String, Class<? extends Component>> componentClasses = new HashMap<>();

    static {
        componentClasses.put(ModelRenderer.SERIALIZED_NAME, ModelRenderer.class);
        componentClasses.put(SkinnedModelRenderer.SERIALIZED_NAME, SkinnedModelRenderer.class);
        componentClasses.put(SkinJoint.SERIALIZED_NAME, SkinJoint.class);
        componentClasses.put(Camera.SERIALIZED_NAME, Camera.class);
        componentClasses.put(Light.SERIALIZED_NAME, Light.class);
        componentClasses.put(HPOP.SERIALIZED_NAME, HPOP.class);
        componentClasses.put(Collider.SERIALIZED_NAME, Collider.class);
        componentClasses.put(UIImage.SERIALIZED_NAME, UIImage.class);
        componentClasses.put(UIRect.SERIALIZED_NAME, UIRect.class);
        componentClasses.put(UIController.SERIALIZED_NAME, UIController.class);
        componentClasses.put(UIAnchor.SERIALIZED_NAME, UIAnchor.class);
        componentClasses.put(UIAspectRatio.SERIALIZED_NAME, UIAspectRatio.class);
        componentClasses.put(UIEventListener.SERIALIZED_NAME, UIEventListener.class);
        componentClasses.put(UIJoystick.SERIALIZED_NAME, UIJoystick.class);
        componentClasses.put(UIProgressBar.SERIALIZED_NAME, UIProgressBar.class);
        componentClasses.put(UIText.SERIALIZED_NAME, UIText.class);
        componentClasses.put(SoundPlayer.SERIALIZED_NAME, SoundPlayer.class);
        componentClasses.put(VehicleWheel.SERIALIZED_NAME, VehicleWheel.class);
        componentClasses.put(AnimationPlayer.SERIALIZED_NAME, AnimationPlayer.class);
        componentClasses.put(JavaComponent.SERIALIZED_NAME, JavaComponent.class);
    }

    /**
     * The loaders of the V1 (legacy) components and physics controllers. An object's JSON holds
     * the V1 data of one under the loader's simple name; loading reads it into the loader and puts
     * what its upgrade() returns in its place, so the object is saved again in the V2 form alone.
     */
    private static final List<Class<?>> v1Loaders = Arrays.asList(V1LoaderUIText.class, V1LoaderUIImage.class,
            V1LoaderUIRect.class, V1LoaderUIController.class, V1LoaderUIAnchor.class, V1LoaderUIAspectRatio.class,
            V1LoaderUIEventListener.class, V1LoaderUIJoystick.class, V1LoaderUIProgressBar.class, V1LoaderSoundPlayer.class,
            V1LoaderVehicleWheel.class, V1LoaderRigidbody.class, V1LoaderStaticbody.class, V1LoaderVehiclePhysics.class,
            V1LoaderAreaTrigger.class, V1LoaderForceField.class);

    public Scene loadedScene = new Scene();
    public String loadedWorldFile;

    /**
     * Loads the world file (a path relative to the project) into loadedScene, then starts the
     * engine's loading progress over it. A missing project folder or world file, or a world file
     * that cannot be read, is told through the console, and the world is then empty.
     */
    public void loadWorld(String worldFile, Context context) {
        loadedWorldFile = worldFile;
        loadedScene = new Scene();
        Core.engine.physicsEngine.reset();

        if (!Core.projectController.exists(context)) {
            Core.console.LogError("The project folder does not exist: " + Core.projectController.getLoadedProjectLocation(context));
        } else if (worldFile == null || worldFile.isEmpty()) {
            Core.console.LogError("No world file was given");
        } else {
            String json = Core.classExporter.loadJson(worldFile, context);
            if (json == null) {
                Core.console.LogError("The world file does not exist: " + worldFile);
            } else {
                try {
                    loadedScene = loadScene(JsonParser.parseString(json).getAsJsonObject(), context);
                } catch (RuntimeException e) {
                    Core.console.LogError("The world file " + worldFile + " could not be read: " + e.getMessage());
                }
            }
        }

        Core.engine.worldLoaderProgress = new WorldLoaderProgress();
        Core.engine.worldLoaderProgress.start();
    }

    /**
     * Writes loadedScene back to the world file it was loaded from, and the project's settings
     * and the materials loaded from its files with it.
     */
    public void saveWorld(Context context) {
        saveWorld(loadedWorldFile, context);
    }

    public void saveWorld(String worldFile, Context context) {
        Core.classExporter.exportJson(worldFile, loadedScene.serialize(context).toString(), context);
        Core.engine.graphicsEngine.materialManager.saveMaterials();
        Core.settingsController.saveGameSettings(context);
    }

    public Scene loadScene(JsonObject json, Context context) {
        Scene scene = Core.classExporter.getBuilder().fromJson(json, Scene.class);
        for (JsonElement element : getArray(json, "gameObjects")) {
            scene.gameObjects.add(loadGameObject(element.getAsJsonObject(), context));
        }
        return scene;
    }

    /**
     * A GameObject from the form GameObject.serialize gives (a world file's object, or a .go
     * file), with its components and children.
     */
    public GameObject loadGameObject(JsonObject json, Context context) {
        GameObject gameObject = Core.classExporter.getBuilder().fromJson(json, GameObject.class);
        for (JsonElement element : getArray(json, "components")) {
            Component component = loadComponent(element.getAsJsonObject());
            if (component != null) {
                gameObject.getObjectComponents().getComponentsList().add(component);
                component.gameObject = gameObject;
            }
        }
        for (JsonElement element : getArray(json, "children")) {
            gameObject.getChildren().add(loadGameObject(element.getAsJsonObject(), context));
        }
        gameObject.getObjectPhysics().deserialize(json, gameObject);
        for (Class<?> loader : v1Loaders) {
            if (json.has(loader.getSimpleName())) {
                Object upgraded = upgradeV1(json.get(loader.getSimpleName()), loader);
                if (upgraded instanceof PhysicsController) {
                    gameObject.getObjectPhysics().physicsController = (PhysicsController) upgraded;
                    ((PhysicsController) upgraded).gameObject = gameObject;
                } else {
                    gameObject.getObjectComponents().getComponentsList().add((Component) upgraded);
                    ((Component) upgraded).gameObject = gameObject;
                }
            }
        }
        gameObject.getObjectScripts().deserialize(json);
        return gameObject;
    }

    /**
     * The component of the class its serialized name names, with its @Expose fields read. An
     * unknown name, or fields that do not fit the class, is told through the console, and gives
     * null.
     */
    public Component loadComponent(JsonObject json) {
        String name = json.has("serializedName") ? json.get("serializedName").getAsString() : null;
        Class<? extends Component> type = componentClasses.get(name);
        if (type == null) {
            Core.console.LogError("Unknown component in the world: " + name);
            return null;
        }
        Component component;
        try {
            component = Core.classExporter.getBuilder().fromJson(json, type);
        } catch (JsonParseException e) {
            Core.console.LogError("The component " + name + " could not be read: " + e.getMessage());
            return null;
        }
        // Gson builds a class without a no-arg constructor without running any constructor.
        if (!json.has("enabled")) {
            component.enabled = true;
        }
        if (component instanceof Camera) {
            ((Camera) component).loadFilters(json);
        }
        component.reload();
        return component;
    }

    /**
     * The V2 component or physics controller that the loader's upgrade() makes of the V1 data.
     */
    private static Object upgradeV1(JsonElement json, Class<?> loader) {
        try {
            return loader.getMethod("upgrade").invoke(Core.classExporter.getBuilder().fromJson(json, loader));
        } catch (ReflectiveOperationException e) {
            throw new RuntimeException(e);
        }
    }

    private static JsonArray getArray(JsonObject json, String name) {
        return json.has(name) ? json.getAsJsonArray(name) : new JsonArray();
    }
}

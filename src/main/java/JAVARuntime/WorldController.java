package JAVARuntime;

import com.obdetix.tinyboxing.Core.Core;
import com.obdetix.tinyboxing.Engines.Engine.VOS.ObjectOriented.GameObject.GameObject;

import java.util.ArrayList;
import java.util.List;

/**
 * The loaded world for scripts.
 */
public class WorldController {

    /**
     * The script wrappers of every component with that serialized name (e.g. "ModelRenderer") in
     * the loaded world, children included. Components without a wrapper are left out.
     */
    public static ArrayList listAllComponents(String serializedName) {
        ArrayList<Component> list = new ArrayList<>();
        List<GameObject> objects = Core.worldController.loadedScene.gameObjects;
        for (int i = 0; i < objects.size(); i++) {
            addComponents(objects.get(i), serializedName, list);
        }
        return list;
    }

    private static void addComponents(GameObject gameObject, String serializedName, ArrayList<Component> list) {
        List<com.obdetix.tinyboxing.Engines.Engine.VOS.ComponentsV2.Component> components = gameObject.getObjectComponents().getComponentsList();
        for (int i = 0; i < components.size(); i++) {
            com.obdetix.tinyboxing.Engines.Engine.VOS.ComponentsV2.Component component = components.get(i);
            if (component != null && serializedName.equals(component.serializedName)) {
                Component wrapper = component.toJAVARuntime();
                if (wrapper != null) {
                    list.add(wrapper);
                }
            }
        }
        List<GameObject> children = gameObject.getChildren();
        for (int i = 0; i < children.size(); i++) {
            addComponents(children.get(i), serializedName, list);
        }
    }
}

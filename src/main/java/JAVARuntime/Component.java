package JAVARuntime;

/**
 * The script-facing side of a component. A user's script extends it (javaComponent is then the
 * engine component that hosts the script); a wrapper of an engine component sets component.
 */
public class Component {
    public com.obdetix.tinyboxing.Engines.Engine.VOS.ComponentsV2.Component javaComponent;
    public com.obdetix.tinyboxing.Engines.Engine.VOS.ComponentsV2.Component component;

    public Component() {
    }

    public Component(com.obdetix.tinyboxing.Engines.Engine.VOS.ComponentsV2.Component component) {
        this.component = component;
    }

    /**
     * A script overrides it: runs once, on the script's first frame.
     */
    public void start() {
    }

    /**
     * A script overrides it: runs on each later frame.
     */
    public void update() {
    }

    /**
     * True while the component and its object and every parent of it are enabled.
     */
    public boolean isHierarchyActive() {
        com.obdetix.tinyboxing.Engines.Engine.VOS.ComponentsV2.Component c = engineComponent();
        return c != null && c.enabled && c.gameObject != null && c.gameObject.isHierarchyActive();
    }

    /**
     * The wrapper of the first component of this one's object with that serialized name (e.g.
     * "ModelRenderer"), or null when the object has none with a wrapper.
     */
    public Component findComponent(String serializedName) {
        for (com.obdetix.tinyboxing.Engines.Engine.VOS.ComponentsV2.Component other : engineComponent().gameObject.getObjectComponents().getComponentsList()) {
            if (other != null && other.serializedName.equals(serializedName)) {
                Component wrapper = other.toJAVARuntime();
                if (wrapper != null) {
                    return wrapper;
                }
            }
        }
        return null;
    }

    /**
     * The wrapper of the first filter with that serialized name (e.g. "Flora") of a camera of this
     * one's object, or null when its cameras hold none with a wrapper.
     */
    public Filter findFilter(String serializedName) {
        for (com.obdetix.tinyboxing.Engines.Engine.VOS.ComponentsV2.Component other : engineComponent().gameObject.getObjectComponents().getComponentsList()) {
            if (other instanceof com.obdetix.tinyboxing.Engines.Engine.VOS.ComponentsV2.Camera.Camera) {
                for (com.obdetix.tinyboxing.Engines.Engine.VOS.ComponentsV2.Camera.Filter filter : ((com.obdetix.tinyboxing.Engines.Engine.VOS.ComponentsV2.Camera.Camera) other).filters) {
                    if (filter.serializedName.equals(serializedName) && filter.toJAVARuntime() != null) {
                        return filter.toJAVARuntime();
                    }
                }
            }
        }
        return null;
    }

    /**
     * The wrapper of the rigidbody in this one's object's physics part, or null when it holds none.
     */
    public Rigidbody getRigidbody() {
        com.obdetix.tinyboxing.Engines.Engine.VOS.ObjectOriented.Physics.PhysicsController controller = engineComponent().gameObject.getObjectPhysics().physicsController;
        if (controller instanceof com.obdetix.tinyboxing.Engines.Engine.VOS.ObjectOriented.Physics.Rigidbody) {
            return new Rigidbody((com.obdetix.tinyboxing.Engines.Engine.VOS.ObjectOriented.Physics.Rigidbody) controller);
        }
        return null;
    }

    /**
     * The engine component: the host of a script, or the one a wrapper wraps.
     */
    private com.obdetix.tinyboxing.Engines.Engine.VOS.ComponentsV2.Component engineComponent() {
        return component != null ? component : javaComponent;
    }
}

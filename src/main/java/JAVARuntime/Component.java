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
     * True while the component and its object and every parent of it are enabled.
     */
    public boolean isHierarchyActive() {
        com.obdetix.tinyboxing.Engines.Engine.VOS.ComponentsV2.Component c = component != null ? component : javaComponent;
        return c != null && c.enabled && c.gameObject != null && c.gameObject.isHierarchyActive();
    }
}

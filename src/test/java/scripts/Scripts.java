package scripts;

import JAVARuntime.Component;
import JAVARuntime.Console;
import JAVARuntime.ModelRenderer;
import JAVARuntime.Rigidbody;
import JAVARuntime.Screen;
import JAVARuntime.Texture;
import JAVARuntime.Time;
import JAVARuntime.Vector2;
import JAVARuntime.Vector3;

import java.util.ArrayList;
import java.util.List;

/**
 * The user scripts of ScriptsTest. They live outside the engine's packages, as a project's
 * scripts do, so Core.jCompiller finds them by name (e.g. "scripts.Scripts$Runner").
 */
public class Scripts {

    public static class Runner extends Component {
        public int starts, updates;
        public float time;
        public ModelRenderer renderer;
        public Rigidbody body;

        @Override
        public void start() {
            starts++;
            renderer = (ModelRenderer) findComponent("ModelRenderer");
            body = getRigidbody();
            Console.log("Runner on " + Screen.getWidth() + "x" + Screen.getHeight());
        }

        @Override
        public void update() {
            updates++;
            time += Time.deltaTime();
        }
    }

    public static class Holder extends Component {
        public float speed = 1;
        public int count;
        public boolean on;
        public String title = "title";
        public String note;
        public float[] floats;
        public boolean[] flags;
        public String[] names;
        public int[] none;
        public ArrayList<Object> mixed;
        public List<String> words;
        public Inner inner = new Inner();
        public Inner[] inners;
        public ArrayList<Inner> innerList;
        public Vector3 position;
        public Vector2 size;
        public Texture texture;
    }

    public static class Inner {
        public int value;
        public String label;
    }
}

package JAVARuntime;

import com.obdetix.tinyboxing.Core.Core;

/**
 * The engine console for scripts.
 */
public class Console {

    public static void log(Object value) {
        Core.console.Log(String.valueOf(value));
    }
}

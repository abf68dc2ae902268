package JAVARuntime;

/**
 * Frame time for scripts.
 */
public class Time {

    /**
     * The seconds the last frame took, times the engine's time scale (so 0 while paused).
     */
    public static float deltaTime() {
        return com.obdetix.tinyboxing.Engines.Engine.VOS.Time.getScaledDeltaTime();
    }
}

package JAVARuntime;

/**
 * The engine profiler for scripts: named profiles, printed to the log under their TAG, and
 * keyframes, printed to the console.
 */
public class Profiller {

    public static void pushProfile(String TAG, String name) {
        com.obdetix.tinyboxing.Engines.Engine.VOS.Profiller.Profiller.pushProfile(TAG, name);
    }

    public static void popProfile() {
        com.obdetix.tinyboxing.Engines.Engine.VOS.Profiller.Profiller.popProfile();
    }

    public static void dumpProfiles(String TAG) {
        com.obdetix.tinyboxing.Engines.Engine.VOS.Profiller.Profiller.dumpProfiles(TAG);
    }

    public static void addKeyframe() {
        com.obdetix.tinyboxing.Engines.Engine.VOS.Profiller.Profiller.addKeyframe();
    }

    public static void finishKeyframe(String name) {
        com.obdetix.tinyboxing.Engines.Engine.VOS.Profiller.Profiller.finishKeyframe(name);
    }
}

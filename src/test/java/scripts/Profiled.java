package scripts;

import JAVARuntime.Component;
import JAVARuntime.Profiller;

/**
 * The user script of ProfilerTest: each update times a named profile and a keyframe around 2 ms
 * of work, then dumps its profiles.
 */
public class Profiled extends Component {

    @Override
    public void update() {
        Profiller.pushProfile("SCRIPT", "walk");
        Profiller.addKeyframe();
        try {
            Thread.sleep(2);
        } catch (InterruptedException e) {
            throw new RuntimeException(e);
        }
        Profiller.popProfile();
        Profiller.finishKeyframe("step");
        Profiller.dumpProfiles("SCRIPT");
    }
}

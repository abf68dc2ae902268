/*
 * Two user scripts call Laser.trace on each update and keep the results in public fields for the
 * test to read. Caster traces three fixed rays; Builder traces one Ray, then changes its origin
 * and distance in place and traces it again.
 */
package scripts;

import JAVARuntime.Component;
import JAVARuntime.Laser;
import JAVARuntime.Ray;
import JAVARuntime.RayDirection;
import JAVARuntime.Vector3;

import com.obdetix.tinyboxing.Engines.Engine.VOS.Laser.VOS.LaserHit;

/**
 * The user scripts of LaserTest: each update casts rays from beside the origin along +z, where
 * the test's boxes stand.
 */
public class Lasers {

    public static class Caster extends Component {
        public LaserHit hit, cut, miss;

        @Override
        public void update() {
            hit = Laser.trace(new Ray(new Vector3(0.3f, -0.2f, 0.5f), new Vector3(0, 0, 2), 0));
            cut = Laser.trace(new Ray(new Vector3(0.3f, -0.2f, 0.5f), new Vector3(0, 0, 1), 3.4f));
            miss = Laser.trace(new Ray(new Vector3(3, 0, 0), new Vector3(0, 0, 1), 0));
        }
    }

    public static class Builder extends Component {
        public LaserHit before, after;
        public float originX, distance;
        public Ray ray;

        @Override
        public void update() {
            // Starts at x=3 like Caster's miss ray; after is traced on this same Ray object once
            // its origin and distance have been changed.
            ray = new Ray(new RayDirection(new Vector3(3, 0, 0), new Vector3(0, 0, 1)), 20);
            before = Laser.trace(ray);
            originX = ray.getRayDirection().getOrigin().vector3.x;
            distance = ray.setDistance();
            ray.getRayDirection().setOrigin(new Vector3(0.3f, -0.2f, 0));
            ray.setDistance(5);
            after = Laser.trace(ray);
        }
    }
}

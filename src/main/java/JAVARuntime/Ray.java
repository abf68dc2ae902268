/*
 * Wraps an engine ray so scripts can build and edit one with the script-facing Vector3 and
 * RayDirection types. Each constructor builds or adopts the inner engine ray, and each accessor
 * reads or writes that ray's fields directly, so this wrapper and the held engine object always
 * share the same state.
 */
package JAVARuntime;

import com.obdetix.tinyboxing.Activities.Editor.Editors.MagicScriptV3.IgnoreAutoComplete;

public class Ray {
	@IgnoreAutoComplete
	public com.obdetix.tinyboxing.Engines.Engine.VOS.Laser.VOS.Ray ray;
	@IgnoreAutoComplete
	public Ray(com.obdetix.tinyboxing.Engines.Engine.VOS.Laser.VOS.Ray ray) {
    this.ray = ray;
	}

  public Ray() {
    this.ray = new com.obdetix.tinyboxing.Engines.Engine.VOS.Laser.VOS.Ray(new com.obdetix.tinyboxing.Engines.Engine.VOS.Laser.VOS.RayDirection());
  }

  public Ray(RayDirection rayDirection, float distance) {
    this.ray = new com.obdetix.tinyboxing.Engines.Engine.VOS.Laser.VOS.Ray(rayDirection.rayDirection, distance);
  }

  public Ray(Vector3 position, Vector3 direction, float distance) {
    this.ray = new com.obdetix.tinyboxing.Engines.Engine.VOS.Laser.VOS.Ray(
    new com.obdetix.tinyboxing.Engines.Engine.VOS.Laser.VOS.RayDirection(position.vector3, direction.vector3),
    distance);
  }

  public RayDirection getRayDirection() {
    return this.ray.rayDirection.toJAVARuntime();
  }

  public void setRayDirection(RayDirection rayDirection) {
    // Stores the caller's inner engine object by reference, not a copy, so later edits through the
    // passed RayDirection also change this ray.
    this.ray.rayDirection = rayDirection.rayDirection;
  }

  public float setDistance() {
    return this.ray.distance;
  }

  public void setDistance(float distance) {
    this.ray.distance = distance;
  }
}

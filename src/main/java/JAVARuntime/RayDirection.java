/*
 * Holds a ray's origin and direction as a thin script-facing layer over an engine object. The
 * constructors build or adopt that object, and the getters and setters move Vector3 values across
 * by exchanging their inner engine vectors.
 */
package JAVARuntime;

import com.obdetix.tinyboxing.Activities.Editor.Editors.MagicScriptV3.IgnoreAutoComplete;

public class RayDirection  {
  @IgnoreAutoComplete
  public com.obdetix.tinyboxing.Engines.Engine.VOS.Laser.VOS.RayDirection rayDirection;
  @IgnoreAutoComplete
  public RayDirection(com.obdetix.tinyboxing.Engines.Engine.VOS.Laser.VOS.RayDirection rayDirection) {
    this.rayDirection = rayDirection;
  }
  public RayDirection() {
    this.rayDirection = new com.obdetix.tinyboxing.Engines.Engine.VOS.Laser.VOS.RayDirection();
  }
  public RayDirection(Vector3 origin, Vector3 direction) {
    this.rayDirection = new com.obdetix.tinyboxing.Engines.Engine.VOS.Laser.VOS.RayDirection(origin.vector3, direction.vector3);
  }

  public Vector3 getOrigin() {
    return this.rayDirection.orig.toJAVARuntime();
  }
  public void setOrigin(Vector3 vector) {
    // Keeps a reference to the caller's inner vector, so changing that Vector3 afterward also
    // moves this origin.
    this.rayDirection.orig = vector.vector3;
  }
  public Vector3 getDirection() {
    return this.rayDirection.dir.toJAVARuntime();
  }
  public void setDirection(Vector3 vector) {
    this.rayDirection.dir = vector.vector3;
  }

}

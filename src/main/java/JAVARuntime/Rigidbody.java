/*
 * Exposes an engine rigid body to scripts: mass, friction, damping, gravity, velocity, forces and
 * collision queries are each forwarded to one engine component. That component is held both here
 * and in the PhysicsEntity base as physicsController, and ensureComponent fills the local field
 * from the base when it is null, which guards most calls. The BySecond variants scale each axis by
 * Time.deltaTime() before forwarding, turning a per-second amount into this frame's share.
 */
package JAVARuntime;

import com.obdetix.tinyboxing.Activities.Editor.Editors.MagicScriptV3.IgnoreAutoComplete;

import java.util.ArrayList;

public class Rigidbody extends PhysicsEntity {
 
  @IgnoreAutoComplete
  public com.obdetix.tinyboxing.Engines.Engine.VOS.ObjectOriented.Physics.Rigidbody component;
 
  @IgnoreAutoComplete
  public Rigidbody(com.obdetix.tinyboxing.Engines.Engine.VOS.ObjectOriented.Physics.Rigidbody physicsController) {
    super(physicsController);
    // Stores the same engine object the superclass received, so both references start out equal.
    this.component = physicsController;
  }
  

  @IgnoreAutoComplete
  private void ensureComponent()
  {
    // A null field is recovered by casting the base's physicsController. The cast throws
    // ClassCastException if that controller is some other physics type.
    if(this.component == null)
    {
      this.component = (com.obdetix.tinyboxing.Engines.Engine.VOS.ObjectOriented.Physics.Rigidbody)super.physicsController;
    }
  }
  public Rigidbody(){
    super(new com.obdetix.tinyboxing.Engines.Engine.VOS.ObjectOriented.Physics.Rigidbody());
    this.component = (com.obdetix.tinyboxing.Engines.Engine.VOS.ObjectOriented.Physics.Rigidbody)super.physicsController;
  }

  public boolean colliderWithName(String name)
  {
    ensureComponent();
    return this.component.colliderWith(name);
  }

  public boolean isColliding()
  {
    ensureComponent();
    return this.component.isColliding();
  }

  public ArrayList getCollisionList()
  {
    ensureComponent();
    // Builds a fresh raw list of converted Collision objects on each call, so changes to it leave
    // the engine's collisions untouched. An empty engine list gives an empty result.
    ArrayList collisions = new ArrayList();
    for(com.obdetix.tinyboxing.Engines.Engine.VOS.ObjectOriented.Physics.Utils.Collision
    c : this.component.getCollisions())
    {
      collisions.add(c.toJAVARuntime());
    }
    return collisions;
  }
  public Collision getCollisionAt(int i)
  {
    // Any failure, such as an index outside 0 to size-1, is printed and turned into null, so
    // callers must check for null rather than catch.
    try{
      ensureComponent();
      return this.component.getCollisions().get(i).toJAVARuntime();
    }catch(Exception e)
    {
      e.printStackTrace();
      return null;
    }
  }

  public boolean isGravityEnabled(){
    ensureComponent();
    return this.component.useGravity;
  }

  public void setGravityEnabled(boolean enabled){
    this.component.useGravity = enabled;
  }

  public float getMass() {
    ensureComponent();
    return this.component.mass;
  }

  public void setMass(float mass) {
    this.component.mass = mass;
  }
  
  public float getFriction() {
    ensureComponent();
    return this.component.friction;
  }

  public void setFriction(float friction) {
    this.component.friction = friction;
  }

  public float getLinearDamping() {
    ensureComponent();
    return this.component.linearDamping;
  }

  public void setLinearDamping(float linearDamping) {
    ensureComponent();
    this.component.linearDamping = linearDamping;
  }

  public float getAngularDamping() {
    ensureComponent();
    return this.component.angularDamping;
  }

  public void setAngularDamping(float angularDamping) {
    ensureComponent();
    this.component.angularDamping = angularDamping;
  }

  public void addForce(Vector3 force)
  {
    ensureComponent();
    // This overload passes the whole inner vector to addForceQuick, while the float overload below
    // calls addForce once with all three axes.
    this.component.addForceQuick(force.vector3);
  }

  public void addForce(float x, float y, float z)
  {
    ensureComponent();
    this.component.addForce(x ,y, z);
  }

  public void addForceBySecond(Vector3 force)
  {
    ensureComponent();
    // For example, a force of (0, 10, 0) with a deltaTime of 0.02 adds (0, 0.2, 0) this frame.
    // Calling it once every frame applies about 10 units over one second.
    this.component.addForce(force.vector3.x * Time.deltaTime(),
                            force.vector3.y * Time.deltaTime(),
                            force.vector3.z * Time.deltaTime()  );
  }
  public void addForceBySecond(float x, float y, float z)
  {
    ensureComponent();
    this.component.addForce( Time.deltaTime() * x,
                             Time.deltaTime() * y,
                             Time.deltaTime() * z  );
  }
  public void addVelocity(Vector3 velocity)
  {
    ensureComponent();
    this.component.addVelocity(velocity.vector3);
  }
  public void addVelocity(float x, float y, float z)
  {
    ensureComponent();
    this.component.addVelocity(x, y, z);
  }
  public void addVelocityBySecond(Vector3 velocity)
  {
    ensureComponent();
    this.component.addVelocity( velocity.vector3.x * Time.deltaTime(),
                               velocity.vector3.y * Time.deltaTime(),
                               velocity.vector3.z * Time.deltaTime() );
  }
  public void addVelocityBySecond(float x, float y , float z)
  {
    ensureComponent();
    this.component.addVelocity(x * Time.deltaTime(),y * Time.deltaTime(),z * Time.deltaTime());
  }

  public Vector3 getVelocity() {
    ensureComponent();
    return this.component.getVelocity().toJAVARuntime();
  }

  public void setVelocity(Vector3 velocity) {
    ensureComponent();
    this.component.setVelocity(velocity.vector3);
  }
}

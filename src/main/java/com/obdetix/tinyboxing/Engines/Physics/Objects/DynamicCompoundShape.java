/*
 * Extends Bullet's compound shape so children can be removed and cleared at run time, and so an
 * AssertionError raised while recalculating the local bounding box is printed instead of
 * propagated.
 */
package com.obdetix.tinyboxing.Engines.Physics.Objects;

import com.bulletphysics.collision.shapes.CollisionShape;
import com.bulletphysics.collision.shapes.CompoundShape;
import com.bulletphysics.collision.shapes.CompoundShapeChild;
import com.bulletphysics.util.ObjectArrayList;

public class DynamicCompoundShape extends CompoundShape {
    public static String TAG = "Physics";

    @Override
    public void recalculateLocalAabb() {
        // Catching here also covers the recalculation run after each child removal below.
        try {
            super.recalculateLocalAabb();
        } catch (AssertionError e) {
            e.printStackTrace();
        }
    }

    /**
     * Compares by identity and removes only the first matching child, then recalculates the
     * local AABB.
     */
    public void removeChildShape(CollisionShape shape) {

        ObjectArrayList<CompoundShapeChild> children = getChildList();

        for(int i = 0; i < children.size(); i++) {
            CompoundShapeChild compoundShapeChild = children.getQuick(i);

            if(compoundShapeChild.childShape == shape){
                try {
                    // An exception from the removal is ignored, and the bounding box is
                    // recalculated anyway.
                    children.removeQuick(i);
                } catch (Exception e) {

                }
                recalculateLocalAabb();
                break;
            }
        }

    }

    public CollisionShape getChildShape(int index){
        CollisionShape childShape = null;

        // Returns null when the child list is missing, the index is at or past its size, or the
        // entry itself is null.
        if(getChildList() != null && getChildList().size() > index){
            CompoundShapeChild compoundShapeChild = getChildList().getQuick(index);

            if(compoundShapeChild != null){
                childShape = compoundShapeChild.childShape;
            }
        }

        return childShape;
    }

    public void clear(){
        // Walk backwards so removals do not shift unvisited children
        for(int i = super.getNumChildShapes() - 1; i >= 0; i--){
            removeChildShape(super.getChildShape(i));
        }
    }
}

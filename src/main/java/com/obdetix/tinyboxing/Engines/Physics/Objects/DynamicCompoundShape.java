package com.obdetix.tinyboxing.Engines.Physics.Objects;

import com.bulletphysics.collision.shapes.CollisionShape;
import com.bulletphysics.collision.shapes.CompoundShape;
import com.bulletphysics.collision.shapes.CompoundShapeChild;
import com.bulletphysics.util.ObjectArrayList;

public class DynamicCompoundShape extends CompoundShape {
    public static String TAG = "Physics";

    @Override
    public void recalculateLocalAabb() {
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

        ObjectArrayList<CompoundShapeChild> snapshot = getChildList();

        for(int i = 0; i < snapshot.size(); i++) {
            CompoundShapeChild compoundShapeChild = snapshot.getQuick(i);

            if(compoundShapeChild.childShape == shape){
                try {
                    snapshot.removeQuick(i);
                } catch (Exception e) {

                }
                recalculateLocalAabb();
                break;
            }
        }

    }

    /**
     * Returns null for an index at or beyond the child count, or for an empty slot.
     */
    public CollisionShape getChildShape(int index){
        CollisionShape cs = null;

        if(getChildList() != null && getChildList().size() > index){
            CompoundShapeChild compoundShapeChild = getChildList().getQuick(index);

            if(compoundShapeChild != null){
                cs = compoundShapeChild.childShape;
            }
        }

        return cs;
    }

    public void clear(){
        // Walk backwards so removals do not shift unvisited children
        for(int i = super.getNumChildShapes() - 1; i >= 0; i--){
            CollisionShape cs = super.getChildShape(i);

            removeChildShape(cs);
        }
    }
}

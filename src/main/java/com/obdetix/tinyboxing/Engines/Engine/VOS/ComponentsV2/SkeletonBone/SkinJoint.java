package com.obdetix.tinyboxing.Engines.Engine.VOS.ComponentsV2.SkeletonBone;

import android.content.Context;
import android.opengl.Matrix;

import com.google.gson.annotations.Expose;
import com.obdetix.tinyboxing.Engines.Engine.Engine;
import com.obdetix.tinyboxing.Engines.Engine.VOS.ComponentsV2.Component;

/**
 * One joint of a skin, on a bone GameObject under a SkinnedModelRenderer's object. id is the
 * shortened joint id, unmodifiedID the id as the model file names it (keys of the animation poses).
 */
public class SkinJoint extends Component {

    public static final String SERIALIZED_NAME = "SkinJoint";

    @Expose
    public String id;
    @Expose
    public String unmodifiedID;
    @Expose
    public int index;
    @Expose
    public float[] bindTransform;
    @Expose
    public float[] inverseBindTransform;

    public SkinJoint(String id, int index, float[] bindTransform, float[] inverseBindTransform) {
        super(SERIALIZED_NAME);
        this.id = id;
        this.index = index;
        this.bindTransform = bindTransform;
        this.inverseBindTransform = inverseBindTransform;
    }

    /**
     * The joint's model-space matrix from its parent's (null for the root joint), or null when it
     * cannot be built.
     */
    public float[] getBoneMatrix(float[] parentMatrix, SkinJoint parentBone) {
        if (gameObject == null) {
            return null;
        }
        float[] local = gameObject.transform.getMatrixPack().getLocalMatrix();
        float[] boneMatrix = new float[16];
        if (parentMatrix == null) {
            System.arraycopy(local, 0, boneMatrix, 0, 16);
        } else {
            Matrix.multiplyMM(boneMatrix, 0, parentMatrix, 0, local, 0);
        }
        return boneMatrix;
    }

    /**
     * The skinning matrix of a model-space joint matrix: the mesh's bind shape matrix (when not
     * null), then the inverse bind transform, then the joint.
     */
    public float[] inverseMatrix(float[] boneMatrix, float[] bindShapeMatrix) {
        float[] matrix = boneMatrix;
        for (float[] right : new float[][]{inverseBindTransform, bindShapeMatrix}) {
            if (right != null) {
                float[] product = new float[16];
                Matrix.multiplyMM(product, 0, matrix, 0, right, 0);
                matrix = product;
            }
        }
        return matrix;
    }

    @Override
    public Component clone(Engine engine, Context context) {
        SkinJoint clone = new SkinJoint(id, index, bindTransform, inverseBindTransform);
        clone.unmodifiedID = unmodifiedID;
        return clone;
    }

    @Override
    public String getTittle() {
        return SERIALIZED_NAME;
    }

    @Override
    public Component.Type getType() {
        return Component.Type.SkinJoint;
    }
}

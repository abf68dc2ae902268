/*
 * Holds one mutable count, texturesQuantity, which the constructor sets.
 */
package com.obdetix.tinyboxing.Engines.Graphics.VOS;

public class MaterialAttach {

    public int texturesQuantity;

    public MaterialAttach(int texturesQuantity){
        this.texturesQuantity = texturesQuantity;
    }

}

/*
 * Holds one mutable int id, given at construction.
 */
package com.obdetix.tinyboxing.Engines.Graphics.VAOS;

public class VBID {
    public int id;
    public VBID(int id){
        this.id = id;
    }
}

package com.obdetix.tinyboxing.Engines.Engine.VOS;

/**
 * An engine object that can be marked as garbage. Controllers drop garbage objects on their next
 * update. The flag is transient, so it is never saved.
 */
public abstract class Garbageable {

    private transient boolean garbage = false;

    public boolean isGarbage() {
        return garbage;
    }

    public void setGarbageValue(boolean garbage) {
        this.garbage = garbage;
    }

    public abstract String toJson();

    public abstract void destroy();

    public abstract void turnVolatile();
}

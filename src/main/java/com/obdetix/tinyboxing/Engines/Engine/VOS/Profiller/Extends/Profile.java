/*
 * Pairs a log tag and a name with one TimeCounter and times the span between push and pop.
 */
package com.obdetix.tinyboxing.Engines.Engine.VOS.Profiller.Extends;

public class Profile {
    public Profile(String TAG, String name){
        this.TAG=TAG;
        this.name=name;
        timeCounter=new TimeCounter();
    }
    public String TAG,name;
    private TimeCounter timeCounter;

    /**
     * Resetting before starting means toString reports the previous push/pop span. The first pair
     * shows 0 ms.
     */
    public void push(){
        timeCounter.reset();
        timeCounter.start();
    }
    public void pop(){
        timeCounter.finish();
    }

    @Override
    public String toString() {
        return name+": "+timeCounter.toString();
    }
}

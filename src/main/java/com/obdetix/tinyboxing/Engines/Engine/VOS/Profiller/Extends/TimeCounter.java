/*
 * Measures time in seconds, either as one start/finish span or as a sum built with appendTime, and
 * keeps the value from before the last reset for display.
 */
package com.obdetix.tinyboxing.Engines.Engine.VOS.Profiller.Extends;

import com.obdetix.tinyboxing.Engines.Utils.Mathematicals.Mathf;

public class TimeCounter {
    private long keyframe = System.nanoTime();
    public float intervalTime=0;
    public float lastFrameValue=0;
    public void start()
    {
       keyframe = System.nanoTime();
    }
    public void finish(){

       // Overwrites rather than adds. Nanoseconds are divided by 1e9, so 16,000,000 ns becomes
       // 0.016 s.
       intervalTime = System.nanoTime() - keyframe;
       intervalTime /=1000000000.0f;
    }
    public void reset(){
        lastFrameValue = intervalTime;
        intervalTime=0;
    }
    public void appendTime(float time){
        intervalTime+=time;
    }
    public void setIntervalTime(float time){
        intervalTime=time;
    }
    public float getTime(){
       return intervalTime;
    }


    @Override
    public String toString() {
        return Mathf.floatToString(lastFrameValue*1000.0f,0)+" ms";
    }
}

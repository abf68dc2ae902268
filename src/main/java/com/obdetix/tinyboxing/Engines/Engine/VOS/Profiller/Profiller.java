/*
 * Keeps engine-wide timing statistics in static state: a rolling frame-rate estimate, a frame-time
 * sample taken once per second, per-stage FrameTimes, named Profile spans and one ad-hoc keyframe
 * timer. PreUpdate resets FrameTimes, so the previous frame's stage times stay readable while the
 * new frame fills the counters. Update feeds one delta time per call into the frame-rate window.
 * Results go to the Android log or to Core.console.
 */
package com.obdetix.tinyboxing.Engines.Engine.VOS.Profiller;

import android.content.Context;
import android.util.Log;

import com.bulletphysics.util.ObjectArrayList;
import com.obdetix.tinyboxing.Core.Core;
import com.obdetix.tinyboxing.Engines.Engine.VOS.Profiller.Extends.FrameTimes;
import com.obdetix.tinyboxing.Engines.Engine.VOS.Profiller.Extends.Memory;
import com.obdetix.tinyboxing.Engines.Engine.VOS.Profiller.Extends.Profile;
import com.obdetix.tinyboxing.Engines.Engine.VOS.Time;
import com.obdetix.tinyboxing.Engines.Utils.Mathematicals.Mathf;

public class Profiller {


    /**
     * The single open span. Pushes do not nest: a later push replaces it, and popProfile() closes
     * only that one.
     */
    public static Profile currentProfile;
    public static void PreUpdate(Context context){
        frameTimes.Reset();
    }

    /**
     * Fills a 30-slot window with delta times and averages it only when the window wraps, so
     * frameRate changes once every 30 calls. Example: thirty deltas of 0.02 s give frameRate 50.
     * An average of 0 gives infinity, which the int cast turns into Integer.MAX_VALUE.
     */
    public static void  Update(Context context){
        addFrame();

        frameTimesHistory[currentFrameHistory] =  Time.getDeltaTime();
        currentFrameHistory++;
        if(currentFrameHistory>= frameTimesHistory.length){
          currentFrameHistory=0;
          float sum=0;
          for (float delta :
                  frameTimesHistory) {
              sum+=delta;
          }

          frameTimeMid=(sum/frameTimesHistory.length);
          frameRate=(int)(1.0f/(frameTimeMid));
        }
    }
    private static long startTime = System.nanoTime();
    public static int frameLimit = 60;
    public static int frameRate = 60;
    public static float frameTimeMid=60;
    public static float frameTime = 0.0f;
    public static FrameTimes frameTimes = new FrameTimes();
    public static ObjectArrayList<Profile> profiles = new ObjectArrayList<Profile>();
    public static float[] frameTimesHistory = new float[30];
    public static int currentFrameHistory =0;

    /**
     * Samples the current delta in milliseconds at most once per second. Between samples frameTime
     * holds that one value, not an average.
     */
    public static void addFrame(){
        if(System.nanoTime() - startTime >= 1000000000){
            startTime = System.nanoTime();
            frameTime = Mathf.floatDecimals(Time.getDeltaTime()*1000.0f,2);
        }
    }

    public static void logFrame(){

        Core.console.Log("FPS: "+frameRate);

    }
    public static void LogSceneObJCount(){
        Core.console.Log("Scene Objs: "+Core.worldController.loadedScene.ObjCount);

    }
    /**
     * memory is created only by updateMemory, so that must run first or the RAM field throws
     * NullPointerException.
     */
    public static void logAdvanced(){
        Log.d("PROFILLER","FPS:"+
                Profiller.frameRate+" "+
                Mathf.floatToString(Time.getDeltaTime()*1000.0f, 0)+" MS  "+
                "Active Obj Count:"+Core.worldController.loadedScene.ObjCount +"  "+
                "MATS:"+Core.engine.graphicsEngine.materialManager.materials.size()+ "  "+
                "RAM:"+memory.formatToText(memory.VMHeap));
        frameTimes.logDump();
    }
    public static Memory memory;


    public static void updateMemory(Context context){
        if(memory==null)
            memory=new Memory();
        memory.Update(context);
    }


    /**
     * Profiles are matched by name alone, not TAG, so one name used under two tags shares a single
     * Profile.
     */
    public static void pushProfile(String TAG, String name){
        for (Profile profile :
                profiles) {
            if(profile.name.equals(name)) {
                currentProfile=profile;
                currentProfile.push();
                return;
            }
        }

        currentProfile=new Profile(TAG,name);
        profiles.add(currentProfile);
        currentProfile.push();


    }
    /**
     * Clears currentProfile, so a second call without a new push throws NullPointerException.
     */
    public static void  popProfile(){
        currentProfile.pop();
        currentProfile=null;
    }
    /**
     * Leaves currentProfile untouched. An unknown name does nothing.
     */
    public static void  popProfile(String name){
        for (Profile profile :
                profiles) {
            if(profile.name.equals(name)) {

                profile.pop();
                return;
            }
        }
    }
    /**
     * Because push resets before starting, the logged value is the previous push/pop span, not the
     * one just closed.
     */
    public static void  PopDumpProfile(){
        currentProfile.pop();
        Log.d(currentProfile.TAG,currentProfile.toString());
        currentProfile=null;
    }


    public static void dumpProfiles(String TAG){
        for (Profile profile :
                profiles) {
            if(profile.TAG.equals(TAG)) {

                Log.d(TAG,profile.toString());
            }
        }
    }





    private static long keyframe = System.nanoTime();
    public static void addKeyframe(){

        keyframe = System.nanoTime();
    }
    public static float keyframeTime = 0;
    public static float counterToLog = 0;
/**
 * Seconds since the last addKeyframe, logged through the console's error channel.
 */
public static void finishKeyframe(String name){

        keyframeTime = System.nanoTime() - keyframe;
        keyframeTime /=1000000000;

        Core.console.LogError("Proffiler keyframe: ("+name+") "+ Mathf.floatToString(keyframeTime,4));
      }



}

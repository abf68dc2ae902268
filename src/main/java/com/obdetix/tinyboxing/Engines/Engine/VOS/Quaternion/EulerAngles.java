/*
 * Converts a quaternion into roll, pitch and yaw in degrees, stored in vector as x, y and z. When
 * roll and yaw are both exactly 180 or both -180, it rewrites the angles as a pitch past 90
 * degrees with zero roll and yaw. Negative pitch is then shifted up by 360.
 */
package com.obdetix.tinyboxing.Engines.Engine.VOS.Quaternion;

import com.obdetix.tinyboxing.Engines.Engine.VOS.Vector.Vector3.Vector3;

public class EulerAngles {
    public Vector3 vector=new Vector3();
    public EulerAngles(){

    }


    /**
     * A null quaternion leaves vector holding its previous angles.
     */
    public void generateEuler(Quaternion q){
        if(q!=null)
        generateEuler(q.w,q.x,q.y,q.z);
    }

    public void generateEuler(float w, float x, float y, float z){

        // roll (x-axis rotation)
        double sinr_cosp = 2 * (w * x + y * z);
        double cosr_cosp = 1 - 2 * (x * x + y * y);
        double roll = Math.atan2(sinr_cosp, cosr_cosp);

        // pitch (y-axis rotation)
        double sinp = 2 * (w * y - z * x);
        double pitch;
        // asin is defined only on [-1, 1], and rounding can push sinp slightly past it, so pitch
        // is clamped to ±90 degrees with sinp's sign instead.
        if (Math.abs(sinp) >= 1)
            pitch = Math.copySign(Math.PI / 2, sinp); // use 90 degrees if out of range
        else
            pitch = Math.asin(sinp);

        // yaw (z-axis rotation)
        double siny_cosp = 2 * (w * z + x * y);
        double cosy_cosp = 1 - 2 * (y * y + z * z);
        double yaw = Math.atan2(siny_cosp, cosy_cosp);

        if(vector==null)
            vector=new Vector3();

        vector.x=(float)Math.toDegrees(roll);
        vector.y=(float)Math.toDegrees(pitch);
        vector.z=(float)Math.toDegrees(yaw);





        // Example: roll 180, yaw 180 and pitch 30 give dif 60, so pitch becomes 150 with roll and
        // yaw 0. Pitch -30 becomes -150, which the shift below turns into 210.
        if(vector.x==180&&vector.z==180){
            float dif=90-Math.abs(vector.y);
            if(vector.y<0){
                vector.y=-90-dif;
            }
            else{
                vector.y=90+dif;
            }
            vector.x=0;
            vector.z=0;

        }
        else if(vector.x==-180&&vector.z==-180){
            float dif=90-Math.abs(vector.y);
            vector.y=90+dif;
            vector.x=0;
            vector.z=0;
        }
        // replaces a negative zero with a positive one
        if(vector.x==-0)
            vector.x=0;
        if(vector.z==-0)
            vector.z=0;


        // For example, pitch -45 becomes 315.
        if(vector.y<0){
            vector.y+=360;
        }
    }

    @Override
    public String toString() {
        return vector.toString();
    }

    public String toString(int decimals) {
        return vector.toString(decimals);
    }

    public void TurnGarbage() {
    vector.TurnGarbage();
    }
}

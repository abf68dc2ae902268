/*
 * Inspects the GPU once a GL surface exists. It marks the GPU unsupported when the renderer name
 * contains a listed chip name, picks the shader precision keyword for the engine settings, then
 * notifies the optional listener. The results live in static fields, so they reflect the most
 * recent surface.
 */
package com.obdetix.tinyboxing.Engines.Engine.Renders;

import android.opengl.GLES20;

import com.obdetix.tinyboxing.Core.Core;
import com.obdetix.tinyboxing.Engines.Graphics.VOS.GLES202;

import java.nio.IntBuffer;

public class RendererConfigsChecker {
    public static OnConfigsGetted onConfigsGetted;

    public static String gpuName;
    public static boolean supportedGPU;
    public static String[] unsuportedGPUs = {"Mali-400", "Adreno 308", "Mali-450", "Mali-T830", "Mali-G71", "Mali-T820"};

    public static void onSurfaceCreated(){
        // Both checks run before the listener is called, so it sees the final values.
        checkSupportedGPU();
        calculatePrecision();

        if(onConfigsGetted != null) onConfigsGetted.onLoaded();
    }

    public static void checkSupportedGPU(){
        String rendererName = GLES202.glGetString(GLES20.GL_RENDERER);

        // When the renderer string is null, gpuName and supportedGPU keep their earlier values,
        // which are null and false on the first run.
        if(rendererName != null) {
            gpuName = rendererName;
            System.out.println("GPU NAME "+rendererName);

            supportedGPU = true;
            for (String unsuportedGPU : unsuportedGPUs){
                // The match is a substring test, so a longer renderer name that contains a listed
                // entry also counts as unsupported.
                if(rendererName.contains(unsuportedGPU) == true){
                    System.out.println("Unsuported GPU");

                    supportedGPU = false;

                    break;
                }
            }
        }
    }

    public static void calculatePrecision(){
        IntBuffer range = IntBuffer.allocate(2);
        IntBuffer precision = IntBuffer.allocate(1);

        // These sentinels remain if the query writes nothing, and then the check below selects
        // mediump.
        range.put(0, -999);
        range.put(1, -999);
        precision.put(0, -999);

        GLES202.glGetShaderPrecisionFormat(GLES20.GL_VERTEX_SHADER, GLES20.GL_HIGH_FLOAT, range, precision);

        // The query reports precision in bits. 23 matches the mantissa of a 32-bit float, so 23
        // selects highp and a value such as 10 selects mediump.
        if(precision.get(0) >= 23){
            Core.settingsController.engine.HIGH_PRECISION = "highp";
        }
        else {
            Core.settingsController.engine.HIGH_PRECISION = "mediump";
        }
    }
}

/*
 * Serializable settings holding one ShaderConfig per shader name plus two light-count limits.
 * @Expose marks fields for Gson and leaves needsSave out. searchShader returns the first entry
 * whose name matches, skipping null entries. Otherwise it builds a new entry from the ShaderV2
 * version, appends it and returns it.
 */
package com.obdetix.tinyboxing.Engines.Graphics.VOS;

import com.google.gson.annotations.Expose;
import com.obdetix.tinyboxing.Engines.Engine.Renders.ShaderV2.ShaderV2;

import java.io.Serializable;
import java.util.ArrayList;

public class Configs implements Serializable{

    @Expose
    public ArrayList<ShaderConfig> shaderConfigs = null;

    @Expose
    public int LIGHTS_FIT_IN_16_VARYING = 0;

    @Expose
    public int LIGHTS_FIT_IN_256_UNIFORMS = 0;

    public boolean needsSave = false;

    public Configs(int LIGHTS_FIT_IN_16_VARYING, int LIGHTS_FIT_IN_256_UNIFORMS){
        shaderConfigs = new ArrayList<>();
        this.LIGHTS_FIT_IN_16_VARYING = LIGHTS_FIT_IN_16_VARYING;
        this.LIGHTS_FIT_IN_256_UNIFORMS = LIGHTS_FIT_IN_256_UNIFORMS;
    }

    public ShaderConfig searchShader(String name, ShaderManager shaderManager){
        for (ShaderConfig config : shaderConfigs) {
            if(config != null){
                if(config.name.equals(name)){
                    return config;
                }
            }
        }
        ShaderV2 shader = shaderManager.getShaderV2(name);
        // New entries start with both boolean arguments false.
        ShaderConfig config = new ShaderConfig(name, shader.version, false, false);
        shaderConfigs.add(config);
        return config;
    }
}

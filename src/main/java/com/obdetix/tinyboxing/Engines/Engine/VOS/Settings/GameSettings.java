/*
 * Groups the cloud and Java settings into one serializable object. Each getter recreates its
 * section when the field is null, so callers never receive null even when loaded data lacked that
 * section. The pendingSaves flag is not persisted.
 */
package com.obdetix.tinyboxing.Engines.Engine.VOS.Settings;

import com.google.gson.annotations.Expose;

import java.io.Serializable;

public class GameSettings implements Serializable {

    @Expose
    private CloudSettings cloudSettings = new CloudSettings();
    @Expose
    private JavaSettings javaSettings = new JavaSettings();

    /**
     * Transient, so Java serialization and Gson's default rules skip it; it is true on every
     * instance because the constructor sets it.
     */
    public transient boolean pendingSaves = false;

    public GameSettings() {
        pendingSaves = true;
    }

    public CloudSettings getCloudSettings() {
        if(cloudSettings == null) { cloudSettings = new CloudSettings(); }
        return cloudSettings;
    }

    public JavaSettings getJavaSettings() {
        if(javaSettings == null) { javaSettings = new JavaSettings(); }
        return javaSettings;
    }



}

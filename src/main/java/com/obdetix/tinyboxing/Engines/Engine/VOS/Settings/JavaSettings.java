/*
 * Holds one exposed flag, automaticCompiler, true by default, as serializable settings.
 */
package com.obdetix.tinyboxing.Engines.Engine.VOS.Settings;

import com.google.gson.annotations.Expose;

import java.io.Serializable;

public class JavaSettings implements Serializable {

    @Expose
    public boolean automaticCompiler = true;

}

/*
 * Holds a single exposed string token, empty by default, as serializable settings.
 */
package com.obdetix.tinyboxing.Engines.Engine.VOS.Settings;

import com.google.gson.annotations.Expose;

import java.io.Serializable;

public class CloudSettings implements Serializable {
    @Expose

    public String token = "";
}

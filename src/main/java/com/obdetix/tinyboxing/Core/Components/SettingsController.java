package com.obdetix.tinyboxing.Core.Components;

import com.obdetix.tinyboxing.Engines.Engine.VOS.Settings.EngineSettings;

public class SettingsController {
    public EngineSettings engine = new EngineSettings();
}

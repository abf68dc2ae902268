package com.obdetix.tinyboxing.Core.Components;

import android.content.Context;

import com.google.gson.JsonParseException;
import com.obdetix.tinyboxing.Core.Core;
import com.obdetix.tinyboxing.Engines.Engine.VOS.Settings.EngineSettings;
import com.obdetix.tinyboxing.Engines.Engine.VOS.Settings.GameSettings;

/**
 * The engine's settings, and the project's (gameSettings), which are read from the project's
 * GAME_SETTINGS_FILE and saved into it.
 */
public class SettingsController {
    public static final String GAME_SETTINGS_FILE = "GameSettings.json";

    public EngineSettings engine = new EngineSettings();
    public GameSettings gameSettings = new GameSettings();

    /**
     * A project without the file, or with one that cannot be read (told through the console), gets
     * the default settings.
     */
    public void loadGameSettings(Context context) {
        String json = Core.classExporter.loadJson(GAME_SETTINGS_FILE, context);
        GameSettings loaded = null;
        try {
            loaded = json != null ? Core.classExporter.getBuilder().fromJson(json, GameSettings.class) : null;
        } catch (JsonParseException e) {
            Core.console.LogError("The settings file " + GAME_SETTINGS_FILE + " could not be read: " + e.getMessage());
        }
        gameSettings = loaded != null ? loaded : new GameSettings();
    }

    public void saveGameSettings(Context context) {
        Core.classExporter.exportJson(GAME_SETTINGS_FILE, Core.classExporter.getBuilder().toJson(gameSettings), context);
        gameSettings.pendingSaves = false;
    }
}

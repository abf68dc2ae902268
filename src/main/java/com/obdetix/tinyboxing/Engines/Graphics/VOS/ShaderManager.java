package com.obdetix.tinyboxing.Engines.Graphics.VOS;

import android.content.Context;
import android.opengl.GLES20;

import com.google.gson.Gson;
import com.obdetix.tinyboxing.Core.Core;
import com.obdetix.tinyboxing.Engines.Engine.Renders.ShaderV2.ChangeBlend;
import com.obdetix.tinyboxing.Engines.Engine.Renders.ShaderV2.ShaderEntry;
import com.obdetix.tinyboxing.Engines.Engine.Renders.ShaderV2.ShaderRequests;
import com.obdetix.tinyboxing.Engines.Engine.Renders.ShaderV2.ShaderV2;
import com.obdetix.tinyboxing.Engines.Engine.Renders.ShaderV3.ShaderV3;

import java.util.HashMap;
import java.util.Map;

/**
 * Finds the engine's shaders by name ("Engine/FullScreenQuad/FullScreenQuad",
 * "Standard/Specular", ...). Returns null for a name it does not know.
 *
 * A shader named N is described by the asset "Engine/Shaders/N.json": its name, version and
 * entries, and either its own "vertex" and "fragment" GLSL files, "requests" and "blend", or
 * "passes" ("color", "depth", "light", "shadow"), each given that way. GLSL files are named
 * relative to the description's folder, and "{PRECISION}" in them becomes the float precision the
 * GPU checks chose. A pass of N is also a ShaderV2 of its own, named "N/color" and so on.
 */
public class ShaderManager {

    private static final String FOLDER = "Engine/Shaders/";
    private static final String PRECISION = "{PRECISION}";

    public Context context;

    /**
     * What this GPU knows of each shader loaded, and how many lights the light buffer adds up
     * before it saturates (LIGHTS_FIT_IN_256_UNIFORMS).
     */
    public Configs configs = new Configs(4, 8);

    private final Map<String, ShaderV2> shadersV2 = new HashMap<>();
    private final Map<String, ShaderV3> shadersV3 = new HashMap<>();

    /**
     * Reads a text asset, or gives null; the two-argument form reads a file of a folder.
     */
    private final LTInterface textLoader = new LTInterface() {
        @Override
        public String load(String file_internal) {
            return Core.classExporter.loadJson("@@ASSET@@" + file_internal, context);
        }

        @Override
        public String load(String local, String internal) {
            return load(local + "/" + internal);
        }
    };

    /**
     * A pass with "blend": "Additive" adds its output to what is drawn already.
     */
    private static final ChangeBlend ADDITIVE = new ChangeBlend() {
        @Override
        public void SetBlendMode(Context context) {
            GLES202.glBlendFunc(GLES20.GL_ONE, GLES20.GL_ONE);
        }
    };

    private static class Description {
        String name;
        int version;
        ShaderEntry[] entries;
        String vertex, fragment, blend;
        ShaderRequests requests;
        Map<String, Description> passes;
    }

    public ShaderManager(Context context) {
        this.context = context;
    }

    public ShaderV2 getShaderV2(String name) {
        if (!shadersV2.containsKey(name)) {
            Description description = read(name);
            shadersV2.put(name, description == null || description.passes != null ? null : build(description, description.name, name));
        }
        return shadersV2.get(name);
    }

    public ShaderV3 getShaderV3(String name) {
        if (!shadersV3.containsKey(name)) {
            Description d = read(name);
            ShaderV3 shader = null;
            if (d != null && d.passes != null) {
                shader = new ShaderV3(d.name, entries(d),
                        pass(d, "color", name), pass(d, "depth", name), pass(d, "light", name), pass(d, "shadow", name));
            }
            shadersV3.put(name, shader);
        }
        return shadersV3.get(name);
    }

    private ShaderV2 pass(Description shader, String key, String name) {
        Description pass = shader.passes.get(key);
        if (pass == null) {
            return null;
        }
        pass.version = shader.version;
        pass.entries = entries(shader);
        return build(pass, shader.name + "/" + key, name);
    }

    private ShaderV2 build(Description d, String shaderName, String name) {
        String folder = FOLDER + name.substring(0, Math.max(0, name.lastIndexOf('/')));
        Replacement[] replacements = {new Replacement(PRECISION, Core.settingsController.engine.HIGH_PRECISION)};
        String vertex = textLoader.load(folder, d.vertex);
        String fragment = textLoader.load(folder, d.fragment);
        if (vertex == null || fragment == null) {
            Core.console.LogError("Shader " + name + " misses its GLSL: " + (vertex == null ? d.vertex : d.fragment));
            return null;
        }
        ShaderRequests requests = d.requests != null ? d.requests : new ShaderRequests();
        if ("Additive".equals(d.blend)) {
            requests.changeBlend = ADDITIVE;
        }
        ShaderV2 shader = new ShaderV2(shaderName, ShaderBuilder.build(vertex, replacements), ShaderBuilder.build(fragment, replacements),
                entries(d), requests).setVersion(d.version);
        shadersV2.put(shaderName, shader);
        configs.searchShader(shaderName, this);
        return shader;
    }

    private static ShaderEntry[] entries(Description d) {
        return d.entries != null ? d.entries : new ShaderEntry[0];
    }

    private Description read(String name) {
        String json = textLoader.load(FOLDER + name + ".json");
        Description description = null;
        try {
            description = new Gson().fromJson(json, Description.class);
        } catch (Exception e) {
            Core.console.LogError("Shader " + name + " has an invalid description: " + e);
            return null;
        }
        if (description == null) {
            Core.console.LogError("Shader not found: " + name);
        } else if (description.name == null) {
            description.name = name;
        }
        return description;
    }
}

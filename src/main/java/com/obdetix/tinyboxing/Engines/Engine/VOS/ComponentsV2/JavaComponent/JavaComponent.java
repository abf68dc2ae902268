package com.obdetix.tinyboxing.Engines.Engine.VOS.ComponentsV2.JavaComponent;

import android.content.Context;

import com.google.gson.JsonElement;
import com.google.gson.annotations.Expose;
import com.obdetix.tinyboxing.Core.Core;
import com.obdetix.tinyboxing.Engines.Engine.Engine;
import com.obdetix.tinyboxing.Engines.Engine.NodeScript.Executors.Variables.Variable;
import com.obdetix.tinyboxing.Engines.Engine.VOS.ComponentsV2.Component;
import com.obdetix.tinyboxing.Engines.Engine.VOS.ObjectOriented.GameObject.GameObject;
import com.obdetix.tinyboxing.Engines.Engine.VOS.Profiller.Profiller;

import java.util.ArrayList;
import java.util.List;

/**
 * Hosts a user's script: an object of the class className names (found through Core.jCompiller),
 * which extends JAVARuntime.Component. The script's public fields are saved with the world as
 * variables (ClassInspector.storeVariables) and set again when the script is created.
 */
public class JavaComponent extends Component {
    public static final String SERIALIZED_NAME = "JavaComponent";

    @Expose
    public String className;
    @Expose
    public List<Variable> variables = new ArrayList<>();

    public transient JAVARuntime.Component script;

    public JavaComponent() {
        super(SERIALIZED_NAME);
    }

    /**
     * Starts the script.
     */
    @Override
    public void start(GameObject gameObject, Engine engine, Context context, boolean playing) {
        if (getScript() != null) {
            timed(script::start);
        }
    }

    /**
     * The script, created and given its saved fields when it is first asked for: on this
     * component's start, or before it by a field of another script that refers to it
     * (ClassInspectorDic). A class that cannot be found, or that is not a script component, is
     * told through the console, and gives null.
     */
    public JAVARuntime.Component getScript() {
        if (script != null) {
            return script;
        }
        Class scriptClass = Core.jCompiller.trySearchClass(className);
        if (scriptClass == null || !JAVARuntime.Component.class.isAssignableFrom(scriptClass)) {
            Core.console.LogError("Script class not found: " + className);
            return null;
        }
        try {
            script = (JAVARuntime.Component) scriptClass.newInstance();
        } catch (InstantiationException | IllegalAccessException e) {
            Core.console.LogError("The script " + className + " could not be created: " + e);
            return null;
        }
        script.javaComponent = this;
        ClassInspector.restoreVariables(variables, scriptClass, script);
        return script;
    }

    @Override
    public void update(GameObject gameObject, Engine engine, Context context, boolean playing) {
        if (script != null) {
            timed(script::update);
        }
    }

    /**
     * Runs a call of the script, its time added to the frame's SCRIPTS_UPDATE.
     */
    private static void timed(Runnable call) {
        long begin = System.nanoTime();
        call.run();
        Profiller.frameTimes.SCRIPTS_UPDATE.appendTime((System.nanoTime() - begin) / 1000000000.0f);
    }

    @Override
    public JsonElement serialize(Context context) {
        if (script != null) {
            variables = ClassInspector.storeVariables(script.getClass(), script);
        }
        return super.serialize(context);
    }

    @Override
    public String getTittle() {
        return className;
    }

    @Override
    public Type getType() {
        return Type.JavaComponent;
    }
}

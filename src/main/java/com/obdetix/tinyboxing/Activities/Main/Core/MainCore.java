package com.obdetix.tinyboxing.Activities.Main.Core;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.opengl.GLSurfaceView;
import android.os.Bundle;

import com.obdetix.tinyboxing.Core.Core;
import com.obdetix.tinyboxing.Engines.Engine.Renders.OGLRenderer;
import com.obdetix.tinyboxing.Engines.Engine.Renders.OnConfigsGetted;
import com.obdetix.tinyboxing.Engines.Engine.Renders.RendererConfigsChecker;
import com.obdetix.tinyboxing.Engines.Utils.Models.DAE;

/**
 * The player. Its intent extras name the project ("project": a folder, or "@@ASSET@@<name>"),
 * the world file in it ("world") and, optionally, a .dae file of the project to import into the
 * world ("import").
 */
public class MainCore extends Activity {

    public interface PageToMainListener {
        Context getContext();
    }

    public static PageToMainListener pageToMainListener;

    public GLSurfaceView surfaceView;
    public OGLRenderer renderer;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        final Context context = this;
        pageToMainListener = new PageToMainListener() {
            @Override
            public Context getContext() {
                return context;
            }
        };

        Intent intent = getIntent();
        String project = intent.getStringExtra("project");
        String world = intent.getStringExtra("world");
        String importFile = intent.getStringExtra("import");

        Core.init(this, project);
        Core.worldController.loadWorld(world, this);
        if (importFile != null && !importFile.isEmpty()) {
            DAE.importFile(importFile, this, true);
        }

        RendererConfigsChecker.onConfigsGetted = new OnConfigsGetted() {
            @Override
            public void onLoaded() {
                Core.console.Log("GPU " + RendererConfigsChecker.gpuName
                        + (RendererConfigsChecker.supportedGPU ? "" : " (not supported)")
                        + ", shader precision " + Core.settingsController.engine.HIGH_PRECISION);
            }
        };

        surfaceView = new GLSurfaceView(this);
        surfaceView.setEGLContextClientVersion(2);
        renderer = new OGLRenderer(this, OGLRenderer.Type.Normal);
        surfaceView.setRenderer(renderer);
        setContentView(surfaceView);
    }

    @Override
    protected void onResume() {
        super.onResume();
        surfaceView.onResume();
    }

    @Override
    protected void onPause() {
        surfaceView.onPause();
        super.onPause();
    }

    @Override
    protected void onDestroy() {
        Core.engine.graphicsEngine.destroy();
        super.onDestroy();
    }
}

package com.obdetix.tinyboxing.Core.Components;

import android.content.Context;

import com.obdetix.tinyboxing.Core.Core;

import java.io.File;
import java.io.IOException;
import java.net.URI;
import java.net.URL;
import java.net.URLClassLoader;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import javax.tools.Diagnostic;
import javax.tools.DiagnosticCollector;
import javax.tools.JavaCompiler;
import javax.tools.JavaFileObject;
import javax.tools.StandardJavaFileManager;
import javax.tools.ToolProvider;

public class JCompiller {

    /**
     * Classes in these packages belong to the engine, its script API or the platform: they are
     * never script classes.
     */
    private static final String[] NOT_SCRIPTS = {"java.", "javax.", "android.", "JAVARuntime.", "com.obdetix.tinyboxing."};

    /**
     * Where trySearchClass looks: once compile has run, a loader over the compiled scripts whose
     * parent is the engine's own class loader, so the scripts and the engine share JAVARuntime.
     */
    private ClassLoader scripts = JCompiller.class.getClassLoader();

    /**
     * Compiles every .java file under the project folder (each in the package it declares) with the
     * JDK's compiler, against the engine's classes, into a new folder of the app's cache, where
     * trySearchClass then looks first. A file that does not compile is told through the console
     * with its line and left out; the others are compiled again without it.
     */
    public void compile(Context context) {
        String location = Core.projectController.getLoadedProjectLocation(context);
        if (location == null || !new File(location).isDirectory()) {
            return;
        }
        Path project = new File(location).getAbsoluteFile().toPath();
        List<File> sources;
        try (Stream<Path> files = Files.walk(project)) {
            sources = files.filter(file -> file.toString().endsWith(".java")).map(Path::toFile).collect(Collectors.toList());
        } catch (IOException e) {
            Core.console.LogError("The scripts could not be compiled: " + e);
            return;
        }
        if (sources.isEmpty()) {
            return;
        }
        JavaCompiler compiler = ToolProvider.getSystemJavaCompiler();
        try (StandardJavaFileManager fileManager = compiler.getStandardFileManager(null, null, StandardCharsets.UTF_8)) {
            Path output = Files.createTempDirectory(context.getCacheDir().toPath(), "scripts");
            scripts = new URLClassLoader(new URL[]{output.toUri().toURL()}, JCompiller.class.getClassLoader());
            List<String> options = Arrays.asList("-d", output.toString(), "-proc:none", "-classpath", classPath());
            while (!sources.isEmpty()) {
                DiagnosticCollector<JavaFileObject> diagnostics = new DiagnosticCollector<>();
                boolean compiled = compiler.getTask(null, fileManager, diagnostics, options, null,
                        fileManager.getJavaFileObjectsFromFiles(sources)).call();
                Set<File> failed = new HashSet<>();
                for (Diagnostic<? extends JavaFileObject> diagnostic : diagnostics.getDiagnostics()) {
                    if (diagnostic.getKind() == Diagnostic.Kind.ERROR && diagnostic.getSource() != null) {
                        File file = new File(diagnostic.getSource().toUri());
                        failed.add(file);
                        Core.console.LogError("Script " + project.relativize(file.toPath()) + ":"
                                + diagnostic.getLineNumber() + ": " + diagnostic.getMessage(null));
                    }
                }
                if (compiled || !sources.removeAll(failed)) {
                    break;
                }
            }
        } catch (IOException e) {
            Core.console.LogError("The scripts could not be compiled: " + e);
        }
    }

    /**
     * The class path of the running app, and the folder or jar that holds the script API, which a
     * class loader of a test host may not show in it.
     */
    private static String classPath() {
        String api = JCompiller.class.getResource("/JAVARuntime/Component.class").toString();
        api = api.replaceFirst("^jar:", "").replaceFirst("!?/JAVARuntime/Component\\.class$", "");
        return new File(URI.create(api)).getPath() + File.pathSeparator + System.getProperty("java.class.path");
    }

    /**
     * The script class of that name among the compiled scripts and the classes the app holds, or
     * null when there is none.
     */
    public Class trySearchClass(String className) {
        if (className == null) {
            return null;
        }
        for (String prefix : NOT_SCRIPTS) {
            if (className.startsWith(prefix)) {
                return null;
            }
        }
        try {
            return Class.forName(className, true, scripts);
        } catch (ClassNotFoundException | LinkageError e) {
            return null;
        }
    }
}

/*
 * Loads an image texture from packaged assets or from the loaded project's folder and keeps a
 * mutable ARGB_8888 copy for pixel edits. It then flags that copy through scheduledOpenglUpload
 * for code that performs the OpenGL upload. update() is polled: when pendingLoad is set and no
 * load is running, it starts a thread that waits its turn in TextureLoaderQueue.list, calls
 * prepareImage, and then raises the upload flag. prepareImage reads a per-file JSON config unless
 * forcedTexConfig is set, then asks loadBitmap for the pixels; a ".texture" variant is preferred
 * unless loadOriginal is true. getPixel, setPixel and apply all throw until prepareImage has
 * produced a bitmap.
 */
package com.obdetix.tinyboxing.Engines.Engine.VOS.Texture;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.google.gson.Gson;
import com.obdetix.tinyboxing.Core.Core;
import com.obdetix.tinyboxing.Engines.Engine.Engine;
import com.obdetix.tinyboxing.Engines.Engine.VOS.Color.ColorINT;
import com.obdetix.tinyboxing.Engines.Graphics.VOS.TextureLoaderQueue;
import com.obdetix.tinyboxing.Utils.FormatDictionaries;
import com.obdetix.tinyboxing.Utils.StringFunctions.StringUtils;

import java.io.File;
import java.io.InputStream;
import java.io.Serializable;
import java.util.concurrent.atomic.AtomicBoolean;

public class Texture implements Serializable {

    public enum Type {
        Normal,
        Color,
        Depth

    }

    public int height;
    public int width;
    /**
     * Transient, so a deserialized texture starts with ID 0.
     */
    public transient int ID = 0;
    public int oglWidht;
    public int oglHeight;
    public boolean isValidID = false;
    /**
     * Transient, so it is null after deserialization; null means not prepared, and prepareImage
     * loads it again on its next call.
     */
    public transient Bitmap bitmap = null;
    public boolean loadedInOpenGL;
    public Type type;

    /**
     * Set by the load thread and by apply(); no shown code clears it.
     */
    public AtomicBoolean scheduledOpenglUpload = new AtomicBoolean();
    /**
     * Consumed by update(), which clears it on every call where it was set, whether or not a load
     * thread started.
     */
    public AtomicBoolean pendingLoad = new AtomicBoolean();
    public boolean isOnController = false;


    public String file;
    public TexConfig texConfig = null;
    /**
     * When non-null, prepareImage skips reading the ".config" file and leaves texConfig as it is.
     */
    public TexConfig forcedTexConfig = null;
    /**
     * True from the moment update() starts a load thread until that thread has finished
     * prepareImage.
     */
    public AtomicBoolean blockUpdate = new AtomicBoolean();

    public AtomicBoolean isLoaded = new AtomicBoolean();



    /**
     * The bitmap starts null, so prepareImage must run before any pixel access or apply().
     */
    public Texture(String file) {
        this.file = file;
        this.bitmap = null;
    }

    public Texture() {
    }

    public void update(final Engine engine, final Context context) {
        if (pendingLoad.get()) {
            if (blockUpdate.get()) {
                /*Not yet Ready*/
            } else {
                // Both flags are set before the thread starts, so a second update() call that
                // comes before the thread runs cannot start another load.
                isLoaded.set(false);
                blockUpdate.set(true);
                new Thread(new Runnable() {
                    @Override
                    public void run() {


                        isLoaded.set(false);
                        // On an empty queue the texture adds itself and loads at once. Otherwise
                        // it appends itself and polls: with [A, B] queued, C becomes [A, B, C] and
                        // proceeds only once it reaches index 0.
                        if(!TextureLoaderQueue.list.isEmpty()) {
                            /*Wait this current texture order at queue wait get processed*/
                            TextureLoaderQueue.list.add(Texture.this);

                            // The loop also ends if this texture is removed from the list by other
                            // code.
                            while (TextureLoaderQueue.list.contains(Texture.this) && (TextureLoaderQueue.list.get(0) != Texture.this)) {
                                try {
                                    // Polls every 5 ms; an interrupt is only printed and the wait
                                    // continues.
                                    Thread.sleep(5);
                                } catch (InterruptedException e) {
                                    e.printStackTrace();
                                }
                            }

                        } else {
                            /*Request loading*/
                            TextureLoaderQueue.list.add(Texture.this);
                        }

                        // If the bitmap already exists, prepareImage returns it without reloading.
                        prepareImage(context);
                        blockUpdate.set(false);


                        // Raised even when prepareImage left the bitmap null, so the upload side
                        // sees the flag regardless of the outcome.
                        scheduledOpenglUpload.set(true);
                        // Removing this texture lets the next waiting texture reach index 0.
                        TextureLoaderQueue.list.remove(Texture.this);

                    }
                }).start();


            }
            // Also cleared when blockUpdate was set, so a request made during a running load
            // starts no second load.
            pendingLoad.set(false);
        }
    }



    /**
     * Call after setPixel edits; it only flags the current bitmap for upload.
     */
    public void apply() {
        if (bitmap == null) {
            throw new TextureNotPreparedException("Is necessary to call texture.prepareImage() before applying modifications");
        } else {
            scheduledOpenglUpload.set(true);
        }
    }

    public Bitmap prepareImage(Context context) {
        return prepareImage(context, false);
    }

    /**
     * Returns the cached bitmap when one exists. On a failed load it returns null, and width and
     * height keep their old values.
     */
    public Bitmap prepareImage(Context context, boolean loadOriginal) {
        if (bitmap == null) {

            // These options reach only the project-folder decodeFile calls; asset streams are
            // decoded without them.
            BitmapFactory.Options options = new BitmapFactory.Options();
            // Turning off density scaling keeps the decoded size equal to the stored pixel size.
            options.inScaled = false;

            options.inMutable = false;

            if (forcedTexConfig == null) {
                /*Load Texture Config*/
                try {
                    // Reads a config named after the full file name, e.g. "wood.png" gives
                    // "wood.png.config". Any exception leaves texConfig at its previous value.
                    texConfig = new Gson().fromJson(Core.classExporter.loadJson(this.file + ".config", context), TexConfig.class);
                } catch (Exception e) { /*No Setting File Exists for This*/ }

                /*Create new Config if none is found*/
                if (texConfig == null) {
                    texConfig = new TexConfig();
                }
            }




            try {
                // OutOfMemoryError from loadBitmap is caught inside it, so the catch below handles
                // failures of the copy step.
                Bitmap immuBitmap = loadBitmap(context, options, file, loadOriginal);

                if (immuBitmap != null) {
                    /*Keep a mutable copy so pixels can be edited*/
                    bitmap = immuBitmap.copy(Bitmap.Config.ARGB_8888, true);
                    immuBitmap.recycle();

                }
            } catch (OutOfMemoryError e) {
                e.printStackTrace();
                Core.console.LogError("Failed to alloc enough memory to load texture " + file);

            } catch (Exception e) {
                e.printStackTrace();
            }


            /*Set Image Size*/
            if(bitmap != null) {
                // Width and height are taken from the bitmap only when the load succeeded.
                width = bitmap.getWidth();
                height = bitmap.getHeight();
            }
        }

        return bitmap;
    }

    /**
     * Chooses one of three sources: an asset path, a project that is itself bundled as an asset,
     * or a project folder on the file system. Reassigning file here changes only the parameter,
     * never the field.
     */
    private Bitmap loadBitmap(Context context, BitmapFactory.Options options, String file, boolean loadOriginal) {
        Bitmap decoded = null;

        try {

            if(file.startsWith("@@ASSET@@")) {
                // Removes every occurrence of the marker; e.g. "@@ASSET@@Textures/a.png" becomes
                // "/Textures/a.png", whose fallback resource is "/assets/Textures/a.png".
                String filename = file.replace("@@ASSET@@", "");
                if(!filename.startsWith("/")) {
                    filename = "/"+filename;
                }

                InputStream input = null;

                if(!loadOriginal) {
                    // getResourceAsStream returns null when the resource is absent, which triggers
                    // the fallback to the plain file.
                    input = this.getClass().getResourceAsStream("/assets"+StringUtils.removeExtension(filename)+".texture");
                }

                if(input == null) {
                    input = this.getClass().getResourceAsStream("/assets"+filename);
                }

                decoded = BitmapFactory.decodeStream(input);
                if(input != null) input.close();

                // A null result is logged but still returned, so prepareImage leaves bitmap null.
                if (decoded == null) {
                    Core.console.LogError("FAILED TO FOUND TEXTURE : /assets"+filename);

                }

                return decoded;

            } else if(Core.projectController.getLoadedProjectLocation(context).startsWith("@@ASSET@@")) {
                // Splits at the last slash, and name keeps that slash: "my_dir/a.png" gives path
                // "my_dir", then "mydir", and file becomes "mydir/a.png".
                if(file.contains("/")) {
                    /*Package*/
                    String path = file.substring(0,file.lastIndexOf("/"));
                    String name = file.substring(file.lastIndexOf("/"));

                    if(path.contains("_")) {
                        path = path.replace("_", "");
                    }

                    file = path+name;


                    // A project location of "@@ASSET@@/P" gives "/P/", so the fallback resource is
                    // "/assets/P/mydir/a.png".
                    String destFolder = Core.projectController.getLoadedProjectLocation(context).replace("@@ASSET@@","")+"/";
                    InputStream input = null;

                    if(!loadOriginal) {
                        input = this.getClass().getResourceAsStream("/assets"+destFolder+ StringUtils.removeExtension(file)+".texture");
                    }

                    if(input == null) {
                        input = this.getClass().getResourceAsStream("/assets"+destFolder+ file);
                    }

                    decoded = BitmapFactory.decodeStream(input);
                    if(input != null) input.close();

                } else {
                    /*Main Folder*/

                    if(!file.startsWith("/")) {
                        // Here destFolder has no trailing slash, so the leading slash added to
                        // file supplies the separator.
                        file = "/"+file;
                    }

                    String destFolder = Core.projectController.getLoadedProjectLocation(context).replace("@@ASSET@@","");
                    InputStream input = null;
                    if(!loadOriginal) {
                        input = this.getClass().getResourceAsStream("/assets"+destFolder+ StringUtils.removeExtension(file)+".texture");

                    }
                    if(input == null) {
                        input = this.getClass().getResourceAsStream("/assets"+destFolder+ file);
                    }

                    decoded = BitmapFactory.decodeStream(input);
                    if(input != null) input.close();

                }

            } else {
                // The ".texture" file is chosen when it exists and loadOriginal is false, or when
                // loadUnsupportedFormats returns true; otherwise the original file is decoded.
                boolean loadTexture = false;

                File texture = new File(Core.projectController.getLoadedProjectLocation(context)+"/"+ StringUtils.removeExtension(file)+".texture");

                /*Check any extra formats*/
                if (texture.exists()) {
                    if (!loadOriginal) {
                        loadTexture = true;
                    } else {
                        if (loadUnsupportedFormats(file, context)) {
                            loadTexture = true;
                        }

                    }
                } else {
                    if (loadUnsupportedFormats(file, context)) {
                        loadTexture = true;
                    }
                }

                if (loadTexture) {
                    decoded = BitmapFactory.decodeFile(texture.getAbsolutePath(), options);

                } else {
                    decoded = BitmapFactory.decodeFile(Core.projectController.getLoadedProjectLocation(context)+"/"+file, options);

                }

            }

        } catch (Exception | OutOfMemoryError e) {
            // recycle() clears this texture's bitmap field, not decoded. decoded is returned as it
            // stood, null if the failure came before decoding.
            e.printStackTrace();

            recycle();
            Core.console.LogError("Failed to alloc enough memory to load texture " + file);

        }

        return decoded;
    }

    /**
     * Frees the native pixels and nulls the field, so the next prepareImage call reloads from disk
     * or assets.
     */
    public void recycle() {
        if (bitmap != null) {
            bitmap.recycle();
            bitmap = null;
        }
    }

    /**
     * Compares the file's extension against the TIF and TGA entries of FormatDictionaries.
     */
    public static boolean isUnsupportedFormat(String file) {
        return FormatDictionaries.formatMatch(StringUtils.getExtensionName(file), FormatDictionaries.TIF) ||
                FormatDictionaries.formatMatch(StringUtils.getExtensionName(file), FormatDictionaries.TGA);
    }

    private boolean loadUnsupportedFormats(String file, Context context) {
        return false;
    }

    /**
     * Bitmap.getPixel throws IllegalArgumentException for coordinates outside the bitmap; the
     * packed color int is wrapped in a ColorINT.
     */
    public ColorINT getPixel(int x, int y) {
        if (bitmap == null) {
            throw new TextureNotPreparedException("Is necessary to call texture.prepareImage() before applying modifications");
        } else {
            int pixel = bitmap.getPixel(x, y);
            return new ColorINT(pixel);
        }
    }

    /**
     * This writes to the mutable copy, but nothing is uploaded until apply() is called.
     */
    public void setPixel(int x, int y, ColorINT colorINT) {
        if (bitmap == null) {
            throw new TextureNotPreparedException("Is necessary to call texture.prepareImage() before applying modifications");
        } else {
            bitmap.setPixel(x,y,colorINT.intColor);
        }
    }

    JAVARuntime.Texture run;

    /**
     * Creates the wrapper on the first call and returns that same instance afterward.
     */
    public JAVARuntime.Texture toJAVARuntime() {
        if(run == null) {
            return run = new JAVARuntime.Texture(this);
        } else {
            return run;
        }
    }

    /**
     * Clears only file; the bitmap stays allocated until recycle() is called.
     */
    public void TurnGarbage() {
        this.file = null;
    }

    @Override
    public Texture clone() {



        return this;
    }


}

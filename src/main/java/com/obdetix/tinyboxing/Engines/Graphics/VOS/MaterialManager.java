/*
 * Keeps the registry of Material objects. It loads them from JSON through Core.classExporter,
 * removes duplicates by file path, and writes saveable ones back. On each frame, preRender
 * destroys and drops materials that no model or skinned model renderer links to, then calls
 * preRender on every remaining material. The list is synchronized per call, and its index loops
 * tolerate entries that vanish between the size check and the get. isOnController is set true when
 * a material is added and false when this class removes it. destroy must be the last call, because
 * it sets materials to null and any later method would throw on it.
 */
package com.obdetix.tinyboxing.Engines.Graphics.VOS;

import android.content.Context;

import com.obdetix.tinyboxing.Core.Core;
import com.obdetix.tinyboxing.Engines.Engine.Engine;
import com.obdetix.tinyboxing.Engines.Engine.VOS.Material.Material;
import com.obdetix.tinyboxing.Utils.ListTryGet;

import java.util.ArrayList;
import java.util.Collections;
import java.util.ConcurrentModificationException;
import java.util.LinkedList;
import java.util.List;

public class MaterialManager {

    /**
     * Each single call is synchronized. Iteration also needs the explicit lock that addMaterial
     * takes.
     */
    public List<Material> materials = Collections.synchronizedList(new ArrayList<Material>());
    /**
     * Scratch list for preRender only, emptied at the end of each pass.
     */
    public List<Material> deletedMaterials = new LinkedList<>();
    public Context context;

    public MaterialManager(Context context){
        this.context = context;
    }

    public void preRender(Engine engine){
        for(int x = 0; x < materials.size(); x++){
            Material material = ListTryGet.tryGet(x,materials);
            // Materials whose file starts with "@", or that have no file, are never pruned here.
            if(material!= null && material.file != null && !material.file.startsWith("@")){
                    if(material.getModelRenderesLink().size() == 0 && material.getSkinnedmodelRenderesLink().size() == 0) {
                        deletedMaterials.add(material);
                        material.onDestroy();
                        material.isOnController = false;
                    }
            }
        }
        // Removal waits until after the loop so the indices do not shift while it runs.
        materials.removeAll(deletedMaterials);
        // removeAll with a singleton of null removes every null entry, not just the first.
        materials.removeAll(Collections.singleton(null));
        deletedMaterials.clear();
        for(int x = 0 ; x < materials.size();x++){
            Material material = null;
            try{
                // If another thread shrank the list after the size check, get throws and material
                // stays null, so that slot is skipped.
                material = materials.get(x);
            }catch (Exception e){
                e.printStackTrace();
            }
            if(material != null) {
                material.preRender(engine);
            }
        }
    }

    /**
     * Finds the first material whose file equals file exactly. A null argument never matches. Null
     * slots are queued for removal, but only when no match is found, because an early return drops
     * the queue.
     */
    public Material findMaterial(String file){

        List<Integer> toRemoveMaterial = Collections.synchronizedList(new ArrayList<Integer>());

        for(int x = 0; x < materials.size();x++){
            Material mat = null;
            try{
                // A caught NullPointerException or ConcurrentModificationException leaves mat
                // null, so index x is queued for removal like a null entry.
                mat = materials.get(x);
            }catch (NullPointerException npe){
            }catch(ConcurrentModificationException cme){
            }catch(IndexOutOfBoundsException e){
                // another thread shrank the list, so no index from here on holds an entry
                break;
            }
            if(mat != null){
                if(mat.file != null)
                if (mat.file.equals(file)) {
                    return mat;
                }
            }else{
                toRemoveMaterial.add(x);
            }
        }
        if(toRemoveMaterial.size()>0) {
            // each removal shifts the following indices down by one
            int decrement = 0;
            for (int index : toRemoveMaterial) {
                // index is unboxed, so this calls remove(int) by index. Nulls at 2 and 5 remove
                // index 2, then index 4.
                materials.remove(index - decrement);
                decrement++;
            }
            toRemoveMaterial.clear();
        }
        return null;
    }

    /**
     * Returns null on any parse failure, or when fg.compare rejects the file. Otherwise it
     * registers the material, marked saveable, with file set to this path, or returns the one
     * already registered for this path.
     */
    public Material load(String file){
        Material material = null;
        boolean remove = false;
        try{
            // Any exception from reading or parsing the file is printed and ends the load with
            // null.
            material = Core.classExporter.getBuilder().fromJson(Core.classExporter.loadJson(file, context),Material.class);
        }catch (Exception e){
            e.printStackTrace();
            return null;
        }
        if(material != null) {
            if(material.fg != null) {
                try {
                    // If compare throws, remove stays false and the file is still accepted.
                    remove = !material.fg.compare(context);
                    if(remove){
                        System.out.println("MATERIAL KEY FAILED, IGNORING FILE");
                        Core.eventListeners.openInvalidFileLicense(context, file );
                    }
                }catch (Exception e){
                    e.printStackTrace();
                }
            }
            if(!remove) {
                material.file = file;
                material.saveable = true;
                material.onLoaded();
                // The entries are filled now, not at the first draw, so they can be set before it.
                material.reloadEntries();
                // If a material with the same file is already registered, addMaterial returns that
                // one. This freshly parsed copy is then dropped, even though onLoaded and
                // reloadEntries have already run on it.
                return addMaterial(material);
            }else{
                return null;
            }
        }else{
            Core.console.LogError("Failed to load the material " + file);
        }

        return null;
    }

    /**
     * Removes duplicates only by a non-empty file. A material with a null or empty file is
     * appended each time, even if the same object is already in the list.
     */
    public Material addMaterial(Material mat) {
        if (mat.file != null && !mat.file.isEmpty()) {
            synchronized (materials) {
                for (Material material : materials) {
                    if (material != null && mat.file.equals(material.file)) {
                        return material;
                    }
                }
            }
        }
        materials.add(mat);
        mat.isOnController = true;
        return mat;
    }

    public void removeMaterial(Material mat){
        // isOnController is cleared only when the material was found. remove drops only the first
        // occurrence.
        if(materials.contains(mat)) {
            materials.remove(mat);
            mat.isOnController = false;
        }
    }

    public void removeAll(){
        // Neither calls onDestroy nor clears isOnController on the removed materials.
        materials.clear();
    }

    /**
     * Writes each saveable material as JSON to the path in its own file field. Null slots are
     * skipped.
     */
    public void saveMaterials(){
        for(int x = 0; x < materials.size();x++){
            if(materials.get(x) != null && materials.get(x).saveable) {
                String json = Core.classExporter.getBuilder().toJson(materials.get(x));
                Core.classExporter.exportJson(materials.get(x).file, json, context);
            }
        }
    }

    public void destroy(){
        context = null;
        removeAll();
        materials = null;
    }


}

package com.obdetix.tinyboxing.Engines.Engine.Controllers;

import com.obdetix.tinyboxing.Engines.Engine.VOS.ComponentsV2.HPOP.HPOP;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class HPOPBakeController {

    public List<HPOP> pendingBakeHPOP = Collections.synchronizedList(new ArrayList<>());

    /**
     * Bakes only the oldest queued HPOP on each call, so the queue drains at most one item per
     * update.
     */
    public void update(){
        if(!pendingBakeHPOP.isEmpty()){
            pendingBakeHPOP.remove(0).bake();
        }
    }
}

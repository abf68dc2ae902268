/*
 * Returns increasing integers starting at 2, because the counter begins at 1 and is incremented
 * before it is returned; destroy resets it to 1.
 */
package com.obdetix.tinyboxing.Engines.Graphics.VOS;

import com.obdetix.tinyboxing.Engines.Graphics.VAOS.VBID;

public class VBIDController
{
    private int generatedIDs;

    public VBIDController()
    {
        this.generatedIDs = 1;
    }

    public int generateNewID()
    {
        this.generatedIDs++;
        return this.generatedIDs;
    }

    public void removeID(VBID vbid)
    {
    }

    public void destroy()
    {
        this.generatedIDs = 1;
    }
}

package com.obdetix.tinyboxing.Engines.Engine.VOS.ComponentsV1;

import java.io.Serializable;

/**
 * A V1 area trigger. No V2 counterpart is named, so nothing is read from it yet.
 */
// TODO(v1): its fields and upgrade, once a V2 counterpart is decided.
@Deprecated
public class V1LoaderAreaTrigger implements Serializable {
}

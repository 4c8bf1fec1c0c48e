package com.tellalin.unity;

import com.app.pokktsdk.TellalinConfig;

/**
 * What Unity has set so far: the one config its operations fill and hand on.
 */
public class TellalinState
{
    public static TellalinConfig config = new TellalinConfig();
}

/*
 * Stand-in for the vendor's JTAPI client (javax.telephony and the Avaya TSAPI classes): a small
 * simulated switch driven by typed phone activity. In production the vendor's jar takes its place.
 */
package com.avaya.jtapi.tsapi.impl;

import com.avaya.jtapi.tsapi.LucentAddress;

public class TsapiAddress implements LucentAddress {
    private final String name;

    TsapiAddress(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }

    /** The simulated switch keeps no directory. */
    public String getDirectoryName() {
        return null;
    }
}

/*
 * Stand-in for the vendor's JTAPI client (javax.telephony and the Avaya TSAPI classes): a small
 * simulated switch driven by typed phone activity. In production the vendor's jar takes its place.
 */
package com.avaya.jtapi.tsapi.impl;

import javax.telephony.Address;
import javax.telephony.Connection;
import javax.telephony.callcontrol.CallControlTerminalConnection;

/** One end of a call; at an extension it is also the terminal's connection. */
public class TsapiConnection implements Connection, CallControlTerminalConnection {
    private final Address address;
    private final LucentV7CallImpl call;

    TsapiConnection(Address address, LucentV7CallImpl call) {
        this.address = address;
        this.call = call;
    }

    public Address getAddress() {
        return address;
    }

    public void leave() {
        call.disconnect(false);
    }
}

/*
 * Stand-in for the vendor's JTAPI client (javax.telephony and the Avaya TSAPI classes): a small
 * simulated switch driven by typed phone activity. In production the vendor's jar takes its place.
 */
package com.avaya.jtapi.tsapi.impl;

import javax.telephony.Address;
import javax.telephony.Call;
import javax.telephony.Connection;
import javax.telephony.ProviderEvent;
import javax.telephony.Terminal;
import javax.telephony.callcontrol.CallControlConnectionEvent;
import javax.telephony.callcontrol.events.CallCtlCallEv;
import javax.telephony.events.ConnEv;
import javax.telephony.events.ProvEv;

import com.avaya.jtapi.tsapi.LucentV5CallInfo;
import com.avaya.jtapi.tsapi.OriginalCallInfo;

/** Every event of the simulated switch, for listeners and observers alike. */
public class TsapiEvent implements CallControlConnectionEvent, CallCtlCallEv, ConnEv, LucentV5CallInfo, ProvEv, ProviderEvent {
    private final int id;
    private final int cause;
    private final LucentV7CallImpl call;
    private final Connection connection;

    TsapiEvent(int id, int cause, LucentV7CallImpl call, Connection connection) {
        this.id = id;
        this.cause = cause;
        this.call = call;
        this.connection = connection;
    }

    public int getID() {
        return id;
    }

    public int getCause() {
        return cause;
    }

    public boolean isNewMetaEvent() {
        return false;
    }

    public Call getCall() {
        return call;
    }

    public Connection getConnection() {
        return connection;
    }

    public Terminal getCallingTerminal() {
        return call.callingTerminal;
    }

    public Address getCallingAddress() {
        return call.getCallingAddress();
    }

    public Address getCalledAddress() {
        return call.getCalledAddress();
    }

    public String getUCID() {
        return call.getUCID();
    }

    /** The simulated switch never redirects a call. */
    public OriginalCallInfo getOriginalCallInfo() {
        return null;
    }
}

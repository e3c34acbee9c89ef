/*
 * Stand-in for the vendor's JTAPI client (javax.telephony and the Avaya TSAPI classes): a small
 * simulated switch driven by typed phone activity. In production the vendor's jar takes its place.
 */
package com.avaya.jtapi.tsapi.impl;

import java.util.ArrayList;
import java.util.concurrent.atomic.AtomicLong;

import javax.telephony.Address;
import javax.telephony.CallListener;
import javax.telephony.CallObserver;
import javax.telephony.Connection;
import javax.telephony.callcontrol.CallControlTerminalConnectionListener;
import javax.telephony.events.CallEv;

import com.avaya.jtapi.tsapi.LucentAddress;
import com.avaya.jtapi.tsapi.LucentCall;
import com.avaya.jtapi.tsapi.LucentTerminal;
import com.avaya.jtapi.tsapi.UserToUserInfo;

/**
 * A call of the simulated switch: its UCID, both ends and their connections. Events go to the
 * listeners and observers of the terminals in the call.
 */
public class LucentV7CallImpl implements LucentCall {
    private static final AtomicLong ucids = new AtomicLong(System.currentTimeMillis() * 1000);
    private final String ucid = String.format("%020d", ucids.incrementAndGet());
    private boolean incoming;
    private TsapiAddress callingAddress;
    private TsapiAddress calledAddress;
    TsapiTerminal callingTerminal;
    TsapiTerminal calledTerminal;
    TsapiConnection callingConnection;
    TsapiConnection calledConnection;

    public String getUCID() {
        return ucid;
    }

    public Address getCallingAddress() {
        return callingAddress;
    }

    public Address getCalledAddress() {
        return calledAddress;
    }

    /** Outgoing: the far end is reached through the network. */
    public void connect(LucentTerminal terminal, LucentAddress address, String digits, boolean priority, UserToUserInfo info) {
        try {
            join((TsapiAddress) address, (TsapiTerminal) terminal, TsapiProvider.address(digits), TsapiProvider.terminals.get(digits));
        } catch (Exception e) {
            throw new IllegalArgumentException(e.getMessage());
        }
        fire(calledConnection, cause(), 210);
    }

    /** Incoming: the extension alerts. */
    void ring(TsapiAddress from, TsapiAddress to, TsapiTerminal terminal) {
        join(from, null, to, terminal);
        incoming = true;
        fire(calledConnection, 110, 203, 218);
    }

    private void join(TsapiAddress from, TsapiTerminal fromTerminal, TsapiAddress to, TsapiTerminal toTerminal) {
        callingAddress = from;
        callingTerminal = fromTerminal;
        calledAddress = to;
        calledTerminal = toTerminal;
        callingConnection = new TsapiConnection(from, this);
        calledConnection = new TsapiConnection(to, this);
        TsapiProvider.current = this;
    }

    /** The called side picks up. */
    void answer() {
        if (incoming) fire(callingConnection, cause(), 206, 219);
        else fire(calledConnection, cause(), 206);
    }

    /** The call ends; an unreachable number ends it with cause 103. */
    void disconnect(boolean unreachable) {
        if (TsapiProvider.current == this) TsapiProvider.current = null;
        fire(incoming ? callingConnection : calledConnection, unreachable ? 103 : cause(), 205);
    }

    /** 110 marks an incoming call, 100 a normal one. */
    private int cause() {
        return incoming ? 110 : 100;
    }

    private void fire(Connection connection, int cause, int... ids) {
        int id = ids[0];
        CallEv[] events = new CallEv[ids.length];
        for (int i = 0; i < ids.length; i++) events[i] = new TsapiEvent(ids[i], cause, this, connection);
        TsapiEvent event = (TsapiEvent) events[0];
        for (TsapiTerminal t : new TsapiTerminal[] { callingTerminal, calledTerminal == callingTerminal ? null : calledTerminal }) {
            if (t == null) continue;
            for (CallListener l : new ArrayList<CallListener>(t.listeners)) {
                if (!(l instanceof CallControlTerminalConnectionListener)) continue;
                CallControlTerminalConnectionListener c = (CallControlTerminalConnectionListener) l;
                if (id == 210) c.connectionNetworkReached(event);
                else if (id == 203) c.connectionAlerting(event);
                else if (id == 206) c.connectionEstablished(event);
                else c.connectionDisconnected(event);
            }
            for (CallObserver o : new ArrayList<CallObserver>(t.observers)) o.callChangedEvent(events);
        }
    }
}

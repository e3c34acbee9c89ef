/*
 * Stand-in for the vendor's JTAPI client (javax.telephony and the Avaya TSAPI classes): a small
 * simulated switch driven by typed phone activity. In production the vendor's jar takes its place.
 */
package com.avaya.jtapi.tsapi.impl;

import java.util.ArrayList;
import java.util.List;

import javax.telephony.CallListener;
import javax.telephony.CallObserver;
import javax.telephony.TerminalConnection;
import javax.telephony.callcenter.Agent;
import javax.telephony.callcenter.AgentTerminal;

import com.avaya.jtapi.tsapi.LucentTerminal;

public class TsapiTerminal implements LucentTerminal, AgentTerminal {
    private final String name;
    final List<CallListener> listeners = new ArrayList<CallListener>();
    final List<CallObserver> observers = new ArrayList<CallObserver>();

    TsapiTerminal(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }

    /** A listener or observer added again is kept once. */
    public void addCallListener(CallListener listener) {
        if (!listeners.contains(listener)) listeners.add(listener);
    }

    public void addCallObserver(CallObserver observer) {
        if (!observers.contains(observer)) observers.add(observer);
    }

    public TerminalConnection[] getTerminalConnections() {
        LucentV7CallImpl call = TsapiProvider.current;
        if (call == null) return null;
        if (call.callingTerminal == this) return new TerminalConnection[] { call.callingConnection };
        if (call.calledTerminal == this) return new TerminalConnection[] { call.calledConnection };
        return null;
    }

    /** No agent logs in to the simulated switch. */
    public Agent[] getAgents() {
        return new Agent[0];
    }
}

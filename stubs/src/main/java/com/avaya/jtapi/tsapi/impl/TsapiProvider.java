/*
 * Stand-in for the vendor's JTAPI client (javax.telephony and the Avaya TSAPI classes): a small
 * simulated switch driven by typed phone activity. In production the vendor's jar takes its place.
 */
package com.avaya.jtapi.tsapi.impl;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.telephony.Address;
import javax.telephony.Call;
import javax.telephony.InvalidArgumentException;
import javax.telephony.Provider;
import javax.telephony.ProviderListener;
import javax.telephony.ProviderObserver;
import javax.telephony.Terminal;
import javax.telephony.events.ProvEv;

/**
 * The simulated switch, one per program. The phones and the far end are played by typed lines on
 * standard input, each handed to {@link #type(String)}:
 * dial EXT NUMBER, ring NUMBER EXT, answer, hangup, unreachable, shutdown.
 */
public class TsapiProvider implements Provider {
    static final Map<String, TsapiAddress> addresses = new HashMap<String, TsapiAddress>();
    static final Map<String, TsapiTerminal> terminals = new HashMap<String, TsapiTerminal>();
    static final List<TsapiProvider> providers = new ArrayList<TsapiProvider>();
    static LucentV7CallImpl current;
    private static Thread keyboard;

    private final List<ProviderListener> listeners = new ArrayList<ProviderListener>();
    private final List<ProviderObserver> observers = new ArrayList<ProviderObserver>();

    /**
     * The first provider starts a daemon thread that hands each line of standard input to type;
     * the vendor's provider takes no console input.
     */
    public TsapiProvider() {
        synchronized (TsapiProvider.class) {
            providers.add(this);
            if (keyboard == null) {
                keyboard = new Thread("switch-keyboard") {
                    public void run() {
                        try {
                            BufferedReader in = new BufferedReader(new InputStreamReader(System.in));
                            for (String line = in.readLine(); line != null; line = in.readLine()) {
                                type(line);
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                };
                keyboard.setDaemon(true);
                keyboard.start();
            }
        }
    }

    /** One typed line of phone activity. */
    public static void type(String line) {
        String[] w = line.trim().split("\\s+");
        try {
            switch (w[0]) {
                case "dial":
                    LucentV7CallImpl out = new LucentV7CallImpl();
                    out.connect(terminal(w[1]), address(w[1]), w[2], false, null);
                    break;
                case "ring":
                    current = new LucentV7CallImpl();
                    current.ring(address(w[1]), address(w[2]), terminal(w[2]));
                    break;
                case "answer":
                    if (current != null) current.answer();
                    break;
                case "hangup":
                    if (current != null) current.disconnect(false);
                    break;
                case "unreachable":
                    if (current != null) current.disconnect(true);
                    break;
                case "shutdown":
                    for (TsapiProvider p : new ArrayList<TsapiProvider>(providers)) p.shutdown();
                    break;
                default:
                    System.out.println("switch: dial EXT NUMBER | ring NUMBER EXT | answer | hangup | unreachable | shutdown");
            }
        } catch (Exception e) {
            System.out.println("switch: " + e.getMessage());
        }
    }

    /**
     * Only the form is checked: any all-digit string gets an address, made on first use and reused
     * after. JTAPI's getAddress instead throws InvalidArgumentException for a number outside the
     * provider's domain.
     */
    static synchronized TsapiAddress address(String number) throws InvalidArgumentException {
        valid(number);
        if (!addresses.containsKey(number)) addresses.put(number, new TsapiAddress(number));
        return addresses.get(number);
    }

    static synchronized TsapiTerminal terminal(String name) throws InvalidArgumentException {
        valid(name);
        if (!terminals.containsKey(name)) terminals.put(name, new TsapiTerminal(name));
        return terminals.get(name);
    }

    private static void valid(String number) throws InvalidArgumentException {
        if (number == null || !number.matches("[0-9]+")) {
            throw new InvalidArgumentException("Address " + number + " not found");
        }
    }

    public void shutdown() {
        if (!providers.remove(this)) return;
        for (ProviderListener l : new ArrayList<ProviderListener>(listeners)) l.providerShutdown(new TsapiEvent(114, 0, null, null));
        for (ProviderObserver o : new ArrayList<ProviderObserver>(observers)) o.providerChangedEvent(new ProvEv[] { new TsapiEvent(114, 0, null, null) });
    }

    /** The provider reports in service on a thread of its own. */
    public void addProviderListener(final ProviderListener listener) {
        listeners.add(listener);
        new Thread("provider-in-service") {
            public void run() {
                listener.providerInService(new TsapiEvent(111, 0, null, null));
            }
        }.start();
    }

    public void addObserver(final ProviderObserver observer) {
        observers.add(observer);
        new Thread("provider-in-service") {
            public void run() {
                observer.providerChangedEvent(new ProvEv[] { new TsapiEvent(111, 0, null, null) });
            }
        }.start();
    }

    public Address getAddress(String number) throws InvalidArgumentException {
        return address(number);
    }

    public Terminal getTerminal(String name) throws InvalidArgumentException {
        return terminal(name);
    }

    public Call createCall() {
        return new LucentV7CallImpl();
    }
}

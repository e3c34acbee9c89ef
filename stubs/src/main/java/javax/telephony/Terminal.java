/*
 * Stand-in for the vendor's JTAPI client (javax.telephony and the Avaya TSAPI classes): a small
 * simulated switch driven by typed phone activity. In production the vendor's jar takes its place.
 */
package javax.telephony;

public interface Terminal {
    String getName();

    void addCallListener(CallListener listener);

    void addCallObserver(CallObserver observer);

    /** The terminal's connections in the call it is in, or null when it is in none. */
    TerminalConnection[] getTerminalConnections();
}

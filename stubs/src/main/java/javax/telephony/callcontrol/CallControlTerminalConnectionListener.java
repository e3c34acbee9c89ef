/*
 * Stand-in for the vendor's JTAPI client (javax.telephony and the Avaya TSAPI classes): a small
 * simulated switch driven by typed phone activity. In production the vendor's jar takes its place.
 */
package javax.telephony.callcontrol;

import javax.telephony.CallListener;
import javax.telephony.ConnectionEvent;

public interface CallControlTerminalConnectionListener extends CallListener {
    void connectionAlerting(CallControlConnectionEvent event);

    void connectionNetworkReached(CallControlConnectionEvent event);

    void connectionEstablished(CallControlConnectionEvent event);

    void connectionDisconnected(ConnectionEvent event);
}

/*
 * Stand-in for the vendor's JTAPI client (javax.telephony and the Avaya TSAPI classes): a small
 * simulated switch driven by typed phone activity. In production the vendor's jar takes its place.
 */
package javax.telephony;

import com.avaya.jtapi.tsapi.TsapiPeer;

public class JtapiPeerFactory {
    private static final TsapiPeer peer = new TsapiPeer();

    /** The one peer of this stand-in, whatever the name. */
    public static JtapiPeer getJtapiPeer(String name) throws JtapiPeerUnavailableException {
        return peer;
    }
}

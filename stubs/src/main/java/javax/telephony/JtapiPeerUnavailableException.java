/*
 * Stand-in for the vendor's JTAPI client (javax.telephony and the Avaya TSAPI classes): a small
 * simulated switch driven by typed phone activity. In production the vendor's jar takes its place.
 */
package javax.telephony;

public class JtapiPeerUnavailableException extends Exception {
    private static final long serialVersionUID = 1L;
}

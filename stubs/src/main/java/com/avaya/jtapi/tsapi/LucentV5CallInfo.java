/*
 * Stand-in for the vendor's JTAPI client (javax.telephony and the Avaya TSAPI classes): a small
 * simulated switch driven by typed phone activity. In production the vendor's jar takes its place.
 */
package com.avaya.jtapi.tsapi;

public interface LucentV5CallInfo {
    String getUCID();

    /** What the call was before a redirect; null for a call that wasn't redirected. */
    OriginalCallInfo getOriginalCallInfo();
}

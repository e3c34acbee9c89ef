/*
 * Stand-in for the vendor's JTAPI client (javax.telephony and the Avaya TSAPI classes): a small
 * simulated switch driven by typed phone activity. In production the vendor's jar takes its place.
 */
package com.avaya.jtapi.tsapi;

import javax.telephony.Call;

public interface LucentCall extends Call {
    /** Places this call from the terminal and address to the dialed digits. */
    void connect(LucentTerminal terminal, LucentAddress address, String digits, boolean priority, UserToUserInfo info);
}

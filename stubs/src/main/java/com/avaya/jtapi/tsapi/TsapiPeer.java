/*
 * Stand-in for the vendor's JTAPI client (javax.telephony and the Avaya TSAPI classes): a small
 * simulated switch driven by typed phone activity. In production the vendor's jar takes its place.
 */
package com.avaya.jtapi.tsapi;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.telephony.JtapiPeer;
import javax.telephony.PlatformException;
import javax.telephony.Provider;

import com.avaya.jtapi.tsapi.impl.TsapiProvider;

public class TsapiPeer implements JtapiPeer {
    private static final Pattern LOGIN = Pattern.compile("(.+);loginID=(.+);passwd=(.+)");
    private final List<String> services = new ArrayList<String>();

    /** Takes "SERVICE;loginID=USER;passwd=PASSWORD"; every part is required. */
    public Provider getProvider(String providerString) {
        Matcher m = LOGIN.matcher(providerString == null ? "" : providerString);
        if (!m.matches()) {
            throw new PlatformException("Provider not found: service, loginID and passwd are required");
        }
        services.add(m.group(1));
        return new TsapiProvider();
    }

    /** The services that providers were opened on. */
    public String[] getServices() {
        return services.toArray(new String[0]);
    }
}

/*
 * Stand-in for the vendor's JTAPI client (javax.telephony and the Avaya TSAPI classes): a small
 * simulated switch driven by typed phone activity. In production the vendor's jar takes its place.
 */
package javax.telephony;

public interface Provider {
    void addProviderListener(ProviderListener listener);

    void addObserver(ProviderObserver observer);

    Address getAddress(String number) throws InvalidArgumentException;

    Terminal getTerminal(String name) throws InvalidArgumentException;

    Call createCall();

    void shutdown();
}

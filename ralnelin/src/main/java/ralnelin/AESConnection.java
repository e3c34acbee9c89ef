/*
 * Connects to a telephony server through a JTAPI provider, watches one device's terminal, and
 * reports its calls as text lines written to a client socket. The constructor opens an output
 * stream on the socket and calls login, which builds a connection string, gets a provider and
 * blocks in wait() until providerChangedEvent wakes it through handleProviderInService or
 * handleProviderShutdown. Once the provider is in service, login resolves the device's Address and
 * Terminal and registers this object as their call observer. callChangedEvent then sends events by
 * ID to handlers that write "CallAlerting&number" or "CallConnected&number" to the socket. The
 * handlers rely on provider, myTerminal, myAddress, Device and SoClien, which the constructor and
 * login set.
 */
package ralnelin;

import com.avaya.jtapi.tsapi.LucentAddress;
import com.avaya.jtapi.tsapi.LucentV5CallInfo;
import com.avaya.jtapi.tsapi.OriginalCallInfo;

import java.io.PrintStream;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.net.Socket;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.telephony.Address;
import javax.telephony.CallObserver;
import javax.telephony.InvalidArgumentException;
import javax.telephony.JtapiPeer;
import javax.telephony.JtapiPeerFactory;
import javax.telephony.JtapiPeerUnavailableException;
import javax.telephony.Provider;
import javax.telephony.ProviderObserver;
import javax.telephony.Terminal;
import javax.telephony.callcenter.Agent;
import javax.telephony.callcenter.AgentTerminal;
import javax.telephony.callcontrol.CallControlCallObserver;
import javax.telephony.callcontrol.events.CallCtlCallEv;
import javax.telephony.events.CallEv;
import javax.telephony.events.ConnEv;
import javax.telephony.events.ProvEv;

/**
 * One instance acts as both the provider observer and the terminal's call observer, so provider
 * events (service state) and call events (call progress) arrive at the same object and share its
 * fields and monitor.
 */
public class AESConnection implements ProviderObserver, CallObserver, CallControlCallObserver {

    /**
     * Created once by initJtapi and kept for later logins; each login asks it for a new provider.
     */
    JtapiPeer jtapiPeer;
    /**
     * Set to null by handleProviderShutdown; login checks for that null after waking to tell a
     * shutdown from an in-service signal.
     */
    Provider provider;
    Terminal myTerminal;
    /**
     * Set in login and set again by each call handler when an agent is found on the terminal;
     * handleIncomingCall compares it with the calling address to skip the device's own side of a
     * call.
     */
    Address myAddress;

    /**
     * Opened from the socket in the constructor; the call handlers each open a local stream with
     * the same name from SoClien rather than using this field.
     */
    PrintStream SaSoClien;
    Socket SoClien;

    /**
     * Serves both as the prefix of most log lines and as the name passed to provider.getAddress
     * and provider.getTerminal, so it must be set before those lookups run.
     */
    String Device = "";

    public String getDevice() {
        return Device;
    }

    public void setDevice(String device) {
        this.Device = device;
    }

    Logger logger = Logger.getLogger("String");
    int Port = 0;
    boolean inCall = false;

    /**
     * The constructor returns only after login returns, which needs the provider to report in
     * service or shut down, or the login to fail. The socket is stored before login so the
     * handlers can write to it as soon as the call observer is registered.
     */
    public AESConnection(String Connection, String Login, String Password,
            String Device, Socket SoClient) {
        super();
        this.SoClien = SoClient;
        this.SaSoClien = ralnelin.SalidaRed.AbrirSalidaRed(SoClien);
        login(Connection, Login, Password, Device);
    }

    /**
     * Synchronized because login calls wait(), which needs this object's monitor. The matching
     * notify comes from the synchronized handleProviderInService or from the synchronized block in
     * handleProviderShutdown.
     */
    public synchronized void login(String Connection, String Login,
            String Password, String Device) {
        this.setDevice(Device);

        // The three pieces are joined with fixed keys, for example Connection "SRV", Login "u",
        // Password "p" gives "SRV;loginID=u;passwd=p".
        String conexionAES = Connection + ";loginID=" + Login + ";passwd=" + Password;

        logger.setLevel(Level.ALL);

        // The peer is looked up only on the first login. If initJtapi fails it stays null, the
        // getProvider call below then throws NullPointerException, and the catch logs it and
        // returns.
        if (jtapiPeer == null) {
            initJtapi();
        }

        try {
            provider = jtapiPeer.getProvider(conexionAES);
            logger.info(getDevice() + " " + "Conectado!");
            logger.info(getDevice() + " " + "Inicializando...");
            // The observer is added while login still holds the monitor. handleProviderInService
            // cannot run its notify until wait() releases the monitor, so an in-service event that
            // arrives right after this line still wakes the waiting thread.
            provider.addObserver(this);
            // Wait until the provider reports it is in service, or shuts down
            wait();
            // After waking, a null provider means handleProviderShutdown ran rather than
            // handleProviderInService, so the login is treated as failed.
            if (provider == null) {
                throw new Exception("El proveedor se apago antes de entrar en servicio");
            }
        } catch (Exception e) {
            // The stack trace is printed into a StringWriter so the whole trace goes through the
            // logger as one string instead of to standard error.
            StringWriter sw = new StringWriter();
            PrintWriter pw = new PrintWriter(sw, true);
            e.printStackTrace(pw);
            pw.flush();
            sw.flush();
            logger.warning(getDevice() + " " + "login() fallo: " + e);
            logger.warning(getDevice() + " " + "Mensaje: " + sw.toString());

            logger.warning(getDevice() + " "
                    + "Verifique que la info de login sea correcta!");
            // Returning here leaves no call observer registered, so this object receives no call
            // events until login succeeds.
            return;
        }

        logger.info(getDevice() + " " + "El proveedor esta en servicio");

        try {
            try {
                // The same Device string names both the address and the terminal. A wrong
                // extension makes either lookup throw, and the catch just below logs a hint.
                myAddress = provider.getAddress(Device);
                logger.info(getDevice() + " " + "Direcci" + "\u00c3\u00b3"
                        + "n " + Device + " " + "creada. ");

                myTerminal = provider.getTerminal(Device);
                logger.info(getDevice() + " " + "Terminal " + Device + " "
                        + "creada. ");
            } catch (Exception e) {
                logger.warning(getDevice() + " "
                        + "Verifique que el numero de extension sea correcto. ");
                // Rethrown so the outer catch logs the trace and shuts the provider down, leaving
                // no half-set-up session.
                throw e;
            }
            logger.info(getDevice() + " "
                    + "Agregando CallObserver a la Terminal");

            // From here on, callChangedEvent receives the events of calls at this terminal.
            myTerminal.addCallObserver(this);
        } catch (Exception e) {
            StringWriter sw = new StringWriter();
            PrintWriter pw = new PrintWriter(sw, true);
            e.printStackTrace(pw);
            pw.flush();
            sw.flush();
            logger.warning(getDevice() + " " + "login() fallo: " + e);
            logger.warning(getDevice() + " " + "Mensaje: " + sw.toString());

            // Any failure after the provider came into service releases it, and the field becomes
            // null.
            handleProviderShutdown();
        }
    }

    public void providerChangedEvent(ProvEv[] eventList) {
        for (int i = 0; i < eventList.length; i++) {
            if (eventList[i].isNewMetaEvent()) {
            }
            // One ID wakes login() through handleProviderInService(); the other clears the
            // provider, which wakes login() too. Any other ID is ignored.
            switch (eventList[i].getID()) {
                case 111:
                    handleProviderInService();
                    break;
                case 114:
                    handleProviderShutdown();
                    break;
            }
        }
    }

    public void handleProviderShutdown() {
        // Shuts the provider down and clears the reference, waking a login() still waiting for
        // service. A later login() obtains a new provider from the same peer.
        Provider shut = provider;
        provider = null;
        logger.info(getDevice() + " " + "Desconectando el Proveedor");
        // A second shutdown, for example a shutdown event after the failure path above already
        // ran, finds null and only logs and notifies.
        if (shut != null) {
            shut.shutdown();
        }
        // The monitor is taken only for notify; the field is cleared before that so a woken login
        // sees the null.
        synchronized (this) {
            notify();
        }

    }

    /**
     * Each event in the batch is logged with its position, class and ID, then dispatched. IDs
     * without a case are only logged.
     */
    public void callChangedEvent(CallEv[] eventList) {
        for (int i = 0; i < eventList.length; i++) {
            if (eventList[i].isNewMetaEvent()) {
                logger.info(getDevice() + " "
                        + "-----------------Nueva Llamada:---------------------------- ");
            }

            logger.info(getDevice() + " " + "Recibimos " + i + "/"
                    + eventList.length + " "
                    + eventList[i].getClass().getCanonicalName() + ", "
                    + eventList[i].getID());

            switch (eventList[i].getID()) {
                case 203:			// CallCtlConnAlertingEv
                    logger.info(getDevice() + " "
                            + "Evento: CallCtlConnAlertingEv, 203");
                    break;
                case 206:			// CallCtlConnEstablishedEv
                    // A call the device places is reported as alerting once its connection is
                    // established.
                    handleOutgoingCall(eventList[i]);
                    logger.info(getDevice() + " "
                            + "Evento: CallCtlConnEstablishedEv,206");
                    break;

                case 210:			// CallCtlConnNetworkReachedEv
                    // Both handlers receive the same event in this order. Each applies its own
                    // filter on calling terminal and addresses, so whether either writes depends
                    // on those checks.
                    handleOutgoingCellCall(eventList[i]);

                    handleIncomingCall(eventList[i]);
                    logger.info(getDevice() + " "
                            + "Evento: CallCtlConnNetworkReachedEv, 210");
                    break;

                case 213:			// CallCtlConnUnknownEv
                    handleIncomingCall(eventList[i]);

                    logger.info(getDevice() + " "
                            + "Evento: CallCtlConnUnknownEv, 213");
                    break;
                case 218:			// CallCtlTermConnRingingEv
                    handleIncomingCall(eventList[i]);
                    logger.info(getDevice() + " "
                            + "Evento: CallCtlTermConnRingingEv,218 ");
                    break;
                case 219:			// CallCtlTermConnTalkingEv
                    handleIncomingCall(eventList[i]);
                    logger.info(getDevice() + " "
                            + "Evento: CallCtlTermConnTalkingEv,219");
                    break;
            }
        }

    }

    /**
     * Handles calls the device places. It acts only when the event's calling terminal equals
     * myTerminal and both the connection address and the calling address are present. It then
     * writes "CallAlerting&" plus the called number. For example, a called address named "5551234"
     * gives "CallAlerting&5551234", and a null called address gives "CallAlerting&Desconocido".
     */
    public void handleOutgoingCall(CallEv event) {
        String calledNumber = "Desconocido";
        String callingName = "Desconocido";
        String name = "";
        String UCID = "";

        Agent myAgent = null;
        AgentTerminal myAgentTerminal = null;

        try {
            // The terminal is looked up again on each event so the current agent list is read.
            myAgentTerminal = (AgentTerminal) provider.getTerminal(Device);
        } catch (InvalidArgumentException e1) {
            StringWriter sw = new StringWriter();
            PrintWriter pw = new PrintWriter(sw, true);
            e1.printStackTrace(pw);
            pw.flush();
            sw.flush();

            logger.warning("Could not obtain agent terminal. " + sw.toString());

        }

        if (myAgentTerminal != null) {
            try {
                // An empty agent array throws, which leaves myAgent null and skips the myAddress
                // refresh on the next line. The agent ID then falls back to "0000" below.
                myAgent = myAgentTerminal.getAgents()[0];
                myAddress = provider.getAddress(Device);
            } catch (Exception e) {
                logger.warning("No encontramos Agente del " + Device + " ");
            }

        } else {
            logger.warning("La Terminal del Agente del Device  " + Device
                    + " es null.");
        }

        try {
            Terminal callingTerminal = ((CallCtlCallEv) event)
                    .getCallingTerminal();

            // Only events that carry the V5 call info supply a UCID; for other events it stays "".
            if (event instanceof LucentV5CallInfo) {

                UCID = ((LucentV5CallInfo) event).getUCID();
            }

            // If myTerminal is null this throws, and the outer catch logs the exception without
            // writing to the socket.
            if (myTerminal.equals(callingTerminal)) {

                Address address = ((ConnEv) event).getConnection().getAddress();
                Address callingAddress = ((CallCtlCallEv) event)
                        .getCallingAddress();

                Address calledAddress = ((CallCtlCallEv) event)
                        .getCalledAddress();

                // qualified this call as outgoing
                if (address != null && callingAddress != null) {

                    if (calledAddress != null) {
                        calledNumber = calledAddress.getName();

                    }
                    if (calledAddress instanceof LucentAddress) {
                        try {

                            name = ((com.avaya.jtapi.tsapi.LucentAddress) calledAddress)
                                    .getDirectoryName();
                        } catch (Exception E) {
                        }
                    }

                    if (callingAddress instanceof LucentAddress) {
                        try {
                            callingName = ((com.avaya.jtapi.tsapi.LucentAddress) callingAddress)
                                    .getName();
                        } catch (Exception E) {
                            callingName = "Desconocido";
                        }
                    }
                    try {
                        if (name == null) {
                            name = calledNumber;
                        }
                    } catch (Exception E) {

                    }
                    String AgentID4 = "0000";
                    String AgentID = "0000";

                    try {
                        // With no agent found, myAgent is null, this call throws, and both IDs
                        // keep "0000".
                        AgentID = myAgent.getAgentID();
                        AgentID4 = AgentID;
                    } catch (Exception E) {

                        logger.warning("No hay agente firmado. Usando 0000 como AgentID. ");
                    }

                    try {
                        // A null UCID throws here, and the catch turns it into the string "null",
                        // so the branch below treats a missing UCID and the literal "null" the
                        // same way.
                        if (UCID.equals("null")) {

                        }
                    } catch (Exception ex) {
                        UCID = "null";

                    }
                    // The fallback UCID is a 12-digit timestamp (12-hour clock) followed by the
                    // last four characters of the agent ID. For example, agent "123456" adds
                    // "3456", and an agent ID of four characters or fewer is used whole.
                    if (UCID.equals("null")) {
                        SimpleDateFormat sdf = new SimpleDateFormat(
                                "ddMMyyhhmmss");
                        if (AgentID4.length() > 4) {
                            AgentID4 = AgentID4.substring(
                                    AgentID4.length() - 4, AgentID4.length());
                        }
                        UCID = sdf.format(new Date()) + AgentID4;
                    }

                    // The local stream shadows the field of the same name and is opened from the
                    // socket again on every write.
                    PrintStream SaSoClien = ralnelin.SalidaRed
                            .AbrirSalidaRed(SoClien);
                    ralnelin.SalidaRed.EscribirSalidaRed(SaSoClien,
                            "CallAlerting&" + calledNumber);
                    logger.info("CallAlerting&" + calledNumber);

                }

            }
        } catch (Exception e) {
            logger.info(getDevice() + " "
                    + "handleOutgoingCall() atrapo " + e + "\n");
            StringWriter sw = new StringWriter();
            PrintWriter pw = new PrintWriter(sw, true);
            e.printStackTrace(pw);
            pw.flush();
            sw.flush();
            logger.info(getDevice() + " " + "Mensaje: " + sw.toString()
                    + "\n\n");

        }

    }

    /**
     * Same steps as handleOutgoingCall, with one extra condition: the connection's address must
     * differ from the calling address. So it writes only when the reported connection is not the
     * caller's own.
     */
    public void handleOutgoingCellCall(CallEv event) {
        String calledNumber = "Desconocido";
        String callingName = "Desconocido";
        String name = "";
        String UCID = "";

        Agent myAgent = null;
        AgentTerminal myAgentTerminal = null;

        try {
            myAgentTerminal = (AgentTerminal) provider.getTerminal(Device);
        } catch (InvalidArgumentException e1) {

            StringWriter sw = new StringWriter();
            PrintWriter pw = new PrintWriter(sw, true);
            e1.printStackTrace(pw);
            pw.flush();
            sw.flush();
            logger.warning("Could not obtain agent terminal: " + sw.toString());
        }

        if (myAgentTerminal != null) {
            try {
                // An empty agent array throws here, which leaves myAgent null and skips the
                // address refresh, as in handleOutgoingCall.
                myAgent = myAgentTerminal.getAgents()[0];
                myAddress = provider.getAddress(Device);
            } catch (Exception e) {
                logger.warning("No encontramos Agente del " + Device + " ");
            }

        } else {
            logger.warning("La Terminal del Agente del Device  " + Device
                    + " es null.");
        }

        try {
            Terminal callingTerminal = ((CallCtlCallEv) event)
                    .getCallingTerminal();

            if (event instanceof LucentV5CallInfo) {

                UCID = ((LucentV5CallInfo) event).getUCID();
            }
            if (myTerminal.equals(callingTerminal)) {

                Address address = ((ConnEv) event).getConnection().getAddress();
                Address callingAddress = ((CallCtlCallEv) event)
                        .getCallingAddress();

                Address calledAddress = ((CallCtlCallEv) event)
                        .getCalledAddress();

                // qualified this call as outgoing
                if (address != null && callingAddress != null
                        && !(address.equals(callingAddress))) {

                    if (calledAddress != null) {
                        calledNumber = calledAddress.getName();

                    }
                    if (calledAddress instanceof LucentAddress) {
                        try {

                            name = ((LucentAddress) calledAddress)
                                    .getDirectoryName();
                        } catch (Exception E) {
                        }
                    }
                    try {
                        // A null directory name ends up as "", because the second assignment
                        // replaces the called number.
                        if (name == null) {
                            name = calledNumber;

                            name = "";
                        }
                    } catch (Exception E) {

                    }
                    if (callingAddress instanceof LucentAddress) {
                        try {
                            callingName = ((LucentAddress) callingAddress)
                                    .getName();
                        } catch (Exception E) {
                            callingName = "Desconocido";
                        }
                    }
                    String AgentID4 = "0000";
                    String AgentID = "0000";

                    try {
                        AgentID = myAgent.getAgentID();
                        AgentID4 = AgentID;
                    } catch (Exception E) {
                        logger.warning("No hay agente firmado. Usando 0000 como AgentID ");
                    }
                    try {
                        if (UCID.equals("null")) {

                        }
                    } catch (Exception ex) {
                        UCID = "null";
                    }

                    // Same fallback as in handleOutgoingCall: 12 timestamp digits followed by at
                    // most the last four characters of the agent ID.
                    if (UCID.equals("null")) {
                        SimpleDateFormat sdf = new SimpleDateFormat(
                                "ddMMyyhhmmss");
                        if (AgentID4.length() > 4) {
                            AgentID4 = AgentID4.substring(
                                    AgentID4.length() - 4, AgentID4.length());
                        }
                        UCID = sdf.format(new Date()) + AgentID4;
                    }

                    // Only the called number reaches the socket; the other values gathered above
                    // appear in no output.
                    PrintStream SaSoClien = ralnelin.SalidaRed
                            .AbrirSalidaRed(SoClien);
                    ralnelin.SalidaRed.EscribirSalidaRed(SaSoClien,
                            "CallAlerting&" + calledNumber);
                    logger.info("CallAlerting&" + calledNumber);

                }

            }
        } catch (Exception e) {
            StringWriter sw = new StringWriter();
            PrintWriter pw = new PrintWriter(sw, true);
            e.printStackTrace(pw);
            pw.flush();
            sw.flush();
            logger.info(getDevice() + " " + "handleOutgoingCall() atrap\u00ef\u00bf\u00bd "
                    + e + "\n");
            logger.info(getDevice() + " " + "Mensaje: " + sw.toString()
                    + "\n\n");

        }

    }

    /**
     * Reports incoming or connected calls as "CallConnected&" plus a number. The number comes from
     * the original call info's calling device when that is available, and otherwise from the
     * calling address's name. Nothing is written when the calling address is null or equals
     * myAddress.
     */
    public void handleIncomingCall(CallEv event) {
        String name = null;
        String callingNumber = "";
        String callingTerminalName = "";
        Terminal callingTerminal = null;

        String UCID = "";

        String CalledName = "";
        String CalledNumber = "";

        String OtherPhone = "";
        String PhoneNumber = "";

        // Read up front, outside any try, so an event that is not a CallCtlCallEv throws
        // ClassCastException before any lookup.
        Address callingAddress = ((CallCtlCallEv) event).getCallingAddress();
        Address calledAddress = ((CallCtlCallEv) event).getCalledAddress();

        Agent myAgent = null;
        AgentTerminal myAgentTerminal = null;

        try {
            // As in the outgoing handlers, the agent terminal is fetched on each event; myAddress
            // is refreshed only when an agent is found.
            myAgentTerminal = (AgentTerminal) provider.getTerminal(Device);
        } catch (InvalidArgumentException e1) {
            StringWriter sw = new StringWriter();
            PrintWriter pw = new PrintWriter(sw, true);
            e1.printStackTrace(pw);
            pw.flush();
            sw.flush();
            logger.warning("Could not obtain agent terminal: " + sw.toString());
        }

        if (myAgentTerminal != null) {
            try {
                myAgent = myAgentTerminal.getAgents()[0];
                myAddress = provider.getAddress(Device);

            } catch (Exception e) {
                logger.warning("No encontramos Agente del " + Device + " ");
            }
        } else {
            logger.warning("La Terminal del Agente del Device  " + Device
                    + " es null.");
        }

        try {
            // A null calling terminal throws on getName() and leaves callingTerminalName as "".
            callingTerminal = ((CallCtlCallEv) event).getCallingTerminal();
            callingTerminalName = callingTerminal.getName();
        } catch (Exception e) {
            callingTerminalName = "";
        }

        try {

            if (event instanceof LucentV5CallInfo) {
                // If the original call info or its called device is null, this block throws and
                // PhoneNumber stays "". A null calling device also throws, after OtherPhone has
                // been set, so PhoneNumber still stays "".
                OriginalCallInfo Originalci = ((LucentV5CallInfo) event)
                        .getOriginalCallInfo();
                Address CallingDevice = Originalci.getCallingDevice();
                OtherPhone = Originalci.getCalledDevice().getName();
                PhoneNumber = CallingDevice.getName();
            }

        } catch (Exception e) {
            logger.info("No existe Telefono de la llamada original");
        }

        if (event instanceof LucentV5CallInfo) {
            // The UCID is read but does not affect what is written below.
            UCID = ((LucentV5CallInfo) event).getUCID();
        }

        // ignore my own side of this call
        if (callingAddress != null) {
            // Throws NullPointerException if myAddress is null, and nothing in this method catches
            // it, so the exception leaves the method.
            if (!(myAddress.equals(callingAddress))) {

                name = null;

                // GET clid name, based on type of address
                if (callingAddress instanceof LucentAddress) {
                    try {
                        // The name and the number both come from getName(), so a non-null name
                        // here makes the "Desconocido" default below apply only when the calling
                        // address is not a LucentAddress or the lookup throws.
                        name = ((LucentAddress) callingAddress).getName();
                        callingNumber = ((LucentAddress) callingAddress)
                                .getName();
                    } catch (Exception E) {
                        try {
                            callingNumber = ((LucentAddress) callingAddress)
                                    .getName();
                        } catch (Exception er) {
                            callingNumber = "";
                        }
                    }
                }
                if (calledAddress instanceof LucentAddress) {
                    try {
                        CalledName = ((LucentAddress) calledAddress)
                                .getDirectoryName();

                        // The fallback in the catch retries only the number, so a failing
                        // directory-name lookup still leaves CalledNumber set when getName()
                        // succeeds.
                        CalledNumber = ((LucentAddress) calledAddress)
                                .getName();
                    } catch (Exception E) {
                        try {

                            CalledNumber = ((LucentAddress) calledAddress)
                                    .getName();
                        } catch (Exception er) {
                            CalledNumber = "";
                        }
                    }
                }

                if (name == null) {
                    name = "Desconocido";
                }

                String AgentID = "0000";

                try {

                    // Falls back to "0000" when no agent was found, because myAgent is null and
                    // the call throws.
                    AgentID = myAgent.getAgentID();
                } catch (Exception E) {
                    logger.warning("No hay agente firmado. Usando 0000 como AgentID ");
                }

                PrintStream SaSoClien = ralnelin.SalidaRed
                        .AbrirSalidaRed(SoClien);
                // Example: with no original call info and a calling address named "4001", the line
                // is "CallConnected&4001". With an original calling device named "5550000", the
                // line is "CallConnected&5550000", whatever the calling address is.
                if (PhoneNumber.equals("")) {
                    ralnelin.SalidaRed.EscribirSalidaRed(SaSoClien,
                            "CallConnected&" + callingNumber);
                    logger.info("CallConnected&" + callingNumber + "&" + CalledName);

                } else {
                    ralnelin.SalidaRed.EscribirSalidaRed(SaSoClien,
                            "CallConnected&" + PhoneNumber);
                    logger.info("CallConnected&" + PhoneNumber);

                }

            }

        } else {
            // A null calling address produces only this log line and no socket output.
            logger.info(getDevice() + " " + " Llamada recibida de "
                    + "<Desconocido>");
        }

    }

    /**
     * Applies the same outgoing filter as handleOutgoingCellCall: the calling terminal equals
     * myTerminal and the connection address differs from the calling address. Before writing
     * "CallAlerting&" plus the called number, it also logs the directory name, the number, the
     * UCID and the agent ID.
     */
    public void handleIncomingRingingCall(CallEv event) {
        String calledNumber = "Desconocido";
        String callingName = "Desconocido";
        String name = "";
        String UCID = "";

        Agent myAgent = null;
        AgentTerminal myAgentTerminal = null;

        Address callingAddress = ((CallCtlCallEv) event).getCallingAddress();
        Address calledAddress = ((CallCtlCallEv) event).getCalledAddress();

        try {
            myAgentTerminal = (AgentTerminal) provider.getTerminal(Device);
        } catch (InvalidArgumentException e1) {
            StringWriter sw = new StringWriter();
            PrintWriter pw = new PrintWriter(sw, true);
            e1.printStackTrace(pw);
            pw.flush();
            sw.flush();
            logger.warning("Could not obtain agent terminal: " + sw.toString());
        }

        if (myAgentTerminal != null) {
            try {
                myAgent = myAgentTerminal.getAgents()[0];
                myAddress = provider.getAddress(Device);
            } catch (Exception e) {
                logger.warning("No encontramos Agente del " + Device + " ");
            }

        } else {
            logger.warning("La Terminal del Agente del Device  " + Device
                    + " es null.");
        }

        try {
            Terminal callingTerminal = ((CallCtlCallEv) event)
                    .getCallingTerminal();

            if (event instanceof LucentV5CallInfo) {

                UCID = ((LucentV5CallInfo) event).getUCID();
            }

            if (myTerminal.equals(callingTerminal)) {

                Address address = ((ConnEv) event).getConnection().getAddress();
                // These reread the same event accessors as the locals set at the top of the
                // method, replacing those values with the same addresses.
                callingAddress = ((CallCtlCallEv) event).getCallingAddress();

                calledAddress = ((CallCtlCallEv) event).getCalledAddress();

                // qualified this call as outgoing
                if (address != null && callingAddress != null
                        && !(address.equals(callingAddress))) {

                    if (calledAddress != null) {
                        calledNumber = calledAddress.getName();

                    }
                    if (calledAddress instanceof LucentAddress) {
                        try {

                            name = ((LucentAddress) calledAddress)
                                    .getDirectoryName();
                        } catch (Exception E) {

                        }
                    }

                    if (callingAddress instanceof LucentAddress) {
                        try {
                            callingName = ((LucentAddress) callingAddress)
                                    .getName();
                        } catch (Exception E) {
                            callingName = "Desconocido";
                        }
                    }

                    try {
                        if (name == null) {
                            name = calledNumber;
                        }
                    } catch (Exception E) {

                    }
                    String AgentID4 = "0000";
                    String AgentID = "0000";

                    try {
                        AgentID = myAgent.getAgentID();
                        AgentID4 = AgentID;
                    } catch (Exception E) {
                        logger.warning("No hay agente firmado. Usando 0000 como AgentID. ");
                    }
                    try {
                        if (UCID.equals("null")) {

                        }
                    } catch (Exception ex) {
                        UCID = "null";

                    }
                    // Same fallback as the other handlers: 12 timestamp digits followed by at most
                    // four trailing characters of the agent ID, so "0000" is added when no agent
                    // is found.
                    if (UCID.equals("null")) {
                        SimpleDateFormat sdf = new SimpleDateFormat(
                                "ddMMyyhhmmss");
                        if (AgentID4.length() > 4) {
                            AgentID4 = AgentID4.substring(
                                    AgentID4.length() - 4, AgentID4.length());
                        }
                        UCID = sdf.format(new Date()) + AgentID4;
                    }

                    // The UCID and agent ID appear only in this log line; the socket gets just the
                    // called number.
                    logger.info(getDevice() + " " + " Llamada Realizada a: "
                            + name + " [" + calledNumber + "]" + " UCID: "
                            + UCID + "\nAgent Id: " + AgentID);

                    PrintStream SaSoClien = ralnelin.SalidaRed
                            .AbrirSalidaRed(SoClien);
                    ralnelin.SalidaRed.EscribirSalidaRed(SaSoClien,
                            "CallAlerting&" + calledNumber);
                    logger.info("CallAlerting&" + calledNumber);

                }

            }
        } catch (Exception e) {
            logger.info(getDevice() + " "
                    + "handleOutgoingCall() atrapo " + e + "\n");
            StringWriter sw = new StringWriter();
            PrintWriter pw = new PrintWriter(sw, true);
            e.printStackTrace(pw);
            pw.flush();
            sw.flush();
            logger.info(getDevice() + " " + "Mensaje: " + sw.toString()
                    + "\n\n");

        }

    }

    /**
     * Synchronized because notify needs the monitor that login releases while it waits. The only
     * waiter this class creates is the thread blocked in login.
     */
    public synchronized void handleProviderInService() {
        notify();
    }

    /**
     * Tries the default peer first, then the named TSAPI peer class. It returns false with
     * jtapiPeer still null only when both lookups fail; login does not read the return value.
     */
    public boolean initJtapi() {
        try {
            // Creating an instance of the JtapiPeer implementation
            jtapiPeer = JtapiPeerFactory.getJtapiPeer(null);
            logger.info(getDevice() + " " + "JtapiPeer creado");
        } catch (JtapiPeerUnavailableException ex) {
            try {
                // Reached only when the default peer lookup fails; the class name selects the
                // TSAPI implementation in the JTAPI client library.
                jtapiPeer = JtapiPeerFactory
                        .getJtapiPeer("com.avaya.jtapi.tsapi.TsapiPeer");
                logger.info(getDevice() + " " + "JtapiPeer creado.");
            } catch (JtapiPeerUnavailableException ex2) {
                StringWriter sw = new StringWriter();
                PrintWriter pw = new PrintWriter(sw, true);
                ex2.printStackTrace(pw);
                pw.flush();
                sw.flush();
                logger.warning(getDevice() + " "
                        + "JtapiPeerFactory.getJtapiPeer: caught "
                        + "JtapiPeerUnavailableException");
                logger.warning(getDevice() + " " + "Mensaje: " + sw.toString());

                logger.warning(getDevice()
                        + " "
                        + "Error: JtapiPeer no fue creado. Verifica la instalaci"
                        + "\u00c3\u00b3" + "n del JTapi Client");
                // The peer stays null, so the next login attempt calls initJtapi again.
                return false;
            }
        }

        return true;

    }
}

/*
 * Connects to an AES telephony server through JTAPI, watches one extension, and keeps a database
 * record of each of its calls keyed by UCID plus extension. login blocks until the provider
 * reports in service, then registers this object as the terminal's call listener. From then on,
 * ringing, answer and disconnect events arrive through the listener methods and are routed to
 * handleRingingCall, handleAnsweredCall and handleConnDropped, which insert or update CCCall rows
 * and user status. While status is 1, scheduleCall runs a background thread that picks the next
 * bill, counts down a wait and dials it through makeCall. Shared state such as factura, isCalling
 * and status ties the outgoing dial to the events that follow it.
 */
package mx.com.tortazo.jtapi;

import com.avaya.jtapi.tsapi.LucentAddress;
import com.avaya.jtapi.tsapi.LucentCall;
import com.avaya.jtapi.tsapi.LucentTerminal;
import com.avaya.jtapi.tsapi.UserToUserInfo;
import com.avaya.jtapi.tsapi.impl.LucentV7CallImpl;

import java.io.File;
import java.io.IOException;
import java.io.PrintWriter;
import java.sql.SQLException;

import javax.swing.JOptionPane;
import javax.telephony.Address;
import javax.telephony.Call;
import javax.telephony.CallEvent;
import javax.telephony.ConnectionEvent;
import javax.telephony.JtapiPeer;
import javax.telephony.JtapiPeerFactory;
import javax.telephony.JtapiPeerUnavailableException;
import javax.telephony.MetaEvent;
import javax.telephony.PlatformException;
import javax.telephony.Provider;
import javax.telephony.ProviderEvent;
import javax.telephony.ProviderListener;
import javax.telephony.Terminal;
import javax.telephony.TerminalConnectionEvent;
import javax.telephony.callcontrol.CallControlConnectionEvent;
import javax.telephony.callcontrol.CallControlTerminalConnection;
import javax.telephony.callcontrol.CallControlTerminalConnectionEvent;
import javax.telephony.callcontrol.CallControlTerminalConnectionListener;

import mx.com.tortazo.alerts.Alert;
import mx.com.tortazo.alerts.AlertManager;
import mx.com.tortazo.callcenter.Bill;
import mx.com.tortazo.callcenter.BillManager;
import mx.com.tortazo.callcenter.CCCall;
import mx.com.tortazo.callcenter.CallManager;
import mx.com.tortazo.callcenter.Config;
import mx.com.tortazo.callcenter.Device;
import mx.com.tortazo.callcenter.DeviceManager;
import mx.com.tortazo.callcenter.Misc;
import mx.com.tortazo.callcenter.MiscManager;
import mx.com.tortazo.connection.DataConnection;
import mx.com.tortazo.dialer.Main;
import mx.com.tortazo.security.User;
import mx.com.tortazo.security.UserManager;
import mx.com.tortazo.utils.Utils;

import org.apache.ibatis.session.SqlSession;

/**
 * Monitors one device through the AES JTAPI provider and records its calls.
 */
public class AESConnection implements ProviderListener, CallControlTerminalConnectionListener
{
	/**
	 * Stays null until initJtapi succeeds; login calls initJtapi itself when this is still null.
	 */
	JtapiPeer			jtapiPeer;

	/**
	 * Null until login gets a provider and set back to null by handleProviderShutdown; both
	 * makeCall overloads refuse to dial while it is null.
	 */
	Provider			provider;
	Terminal			myTerminal;
	Address				myAddress;
	Config				config;
	/**
	 * Extension as text: it is appended to every UCID and parsed back to an int for each device,
	 * user and call record, so it must hold digits only.
	 */
	String				device;
	/**
	 * Bill of the call dialed through makeCall(digits, bill); the event handlers read it to attach
	 * the bill number, customer and phone to the call record, and handleConnDropped clears it.
	 */
	Bill 				factura = null;
	/**
	 * Customer of the last automatic dial; scheduleCall compares it with the next bill to choose
	 * the wait length and to decide whether to launch the external screen.
	 */
	int 				lastCustomer = 0;
	/**
	 * Set true on ringing or answer and false on disconnect; while true, both makeCall overloads
	 * create a call but never connect it.
	 */
	boolean 			isCalling = false;
	/**
	 * Changes how call records are written: with it set, ringing always inserts, answered calls
	 * are inserted, and a failed insert falls back to updateC2D instead of update.
	 */
	boolean 			c2d = false;
	/**
	 * Dialing mode read by the scheduleCall thread and by the event handlers: 1 turns on automatic
	 * dialing, and 0 stops a countdown in progress. It is volatile because that thread polls it
	 * while other threads change it.
	 */
	volatile int 		status = 0;



	public AESConnection()
	{
	}
	
	/**
	 * Sets only the c2d mode; the peer, provider and device are still set up later by initJtapi
	 * and login.
	 */
	public AESConnection(boolean c2d)
	{
		this.c2d = c2d;
	}

	/**
	 * Initialize Jtapi
	 */
	public boolean initJtapi()
	{
		// Returns false only when both the default peer and the named TSAPI peer are unavailable;
		// jtapiPeer then stays null.
		try
		{
			// Default peer first, TSAPI peer as fallback
			jtapiPeer = JtapiPeerFactory.getJtapiPeer(null);
		}
		catch(JtapiPeerUnavailableException je1)
		{
			try
			{
				jtapiPeer = JtapiPeerFactory.getJtapiPeer("com.avaya.jtapi.tsapi.TsapiPeer");
			}
			catch(JtapiPeerUnavailableException je2)
			{
				System.out.println("JtapiPeerFactory.getJtapiPeer: caught JtapiPeerUnavailableException");
				System.out.println("Message: " + je2.getMessage());
				return false;
			}
		}
		return true;
	}

	/**
	 * Returns the service names the peer offers, or null if the platform throws; initJtapi must
	 * have succeeded first.
	 */
	public String[] getServices()
	{
		String services[] = null;

		try
		{
			services = jtapiPeer.getServices();
		}
		catch(PlatformException pe)
		{
			System.out.println("JtapiPeer.getServices(): caught PlatformException");
			System.out.println(Utils.stackTraceString(pe));
			return null;
		}
		return services;
	}

	/**
	 * Runs under this object's monitor: wait() releases it, and handleProviderInService, also
	 * synchronized, can only notify after the wait has started, so the in-service signal is never
	 * missed. If the provider never reports in service, this call blocks indefinitely.
	 */
	synchronized public void login(Device d)
	{
		// obtain a tsapi provider instance
		config = d.getConfig();
		device = ""+d.getExtension();
		String connstring = this.config.getConnstring();
		String login = config.getUsername();
		String passwd = config.getPassword();
		// The provider string is the configured connection string followed by ";loginID=" and
		// ";passwd=" parameters built from the device's config.
		String providerString = connstring + ";loginID=" + login + ";passwd=" + passwd;

		// If both peers fail here, jtapiPeer stays null and getProvider throws, which is handled
		// by the catch block below like any other provider failure.
		if (jtapiPeer == null) {
			this.initJtapi();
		}

		// We can try and create the Provider immediately, assuming
		// the config passed in is in the correct format
		try
		{
			provider = jtapiPeer.getProvider(providerString);
			provider.addProviderListener(this);
			wait();
		}
		catch(Exception e)
		{
			System.out.println("login(" + d.getExtension() + ") caught " + e);
			System.out.println("Message: " + e.getMessage());

			// Only failures whose message says the device was not found or is not a terminal are
			// stored as alerts; every failure in this block still marks the device and exits.
			if(e.getMessage() != null && (e.getMessage().contains("not found") || e.getMessage().contains("device is not a terminal")))
			{
				Alert alert = new Alert();
				alert.setPriority(0);
				alert.setSummary(e.getMessage());
				alert.setDescription(Utils.stackTraceString(e));

				SqlSession session = DataConnection.openSession();
				try
				{
					AlertManager am = new AlertManager(session);
					am.insert(alert);
				}
				catch(Exception ee)
				{
					System.out.println(Utils.stackTraceString(ee));
				}
				finally
				{
					session.close();
				}
			}
			
			// Stores status -1 for the extension so the device shows as unavailable before the
			// process exits.
			SqlSession session = DataConnection.openSession();
			try
			{
				Device dev = new Device();
				dev.setExtension(Integer.parseInt(device));
				dev.setStatus(-1);
				DeviceManager dm = new DeviceManager(session);
				dm.changeStatus(dev);
			}
			catch(NumberFormatException ee)
			{
				System.out.println(Utils.stackTraceString(ee));
			}
			catch(SQLException ee)
			{
				System.out.println(Utils.stackTraceString(ee));
			}
			finally
			{
				session.close();
			}
			
			// The process ends after the dialog, so the return below is never reached normally.
			JOptionPane.showMessageDialog(new Main(), "No hay conexión con el AES");
			System.exit(0);
			
			return;
		}
		// look up the monitored address and terminal
		SqlSession session = DataConnection.openSession();
		try
		{
			try
			{
				// A missing address or terminal is rethrown to the outer catch, which alerts and
				// shuts the provider down.
				myAddress = provider.getAddress(device);
				myTerminal = provider.getTerminal(device);
				System.out.println("Monitoring " + device + " successfully.");
			}
			catch(Exception e)
			{
				System.out.println("Please verify that the dialing extension number is correct."); 
				throw e;
			}

			// Registering on the terminal is what delivers connection events to the listener
			// methods below. The database is then told that this extension is monitored.
			myTerminal.addCallListener(this);

			DeviceManager dm = new DeviceManager(session);
			dm.monitor(Integer.parseInt(device));
		}
		catch(Exception e)
		{
			System.out.println("login(" + device + ") caught " + e);
			System.out.println("Message: " + e.getMessage());
			
			if(e.getMessage().contains("not found") || e.getMessage().contains("device is not a terminal"))
			{
				Alert alert = new Alert();
				alert.setPriority(0);
				alert.setSummary(e.getMessage());
				alert.setDescription(Utils.stackTraceString(e));

				try
				{
					AlertManager am = new AlertManager(session);
					am.insert(alert);
				}
				catch(Exception ee)
				{
					System.out.println(Utils.stackTraceString(ee));
				}
			}

			// Provider lookup succeeded but monitoring did not, so the shutdown path writes the
			// backup file and exits.
			handleProviderShutdown();
			return;
		}
		finally
		{
			session.close();
		}
	}

	/**
	 * This method allows the end user to dial out
	 */
	public void makeCall(String digits)
	{
		Call myCall = null;

		// With no provider nothing is dialed; only a message is printed.
		if(provider != null)
		{
			try
			{
				try
				{
					myCall = provider.createCall();
				}
				catch(Exception e)
				{
					throw e;
				}

				try
				{                    
					// Separators are stripped, so "(9044) 614-1234" becomes "90446141234".
					digits = digits.replace("(","");
					digits = digits.replace(")","");
					digits = digits.replace(" ","");
					digits = digits.replace("-","");
					digits = digits.replace(",","");

					// Per site name, a number starting with 9044 is rewritten to 9045 unless it
					// also starts with the local area digits: under a "Chih" config "90443331234"
					// becomes "90453331234", while "90446141234" is kept.
					if(config.getName().contains("Chih")) {
						if(digits.startsWith("9044") && !digits.startsWith("9044614")) {
							digits =  digits.replaceFirst("9044","9045");
						}
					} else if(config.getName().contains("Jua")) {
						// START JUAREZ
						if(digits.startsWith("9044") && !digits.startsWith("9044656")) {
							digits =  digits.replaceFirst("9044","9045");
						}
						// END JUAREZ
					} else if(config.getName().contains("Mont")) {
						// START MRY
						if(digits.startsWith("9044") && !digits.startsWith("904481")) {
							digits =  digits.replaceFirst("9044","9045");
						}
						// END MRY
					}
					
					// A call dialed without a bill carries none, not the last one dialed with a bill.
					factura = null;
					
					if(factura != null) {
						System.out.println("Making call from " + device + " to " + digits + " ("+factura.getFactura()+")...");
					} else {
						System.out.println("Making call from " + device + " to " + digits + "...");
						
					}
					System.out.println("Is Calling: "+isCalling);
					
					// While another call is active, the created call is left unconnected and no
					// record or error follows.
					if(!isCalling) {
						((LucentCall) myCall).connect((LucentTerminal) myTerminal, (LucentAddress) myAddress, digits, false, new UserToUserInfo(""));
					}
				}
				catch(Exception e)
				{
					System.out.println(Utils.stackTraceString(e));
					System.out.println("Please verify that the phone that you're dialing from is ready to initiate calls.");
					throw e;
				}
			}
			catch(Exception e)
			{
				System.out.println("makecall() caught " + e);
				System.out.println("Message: " + e.getMessage());
			}
		}
		else
		{
			System.out.println("Unable to make call - provider was not created successfully.");
		}
	}
	
	/**
	 * This method allows the end user to dial out with a specified bill
	 */
	public void makeCall(String digits, Bill factura_)
	{
		// Same normalizing and dialing as the single-argument overload, but the given bill is kept
		// in factura so the events of this call can be linked to it.
		Call myCall = null;

		if(provider != null)
		{
			try
			{
				try
				{
					myCall = provider.createCall();
				}
				catch(Exception e)
				{
					throw e;
				}

				try
				{                    
					digits = digits.replace("(","");
					digits = digits.replace(")","");
					digits = digits.replace(" ","");
					digits = digits.replace("-","");
					digits = digits.replace(",","");

					if(config.getName().contains("Chih")) {
						if(digits.startsWith("9044") && !digits.startsWith("9044614")) {
							digits =  digits.replaceFirst("9044","9045");
						}
					} else if(config.getName().contains("Jua")) {
						// START JUAREZ
						if(digits.startsWith("9044") && !digits.startsWith("9044656")) {
							digits =  digits.replaceFirst("9044","9045");
						}
						// END JUAREZ
					} else if(config.getName().contains("Mont")) {
						// START MRY
						if(digits.startsWith("9044") && !digits.startsWith("904481")) {
							digits =  digits.replaceFirst("9044","9045");
						}
						// END MRY
					}
					
					// A null bill here clears any earlier one, just as the single-argument
					// overload does.
					factura = factura_;
					
					if(factura != null) {
						System.out.println("Making call from " + device + " to " + digits + " ("+factura.getFactura()+")...");
					} else {
						System.out.println("Making call from " + device + " to " + digits + " ...");
						
					}
					System.out.println("Is Calling: "+isCalling);
					
					if(!isCalling) {
						((LucentCall) myCall).connect((LucentTerminal) myTerminal, (LucentAddress) myAddress, digits, false, new UserToUserInfo(""));
					}
				}
				catch(Exception e)
				{
					System.out.println("\nPlease verify that the phone that you're dialing from is ready to initiate calls.");
					throw e;
				}
			}
			catch(Exception e)
			{
				System.out.println("makecall() caught " + e);
				System.out.println("Message: " + e.getMessage());
			}
		}
		else
		{
			System.out.println("Unable to make call - provider was not created successfully.");
		}
	}



	/**
	 * Records a ringing (or network reached) call and asks for its result
	 */
	public void handleRingingCall(CallControlConnectionEvent ev) {
		// Reached from both connectionAlerting and connectionNetworkReached, so one call can pass
		// through here twice under the same UCID.
		System.out.println("Ringing!");
		
		User u = Main.getUser();
		if(u != null) {
			// User status 3 is stored both in Main and in the database before the call record is
			// written.
			u.setStatus(3);
			Main.setUser(u);
			
			// Ponemos al usuario en status In Call
			SqlSession session2 = DataConnection.openSession();
			try {
				UserManager um = new UserManager(session2);								
				um.updateStatus(u);
			} catch (Exception e1) {
				e1.printStackTrace();
			} finally {
				session2.close();
			}
		}
		
		isCalling = true;
		CCCall c1 = new CCCall();

			// Calls of any other class are only logged as ringing: no call record is written for
			// them.
			if (ev.getCall() instanceof LucentV7CallImpl) {
				try {
					String calledPhone = "";
					try {
						// In debugging mode the bill's phone is used as the called number, so
						// records carry the dialed customer's number rather than the address
						// reported by the switch.
						if(Main.isDebugging() && factura != null) {
							calledPhone = factura.getTelefono();
						} else {
							calledPhone = ((LucentV7CallImpl) ev.getCall()).getCalledAddress().getName();
						}
						
						System.out.println("Called Phone: " + calledPhone);
					} catch (Exception e) {
						System.out.println(Utils.stackTraceString(e));
					}

					String callingPhone = "";
					try {
						callingPhone = ((LucentV7CallImpl) ev.getCall()).getCallingAddress().getName();
					} catch (Exception e) {
						System.out.println(Utils.stackTraceString(e));
					}
					
					// The key is the switch UCID with the extension appended, for example UCID
					// 00001234 on extension 5001 gives "000012345001", so each monitored extension
					// keeps its own row for a shared call.
					final String UCID = ((LucentV7CallImpl) ev.getCall()).getUCID()+device;

					c1.setUCID(UCID);
					System.out.println("UCID: "+UCID);
					
					c1.setDevice(Integer.parseInt(device));
					
					// Cause 110 marks the record as type true with the calling number; any other
					// cause stores type false with the called number.
					if(ev.getCause() == 110) {
						c1.setCalltype(true);
						c1.setPhone(callingPhone);
					} else {
						c1.setCalltype(false);
						c1.setPhone(calledPhone);
					}
					
					c1.setStatus(0);
					
					if(Main.getUser() != null)
						c1.setUser(Main.getUser());
					
					if(factura != null) { 
						System.out.println("Factura isn't null");
						try
						{
							// A bill without a phone takes the number just resolved for the call,
							// so later code reading factura.getTelefono gets a value.
							if(factura.getTelefono() == null)
								factura.setTelefono(c1.getPhone());
						}
						catch(Exception e)
						{
							e.printStackTrace();
						}
						c1.setFactura(factura.getFactura());
						
						try {
							c1.setCustomer(factura.getCustomer());
						} catch(Exception e) {
							c1.setCustomer(0);
						}
						
					} else {
						System.out.println("Factura is null");
					}

					SqlSession session = DataConnection.openSession();
					
					try
					{
						// Outside c2d and automatic mode, the row is expected to exist already and
						// is only updated; otherwise it is inserted.
						if(this.c2d == false && this.getStatus() != 1)
						{
							try {
								new CallManager(session).update(c1);
	
								
									System.out.println("Update!");
								
							} catch(Exception ee) {
								ee.printStackTrace();
							}
						}
						else
						{
							new CallManager(session).insert(c1);
							System.out.println("Insert!");
						}
					}
					catch(Exception e)
					{
						// A second ringing event for the same UCID makes the insert fail as a
						// duplicate; that trace is not printed, and the row is updated instead,
						// but only when it carries a nonzero bill number so an existing bill is
						// never overwritten with 0.
						if(!Utils.stackTraceString(e).contains("duplicate"))
							e.printStackTrace();

						System.out.println("Inserting failed, trying to update...");

						// A veces la factura está vacia y cuando lo intentamos actualizar podemos poner a la factura 0
						if(c1.getFactura() != 0)
						{
							try {
								if(this.c2d) {
									new CallManager(session).updateC2D(c1);
								} else {
									new CallManager(session).update(c1);
								}
	
								System.out.println("Update!");
							} catch(Exception ee) {
								ee.printStackTrace();
							}
						}
						else
						{
							System.out.println("Call get Factura is 0");
						}
					}
					finally
					{
						session.close();
					}
					
		            // busy-wait of about 700 ms
		            long tiempoInicial=System.currentTimeMillis();
		            long tiempoFinal=0;
		            do {
		            	tiempoFinal=System.currentTimeMillis();
		            } while ((tiempoFinal-tiempoInicial)<700 );
					
					// With a device set in Main, the stored row is read back and the result
					// question is shown only when that row has a bill.
					if(Main.getDevice() != 0) {
						// Preguntar el resultado de la llamada
						session = DataConnection.openSession();
						
						try {
							CCCall tmpCall = new CallManager(session).getByUCID(UCID);
							System.out.println("Getting tmpCall...");
							if(tmpCall != null && tmpCall.getFactura() != 0) {
								Main.getQuestion().setUCID(UCID);
								Main.getQuestion().setVisible(true);
							}
						} catch(Exception e) {
							e.printStackTrace();
						} finally {
							session.close();
						}
					}
					
				} catch (Exception e) {
					System.out.println("Fatal error");
					e.printStackTrace();
					System.out.println(Utils.stackTraceString(e));
				}
			}
	}

	/**
	 * Method that handle a when we drop a call
	 */
	public void handleConnDropped(ConnectionEvent ev)
	{
		System.out.println("Conn Dropped!");
		// Clearing isCalling here is what lets the next makeCall connect.
		isCalling = false;
		// The bill ends with its call: this drop still sees it, and calls that follow, such as one
		// dialed by hand, no longer do until makeCall sets another.
		Bill factura = this.factura;
		this.factura = null;
		
		User u = Main.getUser();
		if(u != null) {
			// The user goes to status 2 in automatic mode and to 1 otherwise, for example 1 after
			// a manual call.
			if(this.getStatus() == 1) {
				u.setStatus(2);
			} else {
				u.setStatus(1);
			}
			Main.setUser(u); 
			
			SqlSession session = DataConnection.openSession();
			// The same UCID-plus-extension key used when the call was recorded.
			final String UCID = ((LucentV7CallImpl) ev.getCall()).getUCID()+device;
			
			try
			{
				CallManager cm = new CallManager(session); 
				// The hangup time is stored before the row is read back, so the duration checks
				// below see the end time.
				cm.updateHangup(UCID);

				UserManager um = new UserManager(session);
				um.updateStatus(u); 

				CCCall c1 = new CallManager(session).getByUCID(UCID);
				
				// Only a cause 103 disconnect with no stored row takes this branch.
				if(ev.getCause() == 103 && c1 == null)
				{
					c1 = new CCCall();
										
					c1.setStatus(-1);
					c1.setDuration(-1);
										
					// Unreachable number with no call record: store it as failed and skip the number
					String calledPhone = "";
					try {
						if(Main.isDebugging() && factura != null) {
							calledPhone = factura.getTelefono();
						}
						else {
							calledPhone = ((LucentV7CallImpl) ev.getCall()).getCalledAddress().getName();
						}
						
					} catch(Exception e) {

					}
					
					c1.setUCID(UCID);
					c1.setDevice(Integer.parseInt(device));
					
					c1.setCalltype(false);
					c1.setPhone(calledPhone);
					
					if(factura != null) {
						c1.setFactura(factura.getFactura());
						// Status was just set to -1, so whenever a bill is attached its number is
						// skipped.
						if(c1.getStatus() == -1) {
							BillManager bm = new BillManager(session);
							bm.skipNumber(factura);
						}
					} else {
						c1.setFactura(0);
					}
					
					try {
						if(this.c2d == false && this.getStatus() != 1)
						{
							
						}
						// Insertar la Call asegura que el Device esté libre
						new CallManager(session).insert(c1);
						System.out.println("Insert via ConnDropp!");
						
					} catch(Exception e) {
						System.out.println(Utils.stackTraceString(e));
					}
				}
				else // La llamada no es fail o ya debe de existir
				{
					System.out.println("Call is null");
					// A stored row with zero duration is completed here; any other case, including
					// a stored row that already has a duration, falls to the final else and
					// inserts a new row.
					if(c1 != null && c1.getDuration() == 0)
					{
						// Este es el caso cuando no tenemos pickupTime o endTime
						if(c1.getStatus() == 0 || c1.getStatus() == -1) // Failed
						{
							// Rows still at status 0 or -1 are closed as failed with duration -1
							// and classification 2.
							c1.setDuration(-1);
							c1.setClassification(2);
							cm.updateDuration(c1);
							cm.updateClassification(c1);
						}
						else
						{
							// Si no es nula la llamada significa que ya se había insertado con endTime pero sin pickupTime
							if(ev.getCall() instanceof LucentV7CallImpl) {
								System.out.println("Disconnected!");
								// Asks for the next automatic dial; the started thread does
								// nothing unless status is 1.
								this.scheduleCall(false);
							}
							
							// Without an end or pickup time the duration stays as stored.
							if(c1.getEndtime() != null && c1.getPickuptime() != null) {
								// Duration is whole seconds between pickup and end: pickup
								// 10:00:00 and end 10:02:05 give 125000 ms, stored as 125.
								Long time = c1.getEndtime().getTime() - c1.getPickuptime().getTime();
								c1.setDuration((int) (time / 1000));
							}
							cm.updateDuration(c1);
							cm.updateEnded(UCID);	
						}
					}
					else
					{
						// A row is built from the bill or the switch address and inserted with
						// classification 3; insert errors are only printed.
						c1 = new CCCall();

						String calledPhone = "";
						try {
							if(factura != null && factura.getTelefono() != null) {
								calledPhone = factura.getTelefono();
							}
							else {
								calledPhone = ((LucentV7CallImpl) ev.getCall()).getCalledAddress().getName();
							}
							
							System.out.println("Called Phone: " + calledPhone);
						} catch (Exception e) {
							System.out.println(Utils.stackTraceString(e));
						}
						
						c1.setUCID(UCID);
						c1.setDevice(Integer.parseInt(device));
						c1.setCalltype(false);
						c1.setPhone(calledPhone);
						c1.setClassification(3);
						try {
							new CallManager(session).insert(c1);
							System.out.println("Insert!");
						} catch(Exception ee) {
							ee.printStackTrace();
						}						

					}
				}
			}
			catch(Exception e)
			{
				e.printStackTrace();
			}
			finally
			{
				session.close();
			}
		}
	}

	/**
	 * Called for connectionEstablished; marks the terminal busy and, when the far end answers,
	 * sets the pickup time or creates the row if ringing never did.
	 */
	private void handleAnsweredCall(CallControlConnectionEvent ev) {
		isCalling = true;

		// Only the other party's connection counts as the answer; the event for this extension's
		// own address is ignored.
		if (ev.getCall() instanceof LucentV7CallImpl && !ev.getConnection().getAddress().getName().equals(myAddress.getName())) {
			System.out.println("Answered Call");

			SqlSession session = DataConnection.openSession();
			try {
				final String UCID = ((LucentV7CallImpl) ev.getCall()).getUCID()+device;
				CCCall c = new CallManager(session).getByUCID(UCID);
				
				if(c != null) {
					// An existing row only gets its pickup time; all its other fields stay as
					// ringing stored them.
					new CallManager(session).updatePickup(UCID);
				} else {
					c = new CCCall();
	
					String calledPhone = "";
					try {
						if(Main.isDebugging() && factura != null) {
							calledPhone = factura.getTelefono();
						}
						else {
							calledPhone = ((LucentV7CallImpl) ev.getCall()).getCalledAddress().getName();
						}
					}catch(Exception e) {
						System.out.println(Utils.stackTraceString(e));
					}
	
					String callingPhone = "";
					try {
						callingPhone = ((LucentV7CallImpl) ev.getCall()).getCallingAddress().getName();
					} catch (Exception e) {
						System.out.println("Device: "+device+". "+Utils.stackTraceString(e));
					}
					
					c.setUCID(UCID);
					c.setDevice(Integer.parseInt(device));
					if(ev.getCause() == 110) {
						c.setCalltype(true);
						c.setPhone(callingPhone);
					} else {
						c.setCalltype(false);
						c.setPhone(calledPhone);
					}
					// A row created here starts at status -1 with bill and customer 0 until a bill
					// is applied below.
					c.setStatus(-1);

					User u = new User();
					try {
						// The user comes from the device table; when none is found, an otherwise
						// empty user holding only the device is attached.
						u = new UserManager(session).getByDevice(Integer.parseInt(device));

						if (u != null) {
							c.setUser(u);
						} else {
							try {
								// We create an empty user just to save the device.
								u = new User();
								u.setDevice(Integer.parseInt(device));
								c.setUser(u);
							} catch (NumberFormatException e) {
								System.out.println(Utils.stackTraceString(e));
							}
						}
						c.setFactura(0);
						c.setCustomer(0);

						if(factura == null) {
						}
					} catch (Exception e) {
						System.out.println(Utils.stackTraceString(e));
					}

					if(factura != null) {
						c.setFactura(factura.getFactura());

						try {
							c.setCustomer(factura.getCustomer());
						} catch(Exception e) {
							c.setCustomer(0);
						}
					}

					try {
						// Outside c2d and automatic mode, the row built here is not inserted.
						if(this.c2d == true || this.getStatus() == 1) {
							new CallManager(session).insert(c);
							System.out.println("Insert via answered!");
						}
					} catch (Exception e) {
						System.out.println(Utils.stackTraceString(e));
					}
				}
			} catch (Exception e) {
				System.out.println(Utils.stackTraceString(e));
			} finally {
				session.close();
			}
		}
	}
	
	
	/**
	 * Picks and dials the next bill on a new thread so the caller, often an event handler, is not
	 * blocked during the countdown. The value of first chooses the short wait.
	 */
	public void scheduleCall(boolean first) {
		Thread t = new Thread() {
			public void run() {
				System.out.println("Checking if we should schedule call. Status "+status);
				
				// status is read when the thread starts, so a scheduleCall issued in manual mode
				// is a no-op.
				if(status == 1) {
					SqlSession session = DataConnection.openSession();
					Bill bill = new Bill();
					
					try {				
						boolean crossover = true;
						// Bills are taken one by one: a bill whose number already has a successful
						// call is skipped and the loop continues; a bill that BillManager.makeCall
						// accepts ends the loop; any other bill is logged and passed over.
						do {
							BillManager bm = new BillManager(session);
							bill = bm.getNext(Main.getUser().getRogaid());
							
							// An empty queue switches to manual mode, shows a dialog, and ends the
							// thread; the finally block still closes the session.
							if(bill == null) {
								crossover = false;
								Main.getAgent().setStatusText("En Modo Manual");
								status = 0;
								Main.getAgent().setManual();
								JOptionPane.showMessageDialog(new Main(), "No hay clientes disponibles en la cola de llamadas");
								return;
							}

							CallManager cm = new CallManager(session);
							boolean success = cm.isSuccessfull(bill);
							
							if(success) {
								bm.skipNumber(bill);
							} else if(bm.makeCall(bill)) {
								crossover = false;
							} else {
								System.out.println("Skipping "+bill.getFactura()+"/"+bill.getCustomer()+"/"+bill.getOrden());
							}
						} while(crossover);
					} catch(SQLException e) {
						// No bill to dial: the thread ends here instead of on the empty one.
						System.out.println(Utils.stackTraceString(e));
						return;
					} finally {
						session.close();
					}
					
					// A new customer after the first dial waits the "reasonable_time" setting, 180
					// seconds if it cannot be read; the first dial or the same customer again
					// waits 5 seconds.
					int reasonableTime = 180;
					if(lastCustomer != bill.getCustomer() && !first) {
						session = DataConnection.openSession();
						try {
							MiscManager mm = new MiscManager(session);
							Misc misc = mm.load("reasonable_time");
							reasonableTime = Integer.parseInt(misc.getValue());
						} catch(Exception e) {
							reasonableTime = 180;
						} finally {
							session.close();
						}
					} else {
						reasonableTime = 5;
					} 
					
					// A bill without a customer name shows its group instead.
					if(bill.getNombre_cliente().isEmpty() || bill.getNombre_cliente().trim().equals(""))
						bill.setNombre_cliente(bill.getGrupo());
					
					try {
						System.out.println("Scheduling call. Waiting reasonable time... ("+reasonableTime+")");
						// The wait spins and refreshes the status text each pass, ending when the
						// time is up or status leaves 1; status 0 also zeroes the displayed
						// countdown.
						long t0 = System.currentTimeMillis();
						long t1;
						do {
							t1 = System.currentTimeMillis();
							if(status == 0) {
								reasonableTime = 0;
							}
							// Remaining seconds: with a wait of 180 and 30 s elapsed, t0-t1 is
							// -30000, giving -30 + 180 = 150.
							int time = (int) (t0-t1) / 1000 + reasonableTime;
							Main.getAgent().setStatusText(bill.getNombre_cliente()+" ("+bill.getTelefono()+") en "+time+"...");
						} while(t1-t0 < reasonableTime*1000 && status == 1);
						
						Main.getAgent().setStatusText(bill.getNombre_cliente()+" ("+bill.getTelefono()+")...");
					} catch(Exception e) {
						System.out.println(Utils.stackTraceString(e));
					}
					System.out.println("Reasonable time done");
	
					// Status is checked again so that leaving automatic mode during the countdown
					// cancels the dial.
					if(status == 1) {
						// The "security_code" setting is appended to every dialed number; this
						// literal is used when it cannot be read.
						String securitycode = "2222";
						session = DataConnection.openSession();
						try {
							MiscManager mm = new MiscManager(session);
							Misc misc = mm.load("security_code");
							securitycode = misc.getValue();
						} catch(Exception e) {
							securitycode = "2222";
						} finally {
							session.close();
						}
						
						System.out.println("Calling "+bill.getTelefono());
						
						// Digits are "9", then the bill phone, then the code; in debugging mode a
						// fixed number is dialed instead.
						String digits ="9"+bill.getTelefono()+securitycode;
						
						if(Main.isDebugging()) {
							digits = "9015550100200";
						}
						
						// Dials through the application's shared connection, not necessarily this
						// instance, and passes the bill so its events are linked to it.
						Main.getAes().makeCall(digits, bill);

						// Ejecutar Pantalla
						try {
							// The external screen is launched only when the customer changes and
							// the program file exists, with "bill-customer-phone" as its argument.
							if(bill.getCustomer() != lastCustomer) {
								lastCustomer = bill.getCustomer();
								
								if(new File("C:\\CIE\\Pantalla_unica.exe").exists()) {
									Runtime.getRuntime().exec(new String[] { "C:\\CIE\\Pantalla_unica.exe", bill.getFactura()+"-"+bill.getCustomer()+"-"+bill.getTelefono() });
								}
							}
						} catch (IOException e) {
							e.printStackTrace();
						}
						
						if(bill != null) {
							Main.getQuestion().setCustomer(bill.getNombre_cliente()+" ("+bill.getTelefono()+")");
						}
					} else {
						Main.getAgent().setStatusText("En Modo Manual");
					}
				}
			}
		};
		
		t.start();
	}

	/**
	 * Leaves the first terminal connection of the monitored terminal, ending this extension's part
	 * of the call.
	 */
	public void dropCall() {
		if (myTerminal.getTerminalConnections() != null) {
			CallControlTerminalConnection conn = (CallControlTerminalConnection) myTerminal.getTerminalConnections()[0];
			try {
				conn.leave();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * Starts a scheduling thread on an instance that never logged in; status starts at 0, so the
	 * thread returns at once.
	 */
	public static void main(String[] args) {
		AESConnection conn = new AESConnection();
		
		conn.scheduleCall(true);
	}

	/****************************************************************************/
	/***********************[ ProviderListener Methods ]*************************/
	/****************************************************************************/

	synchronized public void handleProviderInService() {
		notify(); // tell login() that provider is ready
	}

	public void handleProviderShutdown()
	{
		// Clearing the provider makes both makeCall overloads refuse to dial from here on.
		provider = null;
		System.out.println("Service provider is shut down for device " + device + ". Restarting");
		

		// Crear un Backup para si intenta abrir la ventana cuando se cerró el programa
		try
		{
			// The current user's username, rogaid and id are written to backup.xml, replacing any
			// earlier file, before the process exits.
			File b = new File("backup.xml");
			if(b.exists())
				b.delete();

			try
			{
				User u = Main.getUser();
				PrintWriter pw = new PrintWriter(b);

				pw.println("<user>");
				pw.println("<username>"+u.getUsername()+"</username>");
				pw.println("<rogaid>"+u.getRogaid()+"</rogaid>");
				pw.println("<id>"+u.getId()+"</id>");
				pw.println("</user>");
				
				pw.flush();
                pw.close();

				// The process exits only after the backup is written; if writing fails, for
				// example with no current user, the error is printed and the process keeps running
				// with no provider.
				JOptionPane.showMessageDialog(
					new Main(),
					"No hay conexión con el servidor."
				);
				System.exit(0);
			}
			catch(Exception e)
			{
				System.out.println(Utils.stackTraceString(e));
			}
		}
		catch(NumberFormatException e)
		{
			System.out.println(Utils.stackTraceString(e));
		}
	}

	/**
	 * Wakes login, which is waiting under this object's monitor.
	 */
	public void providerInService(ProviderEvent ev)
	{
		this.handleProviderInService();
	}

	/**
	 * Out-of-service events are ignored; only shutdown triggers the backup and exit.
	 */
	public void providerOutOfService(ProviderEvent ev) {
	}

	public void providerShutdown(ProviderEvent ev)
	{
		this.handleProviderShutdown();
	}

	public void providerEventTransmissionEnded(ProviderEvent ev) {
	}

	/**************************************************************************/
	/******************[ ConnectionListener Methods ]*************************/
	/**************************************************************************/
	public void connectionAlerting(ConnectionEvent ev)
	{
	}

	/**
	 * Alerting on a call-control connection is handled as ringing; the plain ConnectionEvent
	 * overload above does nothing.
	 */
	public void connectionAlerting(CallControlConnectionEvent ev)
	{
		this.handleRingingCall(ev);
	}

	public void connectionConnected(ConnectionEvent ev)
	{
	}

	public void connectionCreated(ConnectionEvent ev)
	{
	}

	/**
	 * Every disconnect of the plain connection type closes the call record and, in automatic mode,
	 * may schedule the next dial.
	 */
	public void connectionDisconnected(ConnectionEvent ev)
	{
		this.handleConnDropped(ev);
	}

	public void connectionUnknown(ConnectionEvent ev)
	{
	}

	public void connectionFailed(ConnectionEvent ev)
	{
	}

	public void connectionInProgress(ConnectionEvent ev)
	{
	}

	/**************************************************************************/
	/************[ CallControlConnectionListener Methods ]*******************/
	/**************************************************************************/
	public void connectionDialing(CallControlConnectionEvent cev)
	{
	}

	/**
	 * The call-control disconnect overload does nothing; disconnect handling happens only through
	 * the plain overload above.
	 */
	public void connectionDisconnected(CallControlConnectionEvent cev) {
	}

	/**
	 * An established connection is handled as an answer, which sets the pickup time used for the
	 * duration.
	 */
	public void connectionEstablished(CallControlConnectionEvent cev) {
		this.handleAnsweredCall(cev);
	}
	public void connectionFailed(CallControlConnectionEvent cev) {
	}

	public void connectionInitiated(CallControlConnectionEvent cev) {
	}

	public void connectionNetworkAlerting(CallControlConnectionEvent cev) {
	}

	/**
	 * Network reached also counts as ringing, which is why handleRingingCall can see the same UCID
	 * twice.
	 */
	public void connectionNetworkReached(CallControlConnectionEvent cev) {
		this.handleRingingCall(cev);
	}

	public void connectionOffered(CallControlConnectionEvent cev) {
	}

	public void connectionQueued(CallControlConnectionEvent cev) {
	}

	public void connectionUnknown(CallControlConnectionEvent cev) {
	}

	/**
	 * The remaining terminal, call and meta listener methods are left empty, so those events
	 * change no state here.
	 */
	public void terminalConnectionActive(TerminalConnectionEvent tcev) {
	}

	public void terminalConnectionBridged(CallControlTerminalConnectionEvent ctcev) {
	}

	public void terminalConnectionCreated(TerminalConnectionEvent tcev) {

	}

	public void terminalConnectionDropped(TerminalConnectionEvent tcev) {
	}

	public void terminalConnectionDropped(CallControlTerminalConnectionEvent ctcev) {
	}

	public void terminalConnectionHeld(CallControlTerminalConnectionEvent ctcev) {
	}

	public void terminalConnectionInUse(CallControlTerminalConnectionEvent ev) {
	}

	public void terminalConnectionPassive(TerminalConnectionEvent tcev) {
	}

	public void terminalConnectionRinging(TerminalConnectionEvent tcev) {
	}

	public void terminalConnectionRinging(CallControlTerminalConnectionEvent ctcev) {
	}

	public void terminalConnectionTalking(CallControlTerminalConnectionEvent ev) {
	}

	public void terminalConnectionUnknown(TerminalConnectionEvent tcev) {
	}

	public void terminalConnectionUnknown(CallControlTerminalConnectionEvent ctcev) {
	}

	/**************************************************************************/
	/*********************[ CallListener Methods ]*****************************/
	/**************************************************************************/
	public void callActive(CallEvent ev) {
	}

	public void callInvalid(CallEvent ev) {
	}

	public void callEventTransmissionEnded(CallEvent ev) {
	}

	/**************************************************************************/
	/**********************[ MetaEvent Listener Methods ]**********************/
	/**************************************************************************/
	public void multiCallMetaMergeEnded(MetaEvent mev) {
	}

	public void multiCallMetaMergeStarted(MetaEvent mev) {
	}

	public void multiCallMetaTransferEnded(MetaEvent mev) {
	}

	public void multiCallMetaTransferStarted(MetaEvent mev) {
	}

	public void singleCallMetaProgressEnded(MetaEvent mev) {
	}

	public void singleCallMetaProgressStarted(MetaEvent mev) {
	}

	public void singleCallMetaSnapshotEnded(MetaEvent mev) {
	}

	public void singleCallMetaSnapshotStarted(MetaEvent mev) {
	}


	// GETTERS AND SETTERS

	public int getStatus() {
		// Read both by the event handlers, to choose insert or update, and by the scheduling
		// thread.
		return status;
	}

	public void setStatus(int status) {
		// Setting 0 while a countdown runs ends the wait and cancels that dial; setting 1 lets the
		// next scheduleCall dial.
		this.status = status;
	}
}

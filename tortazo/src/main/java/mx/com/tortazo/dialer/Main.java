/*
 * Starts the dialer in one of two modes, chosen by whether command-line arguments are present.
 * With arguments it handles a click-to-dial request: it joins and cleans the arguments, finds this
 * machine's device, logs an AESConnection into it, dials a built number (optionally tied to a
 * Bill), then waits about ten seconds and exits. Without arguments start() first replays any
 * backup.xml user records into the database, then shows Login for a registered device or
 * RegisterExtension otherwise. The static fields hold state shared across the application
 * (dialogs, the AES connection, the current user, flags), and other classes reach them through the
 * static accessors.
 */
package mx.com.tortazo.dialer;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JFrame;
import javax.swing.JOptionPane;
import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import mx.com.tortazo.callcenter.Bill;
import mx.com.tortazo.callcenter.Config;
import mx.com.tortazo.callcenter.ConfigManager;
import mx.com.tortazo.callcenter.Device;
import mx.com.tortazo.callcenter.DeviceManager;
import mx.com.tortazo.callcenter.Misc;
import mx.com.tortazo.callcenter.MiscManager;
import mx.com.tortazo.callcenter.UserLoginManager;
import mx.com.tortazo.connection.DataConnection;
import mx.com.tortazo.jtapi.AESConnection;
import mx.com.tortazo.security.User;
import mx.com.tortazo.security.UserManager;
import mx.com.tortazo.utils.Utils;

import org.apache.ibatis.session.SqlSession;
import org.apache.log4j.BasicConfigurator;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.SAXException;
import org.xml.sax.SAXParseException;

public class Main extends JFrame {
	
	private static final long serialVersionUID = -8996389451207353133L;
	
	/**
	 * Computed once when the class loads; setMacaddr replaces it for later readers.
	 */
	public static String macaddr = Utils.getMacAddress();
	/**
	 * Extension number stored by start() when a device row is found for this machine.
	 */
	private static int device;
	
	/**
	 * When true, the click-to-dial path drops both the dial-out prefix and the security code from
	 * the dialed string.
	 */
	private static boolean debug = false;
	
	/**
	 * These dialogs are built when Main is first loaded, before main runs; the agent and question
	 * dialogs start hidden because false is passed.
	 */
	private static final Login login = new Login();
	private static final AgentDialog agent = new AgentDialog(false);
	private static final QuestionPopup question = new QuestionPopup(false);
	private static final RegisterExtension registerExt = new RegisterExtension();

	/**
	 * Shared connection used by other classes, for example by QuestionPopup to drop and reschedule
	 * calls; the click-to-dial path in main builds its own local AESConnection instead.
	 */
	private static AESConnection aes = new AESConnection();
	
	private static User user;

	private static boolean automatic = false;

	private static boolean publicdb = false;

	public static void main(String[] args) {
		System.out.println("Launching v: "+Login.version);
		BasicConfigurator.configure();
        if (args.length > 0) {
        	System.out.println("Click to dial");
        	String arg="";
        	for(int i=0;i<args.length;i++){
        		arg+=args[i];
        	}
        	arg = arg.replace("ctel://", "");
        	// Removes every slash, not only a trailing one.
        	arg = arg.replace("/", "");
        	//Initializing the database connection
        	try {
        		System.out.println("First try");
        		SqlSession session = DataConnection.openSession();
        		try {
        			System.out.println("Second try");
        			DeviceManager dm = new DeviceManager(session);
        			Device device = dm.getByMacAddr();
        			
            		AESConnection aes = new AESConnection(true);
        			aes.login(device);
        			
        			// Default used whenever the stored code cannot be read; a null Misc makes
        			// getValue throw, which the catch below also covers.
        			String securitycode = "2222";
        			try {
        				System.out.println("Third try");
						MiscManager mm = new MiscManager(session);
						Misc misc = mm.load("security_code");
						securitycode = misc.getValue();
					} catch (Exception e) {
						securitycode = "2222";
					}
        			// Dial-out prefix placed in front of the phone number; the security code goes
        			// after it.
        			String dialout = "9";
        			if(debug){
            			dialout = "";
            			securitycode = "";
            		}
        			
        			// Fields are phone, bill number and optional customer: "5512345678,1001" sets
        			// factura 1001, params[2] throws ArrayIndexOutOfBounds, which is printed, and
        			// the call still goes out with the bill. A non-numeric bill number, or any
        			// other exception in this block including one from makeCall, falls to the
        			// catch that dials without a bill.
        			String[] params = arg.split(",");
        			if(params.length>1){
        				try {
        					System.out.println("Cuarto try XD");
        					Bill bill = new Bill();
        					bill.setTelefono(params[0]);
        					bill.setFactura(Integer.parseInt(params[1]));
        					try {
        						bill.setCustomer(Integer.parseInt(params[2]));
							} catch (Exception e) {
								e.printStackTrace();
							}
        					
        					aes.makeCall(dialout+params[0]+securitycode, bill);
						} catch (Exception e) {
							aes.makeCall(dialout+params[0]+securitycode);
						}
        			} else if(params.length==1){
        				aes.makeCall(dialout+params[0]+securitycode);
        			}
        		} catch (Exception e) {
        			// Errors after the session opened are reported as a server problem; failure to
        			// open the session is reported separately below.
        			System.out.println(e.getMessage());
        			JOptionPane.showMessageDialog(new Main(), "No hay conexión con el servidor!");
        		} finally {
        			session.close();
        		}
        	} catch (Exception e) {
        		e.printStackTrace();
        		System.out.println(e.getMessage());
        		JOptionPane.showMessageDialog(new Main(), "No hay conexión con la base de datos!");
        	}
        	// Spins for cooltime*10000 ms, which is 10 seconds, before System.exit ends the
        	// process.
        	long t0, t1;
        	int cooltime = 1; 
        	t0 =  System.currentTimeMillis();
        	do{
        		t1 = System.currentTimeMillis();
        	} while(t1-t0 < (cooltime*10000));
            System.exit(0);
        } else {
		
			System.out.println("Main.start()");
			new Main().start();
		}
	}
	/**
	 * Runs two phases in order: restore users from backup.xml if present, then route this machine
	 * to login or extension registration.
	 */
	private void start() {
		
        try {
        	// Try to use the backup
        	File f = new File("backup.xml");
        	// Each user element must have username, rogaid and id children with text; a missing
        	// one throws a NullPointerException that the final Throwable catch swallows, ending
        	// the loop early and leaving backup.xml on disk.
        	if(f.exists()){
		        DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
		        // Do not resolve external entities
		        dbf.setFeature("http://xml.org/sax/features/external-general-entities", false);
		        dbf.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
		        dbf.setExpandEntityReferences(false);
		        DocumentBuilder db =  dbf.newDocumentBuilder();
		
		        Document doc = db.parse(new File("backup.xml"));

		        // Merges adjacent text nodes so item(0) of each child holds the whole value.
		        doc.getDocumentElement().normalize();
		
		        NodeList lista= doc.getElementsByTagName("user");
		
		        for (int s = 0; s < lista.getLength(); s++) {
		            Node userNode = lista.item(s);
		            if (userNode.getNodeType() == Node.ELEMENT_NODE) {
		                Element userElement = (Element)userNode;
		                
		                User user = new User();
		                
		                NodeList usernameNodeList = userElement.getElementsByTagName("username");
		                Node usernameElement = usernameNodeList.item(0);
		                NodeList usernameNodes = usernameElement.getChildNodes();
		                System.out.println(usernameNodes.item(0).getNodeValue());
		                user.setUsername(usernameNodes.item(0).getNodeValue());
		                
		                NodeList rogaidNodeList = userElement.getElementsByTagName("rogaid");
		                Node rogaidElement = rogaidNodeList.item(0);
		               NodeList rogaidNodes = rogaidElement.getChildNodes();
		                System.out.println(rogaidNodes.item(0).getNodeValue());
		                user.setRogaid(rogaidNodes.item(0).getNodeValue());
		                
		                NodeList idNodeList = userElement.getElementsByTagName("id");
		                Node idElement = idNodeList.item(0);
		                NodeList idNodes = idElement.getChildNodes();
		                System.out.println(idNodes.item(0).getNodeValue());
		                user.setId(idNodes.item(0).getNodeValue());

		                // Every restored user is written back with status 0 and device 0.
		                user.setStatus(0);
		                user.setDevice(0);
		                
		                // A new session per user; any database error here shows a message and
		                // exits the application.
		                SqlSession session = DataConnection.openSession();
				        try {
		                	UserManager um = new UserManager(session);
		                	um.update(user);
		                	UserLoginManager ulm = new UserLoginManager(session);
		                	ulm.update(user.getId());
						} catch (Exception e) {
							System.out.println("e from star if f.exist");
		            		JOptionPane.showMessageDialog(new Main(), "No hay conexión con la base de datos.");
		            		System.exit(0);
						} finally {
							session.close();
						}
		            }
		        }
		
		        // Reached only when every user element was processed without an exception.
		        f.delete();
	        }
        }catch (SAXParseException err) {
            
        }catch (SAXException e) {
            // Parse errors are ignored; other SAX errors print the wrapped cause when there is
            // one. In every case execution continues to the second phase.
            Exception x = e.getException ();
            ((x == null) ? e : x).printStackTrace ();
            
        }catch (Throwable t) {
        }
        try{
			SqlSession session = DataConnection.openSession();
			try{
				DeviceManager dm = new DeviceManager(session);
				Device dev = dm.getByMacAddr();
				// A device row for this MAC means the machine is registered: keep its extension
				// and show the login. Otherwise list every Config as an id/name ConfigItem for the
				// registration dialog.
				if(dev != null){
					device = dev.getExtension();
					login.setVisible(true);
				}else{
					ConfigManager configmanager = new ConfigManager(session);
					List<Config> configs = configmanager.getAll();
					List<ConfigItem> items = new ArrayList<ConfigItem>();
					ConfigItem item;
					for(Config config : configs){
						item = new ConfigItem();
						item.id = config.getId();
						item.name = config.getName();
						items.add(item);
					}
					registerExt.setConfigs(items);	
					registerExt.setVisible(true);
				}
			}catch(Exception e1){
				System.out.println("Exception from the start e1");
				e1.printStackTrace();
				JOptionPane.showMessageDialog(new Main(), "No hay conexión con la base de datos.");
        		System.exit(0);
			} finally {
				session.close();
			}
		}catch(Exception ee){
			System.out.println("Exception from the start ee");
			ee.printStackTrace();
			JOptionPane.showMessageDialog(new Main(), "No hay conexión con la base de datos.");
    		System.exit(0);
	    }
    }

	public static String getMacaddr() {
		return macaddr;
	}
	public static void setMacaddr(String macaddr) {
		Main.macaddr = macaddr;
	}
	public static int getDevice() {
		return device;
	}
	public static void setDevice(int device) {
		Main.device = device;
	}
	public static Login getLogin() {
		return login;
	}
	public static AgentDialog getAgent() {
		return agent;
	}
	public static QuestionPopup getQuestion() {
		return question;
	}
	/**
	 * Returns whatever connection setAes last stored, or the one created at class load.
	 */
	public static AESConnection getAes() {
		return aes;
	}
	public static void setAes(AESConnection aes) {
		Main.aes = aes;
	}
	public static boolean isAutomatic() {
		return automatic;
	}
	public static void setAutomatic(boolean automatic) {
		Main.automatic = automatic;
	}
	public static User getUser() {
		return user;
	}
	public static void setUser(User user) {
		Main.user = user;
	}
	public static boolean isDebugging() {
		return debug;
	}
	public static void setDebug(boolean debug) {
		Main.debug = debug;
	}
	public static boolean isPublicdb() {
		return publicdb;
	}
	public static void setPublicdb(boolean publicdb) {
		Main.publicdb = publicdb;
	}
}

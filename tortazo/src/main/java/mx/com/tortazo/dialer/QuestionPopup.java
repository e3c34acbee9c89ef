/*
 * Asks the agent to classify a finished call, identified by a UCID the caller sets, from a small
 * always-on-top dialog placed at the bottom-right of the screen. Each of the five toggle buttons
 * writes a classification code from 0 to 4 to the call through CallManager in its own SqlSession,
 * prints the stack trace on failure and always closes the session. Exitosa also tells BillManager
 * to skip the bill's classification. No Contesta and Fuera de Servicio also drop the call through
 * Main's shared AESConnection and, when its status is 1, schedule the next call after a
 * half-second pause. Callers should set the UCID (and the customer label) before showing the
 * dialog, since every handler reads the UCID at click time.
 */
package mx.com.tortazo.dialer;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JToggleButton;
import javax.swing.SwingConstants;
import javax.swing.UIManager;
import javax.swing.UnsupportedLookAndFeelException;

import mx.com.tortazo.callcenter.BillManager;
import mx.com.tortazo.callcenter.CCCall;
import mx.com.tortazo.callcenter.CallManager;
import mx.com.tortazo.connection.DataConnection;

import org.apache.ibatis.session.SqlSession;
import org.dyno.visual.swing.layouts.Constraints;
import org.dyno.visual.swing.layouts.GroupLayout;
import org.dyno.visual.swing.layouts.Leading;

public class QuestionPopup extends JDialog {

	private static final long serialVersionUID = 1L;
	private JLabel jLabelInformativo;
	private JLabel jLabelCustomer;
	/**
	 * Read by every button handler when clicked, so it must be set before the dialog is shown; the
	 * standalone main leaves it null.
	 */
	private String UCID;
	private JToggleButton jToggleButtonExitosa;
	private JToggleButton jToggleButtonTelefonoOcupado;
	private JToggleButton jToggleButtonNoContesta;
	private JToggleButton jToggleButtonFueraDeServicio;
	private JToggleButton jToggleButtonNumeroEquivocado;

	
	public QuestionPopup(boolean visible) {
		super();
		initComponents();

		// With DO_NOTHING_ON_CLOSE this empty handler means the window's close button has no
		// effect, so the dialog goes away only through a classification button.
		this.addWindowListener(new WindowAdapter() {
		    @Override
		    public void windowClosing(WindowEvent arg0) {
		    }
		});

		
		this.setVisible(visible);
	}

	private void initComponents() {
		try {
			// Sets the global look and feel, affecting Swing components created afterwards; any
			// failure is ignored and the current look and feel stays.
			UIManager.setLookAndFeel("com.sun.java.swing.plaf.nimbus.NimbusLookAndFeel");
		} catch (InstantiationException | ClassNotFoundException | UnsupportedLookAndFeelException | IllegalAccessException ex) {
		}
		this.setDefaultCloseOperation(DO_NOTHING_ON_CLOSE);
		Dimension d =   Toolkit.getDefaultToolkit().getScreenSize();
		setSize(345 , 175);
		// Right edge sits on the screen's right edge and the bottom sits 69 px above the screen
		// bottom: on 1920x1080, x = 1920-345 = 1575 and y = 1080-175-69 = 836.
		final int x = (int)(d.getWidth()-this.getWidth());
		final int y = (int)(d.getHeight()-this.getHeight()-69);
		setAlwaysOnTop(true);
		setUndecorated(false);
		setLocation(x, y);
		this.setFont(new Font("Dialog",Font.PLAIN,12));
		this.setBackground(new Color(223, 223, 223));
		this.setForeground(Color.black);
		setLayout(new GroupLayout());
		setDefaultCloseOperation(DO_NOTHING_ON_CLOSE);
		// Exitosa spans the full width at y 39, and the other four buttons form a two-by-two grid
		// at x 19 and 172, y 82 and 115.
		this.add(getJLabelInformativo(), new Constraints(new Leading(75, 202, 10, 10), new Leading(8, 12, 12)));
		this.add(getJLabelCustomer(), new Constraints(new Leading(-1, 354, 6, 6), new Leading(23, 10, 10)));
		this.add(getJToggleButtonTelefonoOcupado(), new Constraints(new Leading(19, 152, 12, 12), new Leading(82, 12, 12)));
		this.add(getJToggleButtonNoContesta(), new Constraints(new Leading(19, 152, 12, 12), new Leading(115, 12, 12)));
		this.add(getJToggleButtonFueraDeServicio(), new Constraints(new Leading(172, 152, 12, 12), new Leading(82, 12, 12)));
		this.add(getJToggleButtonNumeroEquivocado(), new Constraints(new Leading(172, 152, 12, 12), new Leading(115, 12, 12)));
		this.add(getJToggleButtonExitosa(), new Constraints(new Leading(19, 305, 12, 12), new Leading(39, 37, 12, 12)));
		// Code 0. The dialog hides before the database work, and the bill skip runs before the
		// call update in the same session.
		this.getJToggleButtonExitosa().addActionListener(new ActionListener(){
			@Override
			public void actionPerformed(ActionEvent e) {
				unToggle();
				setVisible(false);
				CCCall call = new CCCall();
				call.setUCID(getUCID());
				call.setClassification(0);
				SqlSession session = DataConnection.openSession();
		        try {
		        	BillManager bm = new BillManager(session);
		        	bm.skipBillClassification(getUCID());
		        	
		            CallManager cm = new CallManager(session);
		            cm.updateClassification(call);
		            System.out.println("Classified Exitosa");
		        } catch(Exception exception){
		        	exception.printStackTrace();
		        } finally {
		        	session.close();
		        }
			}
		});
		// Code 1, with no call drop; unlike Exitosa, the dialog hides only after the session
		// closes.
		this.getJToggleButtonTelefonoOcupado().addActionListener(new ActionListener(){
			@Override
			public void actionPerformed(ActionEvent e) {
				unToggle();
				CCCall call = new CCCall();
				call.setUCID(getUCID());
				call.setClassification(1);
				SqlSession session = DataConnection.openSession();
		        try {
		            CallManager callmanager = new CallManager(session);
		            callmanager.updateClassification(call);
		            System.out.println("Classified Ocupado");
		        } catch(Exception exception){
		        	exception.printStackTrace();
		        } finally {
		        	session.close();
		        }
		        
		        setVisible(false);
			}
		});
		// Code 2. An exception from updateClassification skips the drop and rescheduling, but the
		// dialog still hides.
		this.getJToggleButtonNoContesta().addActionListener(new ActionListener(){
			@Override
			public void actionPerformed(ActionEvent e) {
				unToggle();
				CCCall call = new CCCall();
				call.setUCID(getUCID());
				call.setClassification(2);
				SqlSession session = DataConnection.openSession();
		        try {
		            CallManager callmanager = new CallManager(session);
		            callmanager.updateClassification(call);
		            System.out.println("Classified No Contesta");
		            
		            //Schedule the call after dropping the call
		        	Main.getAes().dropCall();
		        	// Status is set to 0 for the pause and back to 1 before scheduleCall(true);
		        	// the busy loop runs on the Swing event thread, so the interface does not
		        	// respond for the 500 ms.
		        	if(Main.getAes().getStatus() == 1){
		        		Main.getAes().setStatus(0);
		        		long t0, t1;
		        		t0 =  System.currentTimeMillis();
		        		int cooltime = 1; 
		        		do{
		        		  t1 = System.currentTimeMillis();
		        		} while (t1 - t0 < (cooltime * 500));
		        		
		        		Main.getAes().setStatus(1);
		        		Main.getAes().scheduleCall(true);
		        	}
		        } catch(Exception exception){
		        	exception.printStackTrace();
		        } finally {
		        	session.close();
		        }
		        setVisible(false);
			}
		});
		// Code 3; same drop and reschedule steps as No Contesta, except the dialog hides before
		// the database work.
		this.getJToggleButtonFueraDeServicio().addActionListener(new ActionListener(){
			@Override
			public void actionPerformed(ActionEvent e) {
				unToggle();
				setVisible(false);
				CCCall call = new CCCall();
				call.setUCID(getUCID());
				call.setClassification(3);
				SqlSession session = DataConnection.openSession();
		        try {
		            CallManager callmanager = new CallManager(session);
		            callmanager.updateClassification(call);
		            System.out.println("Classified Fuera de Servicio");
		            
		          //Schedule the call after dropping the call
		        	Main.getAes().dropCall();
		        	if(Main.getAes().getStatus() == 1){
		        		Main.getAes().setStatus(0);
		        		long t0, t1;
		        		t0 =  System.currentTimeMillis();
		        		int cooltime = 1; 
		        		do{
		        		  t1 = System.currentTimeMillis();
		        		} while (t1 - t0 < (cooltime * 500));
		        		
		        		Main.getAes().setStatus(1);
		        		Main.getAes().scheduleCall(true);
		        	}
		        } catch(Exception exception){
		        	exception.printStackTrace();
		        } finally {
		        	session.close();
		        }
			}
		});
		// Code 4, with no call drop or rescheduling.
		this.getJToggleButtonNumeroEquivocado().addActionListener(new ActionListener(){
			@Override
			public void actionPerformed(ActionEvent e) {
				unToggle();
				setVisible(false);
				CCCall call = new CCCall();
				call.setUCID(getUCID());
				call.setClassification(4);
				SqlSession session = DataConnection.openSession();
		        try {
		            CallManager callmanager = new CallManager(session);
		            callmanager.updateClassification(call);
		            System.out.println("Classified Wrong Number");
		        } catch(Exception exception){
		        	exception.printStackTrace();
		        } finally {
		        	session.close();
		        }
			}
		});
	}

	/**
	 * Toggle buttons stay pressed after a click, so every handler clears all five first, and the
	 * dialog shows with none selected the next time it appears.
	 */
	private void unToggle(){
		this.getJToggleButtonExitosa().setSelected(false);
		this.getJToggleButtonTelefonoOcupado().setSelected(false);
		this.getJToggleButtonNoContesta().setSelected(false);
		this.getJToggleButtonFueraDeServicio().setSelected(false);
		this.getJToggleButtonNumeroEquivocado().setSelected(false);
	}
	
	/**
	 * Each button and label is created on first request and then reused; this button alone uses an
	 * 11-point font.
	 */
	private JToggleButton getJToggleButtonNumeroEquivocado() {
		if(jToggleButtonNumeroEquivocado == null) {
			jToggleButtonNumeroEquivocado = new JToggleButton();
			jToggleButtonNumeroEquivocado.setFont(new Font("Dialog",Font.PLAIN,11));
			jToggleButtonNumeroEquivocado.setText("Numero Equivocado");
		}
		return jToggleButtonNumeroEquivocado;
	}

	private JToggleButton getJToggleButtonFueraDeServicio() {
		if(jToggleButtonFueraDeServicio == null) {
			jToggleButtonFueraDeServicio = new JToggleButton();
			jToggleButtonFueraDeServicio.setText("Fuera de Servicio");
		}
		return jToggleButtonFueraDeServicio;
	}

	private JToggleButton getJToggleButtonNoContesta() {
		if(jToggleButtonNoContesta == null) {
			jToggleButtonNoContesta = new JToggleButton();
			jToggleButtonNoContesta.setText("No Contesta");
		}
		return jToggleButtonNoContesta;
	}

	private JToggleButton getJToggleButtonTelefonoOcupado() {
		if(jToggleButtonTelefonoOcupado == null) {
			jToggleButtonTelefonoOcupado = new JToggleButton();
			jToggleButtonTelefonoOcupado.setText("Telefono Ocupado");
		}
		return jToggleButtonTelefonoOcupado;
	}

	private JToggleButton getJToggleButtonExitosa() {
		if(jToggleButtonExitosa == null) {
			jToggleButtonExitosa = new JToggleButton();
			jToggleButtonExitosa.setText("Exitosa");
		}
		return jToggleButtonExitosa;
	}

	private JLabel getJLabelInformativo() {
		if(jLabelInformativo == null) {
			jLabelInformativo = new JLabel();
			jLabelInformativo.setText("Por favor, clasifica la llamada");
		}
		return jLabelInformativo;
	}

	private JLabel getJLabelCustomer() {
		if(jLabelCustomer == null) {
			jLabelCustomer = new JLabel();
			jLabelCustomer.setHorizontalAlignment(SwingConstants.CENTER);
			jLabelCustomer.setText("Cliente");
		}
		return jLabelCustomer;
	}

	public String getUCID() {
		return UCID;
	}

	public void setUCID(String uCID) {
		UCID = uCID;
	}
	
	/**
	 * Replaces the text of the centered label under the prompt.
	 */
	public void setCustomer(String customer){
		this.getJLabelCustomer().setText(customer);
	}
	
	/**
	 * Opens the dialog visible on its own with no UCID set.
	 */
	public static void main(String[] args){
		new QuestionPopup(true);
	}

}

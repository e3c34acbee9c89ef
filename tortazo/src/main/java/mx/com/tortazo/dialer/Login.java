/*
 * Login dialog that checks the typed credentials against a stored hash. On success it marks the
 * user as signed in on this machine's device and hands control to the agent bar. doLogin runs from
 * the Login button or from Enter in the password field. It updates the user row, closes earlier
 * login records, inserts a new one, stores the user and extension in Main, calls login on
 * Main.getAes() and shows Main.getAgent(). Failures are reported in the info label above the
 * fields.
 */
package mx.com.tortazo.dialer;

import java.awt.Dimension;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPasswordField;
import javax.swing.JTextField;

import mx.com.tortazo.callcenter.Device;
import mx.com.tortazo.callcenter.DeviceManager;
import mx.com.tortazo.callcenter.UserLoginManager;
import mx.com.tortazo.connection.DataConnection;
import mx.com.tortazo.security.User;
import mx.com.tortazo.security.UserManager;
import mx.com.tortazo.utils.Hasher;
import mx.com.tortazo.utils.Utils;

import org.apache.ibatis.session.SqlSession;
import org.dyno.visual.swing.layouts.Constraints;
import org.dyno.visual.swing.layouts.GroupLayout;
import org.dyno.visual.swing.layouts.Leading;

public class Login extends JDialog {
	private static final long serialVersionUID = 1L;
	private JTextField jUsername;
	private JTextField jPassword;
	private JButton jLoginButton;
	private JLabel jUserLabel;
	private JLabel jPasswordLabel;
    public static String version = "W7-2.0.21";
	private JLabel jInfoLabel;

	/**
	 * The dialog starts hidden, so other code must show it; doLogin also shows it again after an
	 * exception.
	 */
	public Login() {
		super();
		initComponents();
		addWindowListener(new WindowAdapter() {
			@Override
			public void windowClosing(WindowEvent e) {
				System.exit(0);
			}
		});
		setVisible(false);
	}

	public static void main(String[] args) {
	}

	private void jLoginClick(ActionEvent event) {
		doLogin();
	}

	/**
	 * Runs the whole sign-in on one DataConnection session, which is closed in finally. Because
	 * autocommit is on, each update commits as it runs, and a failure partway leaves the earlier
	 * updates in place.
	 */
	public void doLogin() {

		String username = this.getjUsername().getText().trim();
		// The hash is computed from the trimmed username and the untrimmed password text, so
		// spaces around the password count.
		String pass = new Hasher().SHA1(this.getjUsername().getText().trim(), this.getjPassword().getText());
		SqlSession session = DataConnection.openSession();
		
		try {
			String password = new UserManager(session).getAuthentication(username);
			// If no stored value comes back, equals returns false and the invalid-credentials
			// message is shown.
			if (pass.equals(password)) {
				
				User user = new UserManager(session).getByUsername(username);
				Device device1 = new DeviceManager(session).getByMacAddr();
				// Status 2 plus the device extension mark the user as signed in here;
				// AgentDialog's logout resets both to 0.
				user.setStatus(2);
				user.setDevice(device1.getExtension());
				new UserManager(session).update(user);
				user = new UserManager(session).getByUsername(username);
				// Close any login still open for this user before recording the new one
				int logins = new UserLoginManager(session).getLogins(user.getId()).getCount();
				if (logins > 0) {
					new UserLoginManager(session).update(user.getId());
				}
				Main.setUser(user);
				Main.setDevice(device1.getExtension());
				// The new login record is inserted only after any open ones are closed and Main
				// holds the user.
				new UserLoginManager(session).insert(user.getId());

				getJInfoLabel().setText("");
				setVisible(false);
				// This dialog is hidden before this call, so if the call throws, the catch block
				// shows the dialog again.
				Main.getAes().login(device1);
				Main.getAgent().setVisible(true);
			} else {
				getJInfoLabel().setText("Usuario o Password invalidos");
			}

		} catch (Exception e) {
			// Every exception ends up here, including ones that do not come from the database, and
			// each is reported as no server connection.
			System.out.println(Utils.stackTraceString(e));
			getJInfoLabel().setText("No hay conexi\u00f3n con el servidor");
			setVisible(true);
		} finally {

			session.close();
		}

	}

	// Diseño del login
	private void initComponents() {
		try {
			javax.swing.UIManager.setLookAndFeel("javax.swing.plaf.nimbus.NimbusLookAndFeel");
		} catch (InstantiationException ex) {} catch (ClassNotFoundException ex) {} catch (javax.swing.UnsupportedLookAndFeelException ex) {} catch (IllegalAccessException ex) {} 
		if (Main.isDebugging()) {
			setTitle("CTE Desktop Agent DEBUG "+version);
		}
		else
		{
			setTitle("CTE Desktop Agent "+version);
		}
		setLayout(new GroupLayout());
		add(getJUserLabel(), new Constraints(new Leading(16, 10, 10), new Leading(22, 10, 10)));
		add(getJInfoLabel(), new Constraints(new Leading(16, 309, 10, 10), new Leading(7, 12, 12)));
		add(getJUserField(), new Constraints(new Leading(12, 162, 10, 10), new Leading(40, 10, 10)));
		add(getJPaswordLabel(), new Constraints(new Leading(189, 10, 10), new Leading(25, 12, 12, 12)));
		add(getJPasswordField(), new Constraints(new Leading(186, 164, 10, 10), new Leading(40, 12, 12)));
		add(getJLoginButton(), new Constraints(new Leading(16, 329, 10, 10), new Leading(75, 31, 10, 10)));
		// Example: on a 1920x1080 screen the 364x152 dialog is centred at (778, 464).
		setSize(364, 152); 
		Dimension d = Toolkit.getDefaultToolkit().getScreenSize();
		int x = (int) (d.getWidth()-this.getWidth());
		int y = (int) (d.getHeight()-this.getHeight());
		this.setLocation(x/2, y/2); 
		
		setAlwaysOnTop(true);

	}

	private static void installLooknFeel() {
		try {
			javax.swing.UIManager.setLookAndFeel("javax.swing.plaf.nimbus.NimbusLookAndFeel");
		} catch (InstantiationException ex) {} catch (ClassNotFoundException ex) {} catch (javax.swing.UnsupportedLookAndFeelException ex) {} catch (IllegalAccessException ex) {} 
	}

	public JLabel getJInfoLabel() {
		if (jInfoLabel == null) {
			jInfoLabel = new JLabel("",JLabel.CENTER);
			jInfoLabel.setText("");

		}
		return jInfoLabel;
	}

	public void setJInfoLabel(JLabel jInfoLabel) {
		this.jInfoLabel = jInfoLabel;
	}

	private JLabel getJPaswordLabel() {
		if (jPasswordLabel == null) {
			jPasswordLabel = new JLabel();
			jPasswordLabel.setText("Contrase\u00f1a");
		}
		return jPasswordLabel;
	}

	private JLabel getJUserLabel() {
		if (jUserLabel == null) {
			jUserLabel = new JLabel();
			jUserLabel.setText("Usuario");
		}
		return jUserLabel;
	}

	/**
	 * Uses the field directly; the button exists once the constructor's initComponents has run.
	 */
	public void disableLoginButton() {
		jLoginButton.setEnabled(false);
	}

	public void enableLoginButton() {
		jLoginButton.setEnabled(true);
	}

	private JButton getJLoginButton() {
		if (jLoginButton == null) {
			jLoginButton = new JButton();
			jLoginButton.setText("Login");
			jLoginButton.addActionListener(new java.awt.event.ActionListener() {
				public void actionPerformed(java.awt.event.ActionEvent e) {
					jLoginClick(e);
				}
			});
		}
		return jLoginButton;
	}

	private JTextField getJPasswordField() { 
		if (getjPassword() == null) {
			setjPassword(new JPasswordField());
			getjPassword().setText("");
			// This inner call finds jPassword already set and returns the new field, so the
			// listener attaches to it with no further recursion.
			getJPasswordField().addKeyListener(new KeyListener() {
				@Override
				public void keyTyped(KeyEvent arg0) {
				}

				@Override
				public void keyReleased(KeyEvent arg0) {
				}

				@Override
				public void keyPressed(KeyEvent arg0) {
					// Enter in the password field runs the same doLogin as the button. Only this
					// field has the listener.
					if (arg0.getKeyCode() == KeyEvent.VK_ENTER) {
						Login.this.doLogin();
					}
				}
			});
		}
		return getjPassword();
	}

	private JTextField getJUserField() {
		if (getjUsername() == null) {
			setjUsername(new JTextField());
			getjUsername().setText("");
		}
		return getjUsername();
	}
	public JTextField getjPassword() {
		return jPassword;
	}

	public void setjPassword(JTextField jPassword) {
		this.jPassword = jPassword;
	}

	public JTextField getjUsername() {
		return jUsername;
	}

	public void setjUsername(JTextField jUsername) {
		this.jUsername = jUsername;
	}
    

}

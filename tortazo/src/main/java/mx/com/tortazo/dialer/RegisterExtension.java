/*
 * A Swing dialog that ties this PC to a phone extension: the user types an extension number, a
 * description and the admin password, picks a configuration, and the Registrar button runs
 * doRegister. doRegister checks the fields and compares the password with the value loaded through
 * MiscManager. It then inserts a Device through DeviceManager, falling back to an update when the
 * insert throws, and on success hides itself and shows the window from Main.getLogin(). The combo
 * box items come only from the configs list, so callers pass new items through setConfigs, which
 * rebuilds the model. Closing the dialog ends the whole program.
 */
package mx.com.tortazo.dialer;

import java.awt.Dialog;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Frame;
import java.awt.GraphicsConfiguration;
import java.awt.Toolkit;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

import javax.swing.DefaultComboBoxModel;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPasswordField;
import javax.swing.JTextField;
import javax.swing.UIManager;
import javax.swing.UnsupportedLookAndFeelException;

import mx.com.tortazo.callcenter.Config;
import mx.com.tortazo.callcenter.Device;
import mx.com.tortazo.callcenter.DeviceManager;
import mx.com.tortazo.callcenter.MiscManager;
import mx.com.tortazo.connection.DataConnection;

import org.apache.ibatis.session.SqlSession;
import org.dyno.visual.swing.layouts.Constraints;
import org.dyno.visual.swing.layouts.GroupLayout;
import org.dyno.visual.swing.layouts.Leading;

public class RegisterExtension extends JDialog {
	private static final long serialVersionUID = 1L;
	private JLabel jLabelInfo;
	private JLabel jLabelExt;
	private JLabel jLabelPassword;
	private JPasswordField jPasswordField;
	private JTextField jTextFieldExt;
	private JButton jBigButton;
	private JLabel jLabelConfig;
	private JComboBox jComboBoxConfigs;
	/**
	 * Starts empty, so the combo box shows no choices until setConfigs supplies some; the model
	 * holds an array copy, so editing this list alone changes nothing on screen.
	 */
	private List<ConfigItem> configs = new ArrayList<ConfigItem>();
	private JLabel jLabelDescription;
	private JTextField jTextFieldDescription;
	
	/**
	 * Default Constructor
	 */
	public RegisterExtension() {
		// Every constructor ends in initComponents, which builds the combo box that resetJComboBox
		// later uses directly.
		initComponents();
		setVisible(false);
	}

	public RegisterExtension(Frame parent) {
		super(parent);
		initComponents();
	}

	public RegisterExtension(Frame parent, boolean modal) {
		super(parent, modal);
		initComponents();
	}

	public RegisterExtension(Frame parent, String title) {
		super(parent, title);
		initComponents();
	}

	public RegisterExtension(Frame parent, String title, boolean modal) {
		super(parent, title, modal);
		initComponents();
	}

	public RegisterExtension(Frame parent, String title, boolean modal, GraphicsConfiguration config) {
		super(parent, title, modal, config);
		initComponents();
	}

	public RegisterExtension(Dialog parent) {
		super(parent);
		initComponents();
	}

	public RegisterExtension(Dialog parent, boolean modal) {
		super(parent, modal);
		initComponents();
	}

	public RegisterExtension(Dialog parent, String title) {
		super(parent, title);
		initComponents();
	}

	public RegisterExtension(Dialog parent, String title, boolean modal) {
		super(parent, title, modal);
		initComponents();
	}

	public RegisterExtension(Dialog parent, String title, boolean modal, GraphicsConfiguration config) {
		super(parent, title, modal, config);
		initComponents();
	}

	public RegisterExtension(Window parent) {
		super(parent);
		initComponents();
	}

	public RegisterExtension(Window parent, ModalityType modalityType) {
		super(parent, modalityType);
		initComponents();
	}

	public RegisterExtension(Window parent, String title) {
		super(parent, title);
		initComponents();
	}

	public RegisterExtension(Window parent, String title, ModalityType modalityType) {
		super(parent, title, modalityType);
		initComponents();
	}

	public RegisterExtension(Window parent, String title, ModalityType modalityType, GraphicsConfiguration config) {
		super(parent, title, modalityType, config);
		initComponents();
	}

	private void initComponents() {
		try {
			// If the Nimbus class can't be loaded or installed, the exception is dropped and the
			// dialog keeps whatever look and feel is already set.
			UIManager.setLookAndFeel("com.sun.java.swing.plaf.nimbus.NimbusLookAndFeel");
		} catch (InstantiationException | ClassNotFoundException
				| UnsupportedLookAndFeelException | IllegalAccessException e) {
		}

		setFont(new Font("Dialog", Font.PLAIN, 12));
		setBackground(new java.awt.Color(223, 223, 223));
		setForeground(java.awt.Color.black);
		setLayout(new GroupLayout());
		// Each input sits at horizontal offset 150, and its vertical offset is 4 less than its
		// label's (36 against 40, 70 against 74, and so on).
		add(getJLabelInfo(), new Constraints(new Leading(120, 192, 10, 10),
				new Leading(12, 12, 12)));
		add(getJLabelExtension(), new Constraints(new Leading(63, 10, 10),
				new Leading(40, 12, 12)));
		add(getJLabelDescription(), new Constraints(new Leading(50, 10, 10),
				new Leading(74, 12, 12)));
		add(getJLabelConfig(), new Constraints(new Leading(39, 10, 10),
				new Leading(109, 12, 12)));
		add(getJLabelPassword(), new Constraints(new Leading(30, 10, 10),
				new Leading(144, 12, 12)));
		add(getJTextFieldExt(), new Constraints(new Leading(150, 166, 12, 12),
				new Leading(36, 12, 12)));
		add(getJTextFieldDescription(), new Constraints(new Leading(150, 166, 12, 12),
				new Leading(70, 12, 12)));
		add(getJComboBoxConfigs(), new Constraints(new Leading(150, 166, 12, 12),
				new Leading(105, 12, 12)));		
		add(getJPasswordField(), new Constraints(new Leading(150, 166, 12, 12),
				new Leading(140, 12, 12)));
		add(getJBigButton(), new Constraints(new Leading(4, 369, 10, 10),
				new Leading(175, 10, 10)));
		
		// doRegister runs on the Swing event thread, so its database calls block the dialog until
		// they return.
		getJBigButton().addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent event) {
				doRegister();
			}
		});
		
		setSize(385, 246);
		
		// Centres the dialog with half the leftover screen space on each axis, which is why
		// setSize comes first; a 1920×1080 screen gives ((1920−385)/2, (1080−246)/2) = (767, 417)
		// after integer division.
		Dimension d = Toolkit.getDefaultToolkit().getScreenSize();
		int x = (int)(d.getWidth() - getWidth());
		int y = (int)(d.getHeight() - getHeight());
		setLocation(x/2, y/2);
		
		// Closing this window calls System.exit(0), ending the whole application rather than just
		// hiding the dialog.
		addWindowListener(new WindowAdapter() {
		    public void windowClosing(WindowEvent e) {
		    System.exit(0);
		    }
		});
	}
	
	/**
	 * Registers this PC's MAC address under the typed extension, the chosen configuration and the
	 * description. On success it clears the fields, hides this dialog and shows the login window.
	 * An empty password or description returns silently with no message.
	 */
	public void doRegister(){
		
		// An empty extension field passes this check; it then fails the parse below and reaches
		// the invalid-number message.
		if( getJTextFieldExt().getText() == null ||
			getJPasswordField().getPassword().length < 1 ||
			getJTextFieldDescription().getText().trim().isEmpty())
				return;
		
		// 0 marks an invalid number: text such as "abc" leaves it at 0 through the caught
		// exception, and "-5" parses but also fails the > 0 test below, while "2005" goes on.
		int extension = 0;
		try {
			extension = Integer.parseInt( getJTextFieldExt().getText());
		} catch (Exception e) {
			
		}
		
		if(extension > 0) {
			String pass = new String(getJPasswordField().getPassword());
			// Only the chosen item's id reaches the device, wrapped in a new Config with nothing
			// else set.
			ConfigItem selected = (ConfigItem) getJComboBoxConfigs().getSelectedItem();
			Device device = new Device();
			device.setExtension(extension);
			device.setMacaddr( Main.getMacaddr() );
			Config conf = new Config();
			conf.setId(selected.id);
			device.setConfig(conf); 
			device.setLocation(getJTextFieldDescription().getText().trim());
			// The device is built first, but on a mismatch nothing is written and only the error
			// message appears.
			if(pass.equals(getAdminPassword())) {
				// One session serves both the insert and the update fallback, and the finally
				// closes it whichever path ran.
				SqlSession session = DataConnection.openSession();
				try {
					// The same device object, status 0 included, is reused by the update path
					// below.
					device.setStatus(0);
					new DeviceManager(session).insert(device);
					// Fields are cleared so the dialog is empty the next time it is shown, then
					// control passes to the login window.
					setVisible(false);
					getJPasswordField().setText("");
					getJTextFieldExt().setText("");
					getJTextFieldDescription().setText("");
					Main.getLogin().setVisible(true);
				} catch (Exception e) {
					// Insert failed, the device may already exist: update it instead
					try {
						new DeviceManager(session).update(device);
						setVisible(false);
						getJPasswordField().setText("");
						getJTextFieldExt().setText("");
						getJTextFieldDescription().setText("");
						Main.getLogin().setVisible(true);
					} catch (SQLException sqlEx) {
						sqlEx.printStackTrace();
						JOptionPane.showMessageDialog(new Main(), "Ocurrió un error al intentar registrar la extensión");
					}
				} finally {
					session.close();
				}
			} else {
				JOptionPane.showMessageDialog(new Main(), "Contraseña invalida");
			}
		} else {
			// Parented to this dialog's content pane, so the message appears over the dialog,
			// unlike the two messages above.
			JOptionPane.showMessageDialog(getContentPane(), "Por favor ingrese números validos", "Extension Invalida", JOptionPane.INFORMATION_MESSAGE);
		}
	}

	/**
	 * The admin password that registering asks for, the misc value 'admin_password'; null when it
	 * can't be read, which no typed password equals.
	 */
	private String getAdminPassword() {
		// Each call opens its own session, and the finally closes it after the return value is
		// computed.
		SqlSession session = DataConnection.openSession();
		try {
			return new MiscManager(session).load("admin_password").getValue();
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		} finally {
			session.close();
		}
	}

	private JTextField getJTextFieldDescription() {
		if( jTextFieldDescription == null) {
			jTextFieldDescription = new JTextField();
			jTextFieldDescription.setText("");
		}			
		return jTextFieldDescription;
	}

	private JLabel getJLabelDescription() {
		if( jLabelDescription == null) {
			jLabelDescription = new JLabel();
			jLabelDescription.setText("Descripción:");
		}
		return jLabelDescription;
	}

	private JComboBox getJComboBoxConfigs() {
		if( jComboBoxConfigs == null) {
			jComboBoxConfigs = new JComboBox();
			// The model gets a snapshot array of configs at build time; with a non-empty array,
			// DefaultComboBoxModel selects its first item.
			jComboBoxConfigs.setModel(new DefaultComboBoxModel(configs.toArray()));
			jComboBoxConfigs.setDoubleBuffered(false);
			jComboBoxConfigs.setBorder(null);	
		}
		return jComboBoxConfigs;
	}
	
	/**
	 * Uses the field directly, relying on the constructor having built it; the new model starts
	 * with the first config selected, or none when the list is empty.
	 */
	public void resetJComboBox() {
		jComboBoxConfigs.removeAllItems();
		jComboBoxConfigs.setModel(new DefaultComboBoxModel(configs.toArray()));
	}

	private JLabel getJLabelConfig() {
		if( jLabelConfig == null) { 
			jLabelConfig = new JLabel();
			jLabelConfig.setText("Configuración:");
		}
		return jLabelConfig;
	}

	private JButton getJBigButton() {
		if( jBigButton == null) {
			jBigButton = new JButton();
			jBigButton.setText("Registrar");
		}
		return jBigButton;
	}

	private JTextField getJTextFieldExt() {
		if( jTextFieldExt == null) {
			jTextFieldExt = new JTextField();
			jTextFieldExt.setText("");
		}
		return jTextFieldExt;
	}

	private JPasswordField getJPasswordField() {
		if( jPasswordField == null) {
			jPasswordField = new JPasswordField();
			jPasswordField.setText("");
			jPasswordField.setEchoChar('*');
		}
		return jPasswordField;
	}

	private JLabel getJLabelPassword() {
		if( jLabelPassword == null) {
			jLabelPassword = new JLabel();
			jLabelPassword.setText("Admin Pasword:");
		}
		return jLabelPassword;
	}

	private JLabel getJLabelExtension() {
		if( jLabelExt == null) {
			jLabelExt = new JLabel();
			jLabelExt.setText("Extension:");
		}
		return jLabelExt;
	}

	private JLabel getJLabelInfo() {
		if( jLabelInfo == null) {
			jLabelInfo = new JLabel();
			jLabelInfo.setText("Registro de PC-Telefono");
		}
		return jLabelInfo;
	}

	/**
	 * Returns the live list; items added to it appear in the combo box only after resetJComboBox
	 * or setConfigs.
	 */
	public List<ConfigItem> getConfigs() {
		return configs;
	}

	/**
	 * Keeps the caller's list by reference and rebuilds the model from it straight away.
	 */
	public void setConfigs(List<ConfigItem> configs) {
		this.configs = configs;
		resetJComboBox();
	}
}

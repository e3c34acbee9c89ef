/*
 * Shows a small undecorated, always-on-top bar in the bottom-right corner of the screen, with
 * Automatic, Manual and logout buttons. The two mode toggles deselect each other and write status
 * 1 or 0 to the object from Main.getAes(), and Automatic also calls scheduleCall(true). Logout
 * asks for confirmation, resets the current user's status and device to 0, and records this
 * through UserManager and UserLoginManager on one DataConnection session. If that fails, the
 * user's identifiers are written to backup.xml. Either way the JVM exits.
 */
package mx.com.tortazo.dialer;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.io.File;
import java.io.PrintWriter;

import javax.swing.JButton;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JToggleButton;
import javax.swing.SwingConstants;
import javax.swing.WindowConstants;

import mx.com.tortazo.callcenter.UserLoginManager;
import mx.com.tortazo.connection.DataConnection;
import mx.com.tortazo.security.User;
import mx.com.tortazo.security.UserManager;
import mx.com.tortazo.utils.Utils;

import org.apache.ibatis.session.SqlSession;
import org.dyno.visual.swing.layouts.Constraints;
import org.dyno.visual.swing.layouts.GroupLayout;
import org.dyno.visual.swing.layouts.Leading;

public class AgentDialog extends javax.swing.JDialog {
	private static final long serialVersionUID = -4615347028710703567L;
	private JToggleButton automatic;
	private JToggleButton manual;
	private JButton logout;
	private JLabel status;
	private JPanel mainPanel;

	/**
	 * Builds the panel, places the dialog and wires the three button listeners. It calls
	 * setVisible(true) itself, so the dialog appears before the constructor returns.
	 */
	private void initComponents() {

		try { 
			javax.swing.UIManager.setLookAndFeel("com.sun.java.swing.plaf.nimbus.NimbusLookAndFeel");
		} catch (InstantiationException ex) {} catch (ClassNotFoundException ex) {} catch (javax.swing.UnsupportedLookAndFeelException ex) {} catch (IllegalAccessException ex) {} 

		setFont(new java.awt.Font("Dialog", java.awt.Font.PLAIN, 12)); 
		setForeground(java.awt.Color.black); 
		add(getMainPanel(), BorderLayout.CENTER);
		
		setSize(345, 42); 
		Dimension d = Toolkit.getDefaultToolkit().getScreenSize();
			
		// Bottom-right corner of the screen, above the taskbar
		int x = (int) (d.getWidth()-this.getWidth());  
		// Example: on a 1920x1080 screen the 345x42 dialog lands at (1575, 1011).
		int y = (int) (d.getHeight()-this.getHeight()-27);
		
      // Close requests are handled by the windowClosing listener added in the constructor, which
      // exits the JVM.
      setDefaultCloseOperation(WindowConstants.DO_NOTHING_ON_CLOSE);
      setAlwaysOnTop(true);
		setUndecorated(true);
		
		setVisible(true); 
		
		this.setLocation(x, y); 
		getButtonAutomatic().addActionListener(new ActionListener() {
			
			@Override
			public void actionPerformed(ActionEvent event) {
				getButtonManual().setSelected(false);
				getButtonLogout().setSelected(false);
				getButtonAutomatic().setSelected(true);
				// A repeated click while already in automatic mode does nothing, so
				// scheduleCall(true) is not requested twice.
				if (Main.getAes().getStatus() != 1) {
					getLabelStatus().setText("En Modo Autom\u00c3\u00a1tico");
					Main.getAes().setStatus(1);
					Main.getAes().scheduleCall(true);
				}
			}
		});
		
		// The bar starts in Manual mode to match the label's initial text. The status on
		// Main.getAes() is not set here.
		getButtonAutomatic().setSelected(false);
		getButtonManual().setSelected(true);
		
		getButtonManual().addActionListener(new ActionListener() {
			
			@Override
			public void actionPerformed(ActionEvent e) {
				getButtonAutomatic().setSelected(false);
				getButtonLogout().setSelected(false);
				getButtonManual().setSelected(true);   
				// Unlike Automatic, Manual always writes status 0 and resets the label, even when
				// the bar is already in manual mode.
				Main.getAes().setStatus(0);
				getLabelStatus().setText("En Modo Manual");
			} 
		});

		getButtonLogout().addActionListener(new ActionListener() {

			@Override
			public void actionPerformed(ActionEvent arg0) {
				int confirm = JOptionPane.showConfirmDialog(new JFrame(), "\u00c2\u00bfEsta seguro que desea salir?","CTE Agent Dialog",JOptionPane.YES_NO_OPTION);
				if (confirm ==JOptionPane.YES_OPTION ) {

					// With no logged-in user there is nothing to record, so the program just
					// exits.
					if (Main.getUser() != null) {
						User user = Main.getUser();
						user.setStatus(0);
						user.setDevice(0);
						// Both updates share this session. Because DataConnection turns on
						// autocommit, the user update stays stored even if the login update then
						// fails.
						SqlSession session = DataConnection.openSession();
						try {
							new UserManager(session).update(user);
							new UserLoginManager(session).update(user.getId());

						} catch (Exception ex) {
							// Any earlier backup.xml is replaced, so the file holds only the user
							// whose logout failed.
							File f = new File("backup.xml");
							if (f.exists()) {
								f.delete();
							}
							
							try {
								PrintWriter pw = new PrintWriter(f);
								pw.println("<user>");
								pw.println("<username>"+user.getUsername()+"</username>");
								pw.println("<rogaid>"+user.getRogaid()+"</rogaid>");
								pw.println("<id>"+user.getId()+"</id>");
								
								pw.println("</user>");
								pw.flush();
								pw.close();
							} catch (Exception e) {
								e.printStackTrace();
							}
							System.out.println(Utils.stackTraceString(ex));
						}
						finally
						{
							session.close();
						}
						System.exit(0);
					}
					else
						System.exit(0);
				}				
			}
		});
	}   

	/**
	 * Built once and then reused. The lazy getters create each component on its first call, so the
	 * layout and the listeners always refer to the same instances.
	 */
	private JPanel getMainPanel() {
		if (mainPanel == null) {
			mainPanel = new JPanel();
			GroupLayout jMainPanelLayout = new GroupLayout();
			mainPanel.setLayout(jMainPanelLayout);
			mainPanel.add(getLabelStatus(), new Constraints(new Leading(-1, 354, 6, 6), new Leading(0, 22, 22)));
			mainPanel.add(getButtonAutomatic(), new Constraints(new Leading(2, 122, 10, 10), new Leading(15, 22, 22)));
			mainPanel.add(getButtonManual(), new Constraints(new Leading(130, 114, 12, 12), new Leading(15, 22, 22)));
			mainPanel.add(getButtonLogout(), new Constraints(new Leading(264, 10, 10), new Leading(15, 22, 22)));
		}
		return mainPanel;
	}

	private JButton getButtonLogout() {
		if (logout == null) {
			logout = new JButton();
			logout.setText("Salida");
		}
		return logout;
	}

	public JToggleButton getButtonManual() {
		if (manual == null) {
			manual = new JToggleButton();
			manual.setText("Manual");
		}
		return manual;
	}

	public JToggleButton getButtonAutomatic() { // Botón Modo Automatico
		if (automatic == null) {
			automatic = new JToggleButton();
			automatic.setText("Automatico");
		}
		return automatic;
	}

	private JLabel getLabelStatus() { // Status del agente
		if (status == null) {
			status = new JLabel();
			status.setHorizontalAlignment(SwingConstants.CENTER);
			status.setText("En Modo Manual");
		}
		return status;
	}

	/**
	 * Does nothing until the status label has been created.
	 */
	public void setStatusText(String text) {
		if (status != null) {
			status.setText(text);
		}
	}

	/**
	 * initComponents has already shown the dialog, so passing false hides it again right after it
	 * is built.
	 */
	public AgentDialog(boolean active) {
		super();
		initComponents(); 
		addWindowListener(new WindowAdapter() {
			public void windowClosing(WindowEvent e) {
				System.exit(0);
			}
		});
		setVisible(active);
	}

	public static void main(String[] args) {
		new AgentDialog(true);
	} 

	/**
	 * Changes only the toggle selection. Unlike the Manual button, it leaves the label text and
	 * the status on Main.getAes() unchanged.
	 */
	public void setManual() {

      getButtonAutomatic().setSelected(false);
      getButtonLogout().setSelected(false);
      getButtonManual().setSelected(true);

	}
}

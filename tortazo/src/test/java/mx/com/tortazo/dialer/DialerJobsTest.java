/*
 * Drives the dialer through Main, its windows and typed switch events, then checks the effects
 * with direct SQL. Before each test a fresh agent is created whose username digits, rogaid and
 * extension are all one unique number. Most tests register this PC's MAC address on that extension
 * and log in through the Login window. Main keeps its windows, user and AES connection as static
 * state across tests, so tests hide the windows they open and click Manual before each login.
 * Screen answers option dialogs, and launches that end the program surface as Screen.Exit, which
 * tests catch.
 */
package mx.com.tortazo.dialer;

import static mx.com.tortazo.TestDb.exec;
import static mx.com.tortazo.TestDb.number;
import static mx.com.tortazo.TestDb.unique;
import static mx.com.tortazo.TestDb.value;
import static mx.com.tortazo.dialer.Screen.answer;
import static mx.com.tortazo.dialer.Screen.click;
import static mx.com.tortazo.dialer.Screen.find;
import static mx.com.tortazo.dialer.Screen.showing;
import static mx.com.tortazo.dialer.Screen.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.io.PrintWriter;
import java.nio.file.Files;
import java.util.List;
import java.util.concurrent.Future;
import java.util.concurrent.TimeUnit;

import javax.swing.JComboBox;
import javax.swing.JOptionPane;
import javax.swing.JPasswordField;
import javax.swing.JTextField;

import mx.com.tortazo.TestDb;
import mx.com.tortazo.callcenter.Config;
import mx.com.tortazo.callcenter.Device;
import mx.com.tortazo.callcenter.DeviceManager;
import mx.com.tortazo.connection.DataConnection;
import mx.com.tortazo.jtapi.AESConnection;
import mx.com.tortazo.utils.Utils;

import org.apache.ibatis.session.SqlSession;
import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;

import com.avaya.jtapi.tsapi.impl.TsapiProvider;

/** The dialer's jobs, from Main and its windows, on the local database and the simulated switch. */
public class DialerJobsTest {
	/**
	 * backup.xml in the working directory is written when logout or an AES shutdown happens, and
	 * the next start replays it and deletes it.
	 */
	private final File backup = new File("backup.xml");
	/**
	 * ext is also the agent's rogaid and the base factura of the bills a test seeds.
	 */
	private int ext;
	private String agent;
	private String rogaid;

	@BeforeClass
	public static void trapExit() {
		Screen.trapExit();
	}

	@AfterClass
	public static void releaseExit() {
		Screen.releaseExit();
	}

	@Before
	public void agent() throws Exception {
		ext = unique();
		rogaid = "" + ext;
		agent = TestDb.userId("agente" + ext, 1, "agent");
		// Deleting the file keeps one test's backup from being replayed by the next start. The
		// question popup is hidden because Main keeps it from earlier tests.
		backup.delete();
		Main.getQuestion().setVisible(false);
	}

	@Test
	public void startReplaysTheBackupThenOpensLogin() throws Exception {
		// Leaves the agent online on device 5 with an open login, plus a backup naming it.
		exec("UPDATE users SET status = 2, device = 5 WHERE id = ?", agent);
		exec("INSERT INTO user_logins (user_id, login) VALUES (?, NOW())", agent);
		try (PrintWriter pw = new PrintWriter(backup)) {
			pw.println("<user><username>agente" + ext + "</username><rogaid>" + rogaid + "</rogaid><id>" + agent + "</id></user>");
		}
		registerThisPc(ext, "Chihuahua");

		Main.main(new String[0]);

		// The start must replay and delete the backup, which sets status and device to 0 and
		// closes the open login. It then opens Login with the extension registered for this PC.
		assertFalse(backup.exists());
		assertEquals(0, number("SELECT status + device FROM users WHERE id = ?", agent));
		assertEquals(0, number("SELECT COUNT(*) FROM user_logins WHERE user_id = ? AND logout IS NULL", agent));
		assertTrue(Main.getLogin().isShowing());
		assertEquals(ext, Main.getDevice());
		Main.getLogin().setVisible(false);
	}

	@Test
	public void startOnAnUnknownPcListsTheConfigs() throws Exception {
		// With no device for this MAC, the start shows RegisterExtension, whose first combo box
		// lists every config.
		exec("DELETE FROM devices WHERE macaddr = ?", Utils.getMacAddress());
		Main.main(new String[0]);
		RegisterExtension register = showing(RegisterExtension.class);
		assertNotNull(register);
		assertEquals(number("SELECT COUNT(*) FROM configs"), find(register, JComboBox.class).get(0).getItemCount());
		register.setVisible(false);
	}

	@Test
	public void startWithoutDatabaseSaysSoAndExits() throws Exception {
		// The reply is armed before the launch so the error dialog gets answered. The database is
		// switched back on in finally for the tests that follow.
		Future<String> message = answer(JOptionPane.OK_OPTION);
		Screen.database(false);
		try {
			Main.main(new String[0]);
		} catch (Screen.Exit exit) {
		} finally {
			Screen.database(true);
		}
		assertEquals("No hay conexión con la base de datos.", message.get(10, TimeUnit.SECONDS));
	}

	@Test
	public void registerStoresThisPcThenOpensLogin() throws Exception {
		exec("DELETE FROM devices WHERE macaddr = ?", Utils.getMacAddress());
		RegisterExtension register = new RegisterExtension();
		ConfigItem item = new ConfigItem();
		item.id = configId("Chihuahua");
		item.name = "Chihuahua";
		register.setConfigs(List.of(item));

		fill(register, "" + ext, "Caja 1", "cteconfig");
		// The first registration stores this PC on ext with "Caja 1" and opens Login.
		register.doRegister();
		assertEquals("Caja 1", value("SELECT location FROM devices WHERE macaddr = ? AND extension = ?", Utils.getMacAddress(), ext));
		assertTrue(Main.getLogin().isShowing());
		Main.getLogin().setVisible(false);

		// Registering the same extension again replaces the location rather than adding a row.
		fill(register, "" + ext, "Caja 2", "cteconfig");
		register.doRegister();
		assertEquals(1, number("SELECT COUNT(*) FROM devices WHERE extension = ?", ext));
		assertEquals("Caja 2", value("SELECT location FROM devices WHERE extension = ?", ext));

		// The admin password is read from misc on each registration: "cteconfig" is refused once
		// it becomes "nueva", and "nueva" is accepted. finally restores the value for other tests.
		exec("UPDATE misc SET value = 'nueva' WHERE name = 'admin_password'");
		try {
			assertEquals("Contraseña invalida", registerAnswer(register, "" + ext, "cteconfig"));
			fill(register, "" + ext, "Caja 4", "nueva");
			register.doRegister();
			assertEquals("Caja 4", value("SELECT location FROM devices WHERE extension = ?", ext));
		} finally {
			exec("UPDATE misc SET value = 'cteconfig' WHERE name = 'admin_password'");
		}
		Main.getLogin().setVisible(false);

		// A non-digit extension and a wrong password each get a message, while an empty password
		// stores no device at all.
		assertEquals("Por favor ingrese números validos", registerAnswer(register, "abc", "cteconfig"));
		assertEquals("Contraseña invalida", registerAnswer(register, "" + ext, "otra"));
		fill(register, "" + (ext + 1), "Caja 3", "");
		register.doRegister();
		assertEquals(0, number("SELECT COUNT(*) FROM devices WHERE extension = ?", ext + 1));
		Main.getLogin().setVisible(false);
	}

	@Test
	public void loginSetsTheAgentOnThisExtension() throws Exception {
		registerThisPc(ext, "Chihuahua");
		exec("INSERT INTO user_logins (user_id, login) VALUES (?, NOW())", agent);
		Login login = Main.getLogin();
		login.getjUsername().setText("agente" + ext);
		// A wrong password only sets the info label.
		login.getjPassword().setText("mala");
		login.doLogin();
		assertEquals("Usuario o Password invalidos", login.getJInfoLabel().getText());

		// A good login puts the agent at status 2 on ext and sets the device to status 1. It adds
		// a second user_logins row, so 2 rows with 1 open means the earlier open login got closed.
		login(ext);
		assertEquals(2, number("SELECT status FROM users WHERE id = ?", agent));
		assertEquals(ext, number("SELECT device FROM users WHERE id = ?", agent));
		assertEquals(2, number("SELECT COUNT(*) FROM user_logins WHERE user_id = ?", agent));
		assertEquals(1, number("SELECT COUNT(*) FROM user_logins WHERE user_id = ? AND logout IS NULL", agent));
		assertEquals(1, number("SELECT status FROM devices WHERE extension = ?", ext));
		assertEquals(agent, Main.getUser().getId());
		assertTrue(Main.getAgent().isShowing());

		// With a config id that matches no config, the next login fails with the server message
		// and Login stays open.
		exec("UPDATE devices SET config_id = 'ninguna' WHERE extension = ?", ext);
		loginOnThisPc(ext);
		assertEquals("No hay conexión con el servidor", login.getJInfoLabel().getText());
		assertTrue(login.isShowing());
		login.setVisible(false);
	}

	@Test
	public void automaticDialsTheNextActiveBillUntilTheQueueIsEmpty() throws Exception {
		// Factura ext is active but already has a call, ext + 1 is inactive, and ext + 2 and ext +
		// 3 are active. reasonable_time is set to 3 here and put back to 30 in finally.
		TestDb.bill(rogaid, ext, 1, "61401" + ext, "Grupo", true);
		exec("INSERT INTO calls (id, ucid, factura) VALUES (UUID(), ?, ?)", "antes" + ext, ext);
		TestDb.bill(rogaid, ext + 1, 2, "61402" + ext, "Grupo", false);
		TestDb.bill(rogaid, ext + 2, 3, "61403" + ext, "Grupo", true);
		TestDb.bill(rogaid, ext + 3, 4, "61404" + ext, "Grupo", true);
		exec("UPDATE misc SET value = '3' WHERE name = 'reasonable_time'");
		try {
			login(ext);
			Main.getAgent().getButtonAutomatic().doClick();
			// The first call goes to the ext + 2 bill, as "9", then the phone, then "2222". The
			// ext bill and the inactive ext + 1 bill are passed over and counted as skipped.
			waitFor(() -> calls() == 1, 15);
			assertEquals("961403" + ext + "2222", value("SELECT phone FROM calls WHERE device = ?", ext));
			assertEquals(2, number("SELECT SUM(skipped) FROM bills WHERE rogaid = ?", rogaid));

			// Answering and hanging up shows the next client, ext + 3 with its phone, in the
			// status label, and then that bill is dialed.
			TsapiProvider.type("answer");
			TsapiProvider.type("hangup");
			waitFor(() -> statusText().startsWith("Cliente " + (ext + 3) + " (61404" + ext + ") en "), 5);
			waitFor(() -> calls() == 2, 10);

			// When that last call ends the queue is empty: the dialer says so, its status returns
			// to 0 and Manual is selected again.
			Future<String> message = answer(JOptionPane.OK_OPTION);
			TsapiProvider.type("answer");
			TsapiProvider.type("hangup");
			assertEquals("No hay clientes disponibles en la cola de llamadas", message.get(15, TimeUnit.SECONDS));
			assertEquals(0, Main.getAes().getStatus());
			assertTrue(Main.getAgent().getButtonManual().isSelected());
		} finally {
			exec("UPDATE misc SET value = '30' WHERE name = 'reasonable_time'");
		}
	}

	@Test
	public void manualStopsTheCountdown() throws Exception {
		TestDb.bill(rogaid, ext, 1, "61401" + ext, "Grupo", true);
		login(ext);
		Main.getAgent().getButtonAutomatic().doClick();
		// Manual is clicked once the countdown shows " en ". Six seconds later nothing has been
		// dialed and the label reads "En Modo Manual".
		waitFor(() -> statusText().contains(" en "), 5);
		Main.getAgent().getButtonManual().doClick();
		Thread.sleep(6000);
		assertEquals(0, calls());
		assertEquals("En Modo Manual", statusText());
	}

	@Test
	public void callsAreRecordedFromTheSwitchEvents() throws Exception {
		TestDb.bill(rogaid, ext, 1, "61401" + ext, "Grupo", true);
		login(ext);
		Main.getAgent().getButtonAutomatic().doClick();
		waitFor(() -> calls() == 1, 10);
		// While the call is placed the agent's status is 3, and the question popup opens for that
		// call's UCID.
		assertEquals(3, number("SELECT status FROM users WHERE id = ?", agent));
		String ucid = (String) value("SELECT ucid FROM calls WHERE device = ?", ext);
		waitFor(() -> Main.getQuestion().isShowing() && ucid.equals(Main.getQuestion().getUCID()), 5);
		Main.getQuestion().setVisible(false);

		// answer records pickuptime, and the 1.1 s wait gives a duration of at least 1. Manual is
		// clicked before the hangup, after which the call has an endtime and status 2 and the
		// agent is back at status 1.
		TsapiProvider.type("answer");
		assertNotNull(value("SELECT pickuptime FROM calls WHERE device = ?", ext));
		Thread.sleep(1100);
		Main.getAgent().getButtonManual().doClick();
		TsapiProvider.type("hangup");
		assertNotNull(value("SELECT endtime FROM calls WHERE device = ?", ext));
		assertEquals(2, number("SELECT status FROM calls WHERE device = ?", ext));
		assertTrue(number("SELECT duration FROM calls WHERE device = ?", ext) >= 1);
		assertEquals(1, number("SELECT status FROM users WHERE id = ?", agent));

		// A call dialed from the phone itself is recorded exactly once.
		TsapiProvider.type("dial " + ext + " 6149998888");
		TsapiProvider.type("hangup");
		assertEquals(1, number("SELECT COUNT(*) FROM calls WHERE device = ? AND phone = '6149998888'", ext));

		mx.com.tortazo.callcenter.Bill bill = new mx.com.tortazo.callcenter.Bill();
		bill.setFactura(ext);
		bill.setTelefono("61401" + ext);
		// An unreachable number leaves the call at status -1 and marks the bill skipped.
		Main.getAes().makeCall("61401" + ext, bill);
		TsapiProvider.type("unreachable");
		assertEquals(-1, number("SELECT status FROM calls WHERE device = ? AND phone = ?", ext, "61401" + ext));
		assertEquals(1, number("SELECT skipped + 0 FROM bills WHERE rogaid = ?", rogaid));
	}

	@Test
	public void classifyingStoresTheCodeAndActsOnTheCall() throws Exception {
		// Two 'Cliente' bills share factura ext, and a 'Grupo' bill has ext + 1. Calls c0 to c4
		// are stored on factura ext, and each button's index is the classification code it stores.
		TestDb.bill(rogaid, ext, 1, "61401" + ext, "Cliente", true);
		TestDb.bill(rogaid, ext, 2, "61402" + ext, "Cliente", true);
		TestDb.bill(rogaid, ext + 1, 3, "61403" + ext, "Grupo", true);
		login(ext);
		String[] buttons = { "Exitosa", "Telefono Ocupado", "No Contesta", "Fuera de Servicio", "Numero Equivocado" };
		for (int code = 0; code < buttons.length; code++) {
			exec("INSERT INTO calls (id, ucid, factura, customer, phone) VALUES (UUID(), ?, ?, 1, ?)", "c" + code + "-" + ext, ext, "61401" + ext);
		}
		for (int code : new int[] { 0, 1, 4 }) {
			Main.getQuestion().setUCID("c" + code + "-" + ext);
			click(Main.getQuestion(), buttons[code]);
			assertEquals(code, number("SELECT classification FROM calls WHERE ucid = ?", "c" + code + "-" + ext));
		}
		// Codes 0, 1 and 4 together leave both factura ext bills skipped.
		assertEquals(2, number("SELECT SUM(skipped) FROM bills WHERE factura = ?", ext));

		// Classifying while a call dialed from the phone is live still stores code 3, and that
		// call is recorded once.
		TsapiProvider.type("dial " + ext + " 6149990000");
		Main.getQuestion().setUCID("c3-" + ext);
		click(Main.getQuestion(), buttons[3]);
		assertEquals(3, number("SELECT classification FROM calls WHERE ucid = ?", "c3-" + ext));
		assertEquals(1, number("SELECT COUNT(*) FROM calls WHERE device = ? AND phone = '6149990000'", ext));

		// With status 1, classifying c2 as "No Contesta" is followed by a dial of the ext + 1 bill
		// as 9, its phone and 2222. Manual is clicked afterwards.
		Main.getAes().setStatus(1);
		TsapiProvider.type("dial " + ext + " 6149990001");
		Main.getQuestion().setUCID("c2-" + ext);
		click(Main.getQuestion(), buttons[2]);
		assertEquals(2, number("SELECT classification FROM calls WHERE ucid = ?", "c2-" + ext));
		assertEquals(1, number("SELECT COUNT(*) FROM calls WHERE device = ? AND phone = '6149990001'", ext));
		waitFor(() -> value("SELECT phone FROM calls WHERE device = ? AND factura = ?", ext, ext + 1) != null, 10);
		assertEquals("961403" + ext + "2222", value("SELECT phone FROM calls WHERE device = ? AND factura = ?", ext, ext + 1));
		Main.getAgent().getButtonManual().doClick();
	}

	@Test
	public void logoutPutsTheAgentOfflineOrLeavesABackup() throws Exception {
		login(ext);
		// Confirming "Salida" puts the agent offline and closes its open login, and the dialog
		// text ends with the question.
		Future<String> confirm = answer(JOptionPane.YES_OPTION);
		try {
			click(Main.getAgent(), "Salida");
		} catch (Screen.Exit exit) {
		}
		assertTrue(confirm.get(5, TimeUnit.SECONDS).endsWith("Esta seguro que desea salir?"));
		assertEquals(0, number("SELECT status + device FROM users WHERE id = ?", agent));
		assertEquals(0, number("SELECT COUNT(*) FROM user_logins WHERE user_id = ? AND logout IS NULL", agent));

		// With the database off at logout the agent stays online, so backup.xml must name its id.
		// The file is deleted so no later start replays it.
		login(ext);
		answer(JOptionPane.YES_OPTION);
		Screen.database(false);
		try {
			click(Main.getAgent(), "Salida");
		} catch (Screen.Exit exit) {
		} finally {
			Screen.database(true);
		}
		assertTrue(new String(Files.readAllBytes(backup.toPath())).contains("<id>" + agent + "</id>"));
		backup.delete();
	}

	@Test
	public void clickToDialCallsWithTheBillAndExits() throws Exception {
		registerThisPc(ext, "Chihuahua");
		try {
			// The arguments are a ctel link, the factura and ",77". The call is stored with
			// factura ext and customer 77, and its phone is 9, the link's digits without the dash,
			// then 2222: "614-55512345" gives "961455512345" + "2222".
			Main.main(new String[] { "ctel://614-555" + ext + ",", "" + ext, ",77" });
		} catch (Screen.Exit exit) {
		}
		assertEquals("9614555" + ext + "2222", value("SELECT phone FROM calls WHERE device = ? AND factura = ? AND customer = 77", ext, ext));
	}

	@Test
	public void aesShutdownLeavesABackupAndExits() throws Exception {
		login(ext);
		// A shutdown from the switch shows the server message and leaves a backup carrying the
		// username.
		Future<String> message = answer(JOptionPane.OK_OPTION);
		TsapiProvider.type("shutdown");
		assertEquals("No hay conexión con el servidor.", message.get(5, TimeUnit.SECONDS));
		assertTrue(new String(Files.readAllBytes(backup.toPath())).contains("<username>agente" + ext + "</username>"));
		backup.delete();
	}

	@Test
	public void aesRefusalStoresAnAlertAndMarksTheDevice() throws Exception {
		// Under a config with empty username and password the login is refused: the user is told,
		// the device gets status -1 and an alert whose summary contains "not found" is stored.
		exec("INSERT INTO configs (id, name, connstring, username, password) VALUES (UUID(), ?, 'AVAYA#SWITCH1#CSTA#AESHOST', '', '')", "Sin login " + ext);
		registerThisPc(ext, "Sin login " + ext);
		Future<String> message = answer(JOptionPane.OK_OPTION);
		loginOnThisPc(ext);
		assertEquals("No hay conexión con el AES", message.get(5, TimeUnit.SECONDS));
		assertEquals(-1, number("SELECT status FROM devices WHERE extension = ?", ext));
		assertNotNull(value("SELECT id FROM alerts WHERE summary LIKE '%not found%'"));
	}

	@Test
	public void previewLaunchersOpenTheirWindows() throws Exception {
		AgentDialog.main(new String[0]);
		QuestionPopup.main(new String[0]);
		AESConnection.main(new String[0]);
		// Each preview launcher opens its own window, so windows other than Main's are counted,
		// and the extra popup is disposed.
		long agents = java.util.Arrays.stream(java.awt.Window.getWindows()).filter(w -> w instanceof AgentDialog && w.isShowing() && w != Main.getAgent()).count();
		assertTrue(agents >= 1);
		QuestionPopup popup = java.util.Arrays.stream(java.awt.Window.getWindows()).filter(w -> w instanceof QuestionPopup && w.isShowing() && w != Main.getQuestion())
				.map(w -> (QuestionPopup) w).findFirst().get();
		popup.dispose();
	}

	@Test
	public void dialedDigitsFollowTheSitePrefixRule() throws Exception {
		// Non-digits are dropped from every number. At Chihuahua, Juarez and Monterrey a leading
		// 9044 becomes 9045 unless 614, 656 or 81 follows respectively, while Tijuana keeps 9044.
		assertEquals("90455551234", dialedAt("Chihuahua", "90445551234"));
		assertEquals("90446141234", dialedAt("Chihuahua", "90446141234"));
		assertEquals("90455551234", dialedAt("Juarez", "9044-555-1234"));
		assertEquals("90446561234", dialedAt("Juarez", "90446561234"));
		assertEquals("9045551234", dialedAt("Monterrey", "9044551234"));
		assertEquals("9044811234", dialedAt("Monterrey", "9044811234"));
		assertEquals("90445551234", dialedAt("Tijuana", "(9044) 555 1234"));
	}

	@Test
	public void ringingInsertsInAutomaticAndOnlyUpdatesInManual() throws Exception {
		// In manual mode, status 0, makeCall adds no call row.
		login(ext);
		mx.com.tortazo.callcenter.Bill bill = new mx.com.tortazo.callcenter.Bill();
		bill.setFactura(ext);
		bill.setCustomer(9);
		Main.getAes().makeCall("6141112222", bill);
		assertEquals(0, calls());
		TsapiProvider.type("hangup");

		// Status 1 while dialing makes the call get inserted with the bill's factura. It is reset
		// to 0 right away so the hangup runs in manual.
		Main.getAes().setStatus(1);
		Main.getAes().makeCall("6141112223", bill);
		Main.getAes().setStatus(0);
		assertEquals(ext, number("SELECT factura FROM calls WHERE device = ? AND phone = '6141112223'", ext));
		TsapiProvider.type("hangup");
	}

	@Test
	public void droppedCallsGetDurationOrFail() throws Exception {
		login(ext);
		mx.com.tortazo.callcenter.Bill bill = new mx.com.tortazo.callcenter.Bill();
		bill.setFactura(ext);
		bill.setTelefono("6143330000");
		// A call hung up without an answer gets duration -1 and classification 2.
		Main.getAes().setStatus(1);
		Main.getAes().makeCall("6143330000", bill);
		Main.getAes().setStatus(0);
		TsapiProvider.type("hangup");
		assertEquals(-1, number("SELECT duration FROM calls WHERE device = ? AND phone = '6143330000'", ext));
		assertEquals(2, number("SELECT classification FROM calls WHERE device = ? AND phone = '6143330000'", ext));

		Main.getAes().setStatus(1);
		Main.getAes().makeCall("6143330001", bill);
		Main.getAes().setStatus(0);
		// Pickup must open no extra database connection. After the 2.1 s wait the hangup stores a
		// duration of at least 1.
		int connections = Screen.activeConnections();
		TsapiProvider.type("answer");
		assertEquals(connections, Screen.activeConnections());
		Thread.sleep(2100);
		TsapiProvider.type("hangup");
		assertTrue(number("SELECT duration FROM calls WHERE device = ? AND phone = '6143330001'", ext) >= 1);

		Main.getAes().setStatus(1);
		Main.getAes().makeCall("6143330002", bill);
		Main.getAes().setStatus(0);
		// A row already at status 1 ends at status 2 on hangup.
		exec("UPDATE calls SET status = 1 WHERE device = ? AND phone = '6143330002'", ext);
		TsapiProvider.type("hangup");
		assertEquals(2, number("SELECT status FROM calls WHERE device = ? AND phone = '6143330002'", ext));
	}

	/**
	 * Creates the site's config if it is missing and registers this PC on a new extension under
	 * it. A separate AESConnection is logged in with that device, dials the digits and hangs up,
	 * and the method returns the phone of the first call on that extension.
	 */
	private String dialedAt(String site, String digits) throws Exception {
		int e = unique();
		if (value("SELECT id FROM configs WHERE name = ?", site) == null) {
			exec("INSERT INTO configs (id, name, connstring, username, password) VALUES (UUID(), ?, 'AVAYA#SWITCH1#CSTA#AESHOST', 'cte', 'cte')", site);
		}
		AESConnection aes = new AESConnection(true);
		aes.login(registerThisPc(e, site));
		aes.makeCall(digits);
		TsapiProvider.type("hangup");
		return (String) value("SELECT phone FROM calls WHERE device = ? ORDER BY starttime LIMIT 1", e);
	}

	private long calls() throws Exception {
		return number("SELECT COUNT(*) FROM calls WHERE device = ?", ext);
	}

	/**
	 * The agent window's first JLabel is taken as its status line.
	 */
	private static String statusText() {
		return find(Main.getAgent(), javax.swing.JLabel.class).get(0).getText();
	}

	private static String configId(String name) throws Exception {
		return (String) value("SELECT id FROM configs WHERE name = ?", name);
	}

	/** This PC registered, alone, on the extension with the named config. */
	private static Device registerThisPc(int extension, String config) throws Exception {
		// Every device with this MAC is removed first, so after the insert exactly one row holds
		// this PC.
		exec("DELETE FROM devices WHERE macaddr = ?", Utils.getMacAddress());
		SqlSession session = DataConnection.openSession();
		try {
			Device d = new Device();
			d.setExtension(extension);
			d.setMacaddr(Utils.getMacAddress());
			Config c = new Config();
			c.setId(configId(config));
			d.setConfig(c);
			new DeviceManager(session).insert(d);
			// The device is read back so the caller gets the id and config as stored.
			return new DeviceManager(session).getByExtension(extension);
		} finally {
			session.close();
		}
	}

	/**
	 * Registers under the Chihuahua config, then logs the agent in on that extension.
	 */
	private void login(int extension) throws Exception {
		registerThisPc(extension, "Chihuahua");
		loginOnThisPc(extension);
	}

	/** Logs the agent in on this PC's registered device, with a fresh AES connection. */
	private void loginOnThisPc(int extension) throws Exception {
		// The fresh connection replaces the one an earlier test left in Main. Clicking Manual
		// first keeps automatic mode from carrying over into this login.
		Main.setAes(new AESConnection());
		Main.getAgent().getButtonManual().doClick();
		Login login = Main.getLogin();
		login.getjUsername().setText("agente" + extension);
		login.getjPassword().setText("secreto");
		login.doLogin();
	}

	/**
	 * The first two text fields are taken as extension and description, in that order, and the
	 * first password field as the admin password.
	 */
	private static void fill(RegisterExtension register, String extension, String description, String password) {
		List<JTextField> fields = find(register, JTextField.class);
		fields.get(0).setText(extension);
		fields.get(1).setText(description);
		find(register, JPasswordField.class).get(0).setText(password);
	}

	/**
	 * The reply is armed before doRegister so the dialog it shows is answered. The dialog text is
	 * returned, waiting up to five seconds.
	 */
	private static String registerAnswer(RegisterExtension register, String extension, String password) throws Exception {
		Future<String> message = answer(JOptionPane.OK_OPTION);
		fill(register, extension, "Caja", password);
		register.doRegister();
		return message.get(5, TimeUnit.SECONDS);
	}
}

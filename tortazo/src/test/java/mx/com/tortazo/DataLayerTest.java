/*
 * Checks the data-layer managers against the local database. Each test seeds its own rows through
 * TestDb, mostly keyed by a number from unique(). It then calls a manager and reads the result
 * back, either through another manager call or through direct SQL. All managers in one test share
 * a single SqlSession, and where a row changes outside that session the test clears the session
 * cache before reading again. miscAndBillingCheck also opens a second session from
 * MSSQLDataConnection for the stored-procedure check.
 */
package mx.com.tortazo;

import static mx.com.tortazo.TestDb.exec;
import static mx.com.tortazo.TestDb.unique;
import static mx.com.tortazo.TestDb.value;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.util.List;

import mx.com.tortazo.alerts.Alert;
import mx.com.tortazo.alerts.AlertManager;
import mx.com.tortazo.callcenter.Bill;
import mx.com.tortazo.callcenter.BillManager;
import mx.com.tortazo.callcenter.CCCall;
import mx.com.tortazo.callcenter.CallManager;
import mx.com.tortazo.callcenter.Config;
import mx.com.tortazo.callcenter.ConfigManager;
import mx.com.tortazo.callcenter.Device;
import mx.com.tortazo.callcenter.DeviceManager;
import mx.com.tortazo.callcenter.Misc;
import mx.com.tortazo.callcenter.MiscManager;
import mx.com.tortazo.callcenter.StoredProcedureManager;
import mx.com.tortazo.callcenter.UserLoginManager;
import mx.com.tortazo.connection.DataConnection;
import mx.com.tortazo.connection.MSSQLDataConnection;
import mx.com.tortazo.security.User;
import mx.com.tortazo.security.UserManager;
import mx.com.tortazo.utils.Hasher;

import org.apache.ibatis.session.SqlSession;
import org.junit.After;
import org.junit.Test;

/** Every public call of the managers, through the mappers on the local database. */
public class DataLayerTest {
	/**
	 * JUnit 4 builds a new instance for each test method, so each test gets its own session, which
	 * close() ends after the test.
	 */
	private final SqlSession session = DataConnection.openSession();

	@After
	public void close() {
		session.close();
	}

	@Test
	public void users() throws Exception {
		// userId keeps only the digits of the username as rogaid, so "agente12345" gets rogaid
		// "12345". The agent sits at location 3, and the update puts it at status 1 on device n,
		// which the device and status lookups below depend on.
		int n = unique();
		String id = TestDb.userId("agente" + n, 3, "agent");
		exec("UPDATE users SET status = 1, device = ? WHERE id = ?", n, id);
		UserManager um = new UserManager(session);

		assertEquals(id, um.getByUsername("agente" + n).getId());
		assertEquals("agente" + n, um.getById(id).getUsername());
		assertEquals(id, um.getByRogaId("" + n).getId());
		assertEquals(id, um.getByEmail("agente" + n + "@cte.mx").getId());
		assertEquals(id, um.getByDevice(n).getId());
		assertEquals(1, um.getAllByDevice(n).size());
		assertTrue(ids(um.getAll()).contains(id));
		assertTrue(ids(um.getNames()).contains(id));
		assertTrue(ids(um.getAgents()).contains(id));
		assertTrue(ids(um.getByRole("agent")).contains(id));
		assertTrue(ids(um.getAgentsByLocation(3)).contains(id));
		assertTrue(ids(um.getAgentsByStatus(1)).contains(id));
		// The combined filter must apply both conditions: location 3 matches this agent and
		// location 2 does not.
		assertTrue(ids(um.getAgentsByStatusAndLocation(1, 3)).contains(id));
		assertFalse(ids(um.getAgentsByStatusAndLocation(1, 2)).contains(id));
		// userId stored SHA1(CONCAT(username, 'secreto')) in SQL, so the Java Hasher over the same
		// text must give the same lowercase hex string.
		assertEquals(new Hasher().SHA1("agente" + n, "secreto"), um.getHashedPass("agente" + n));
		assertEquals(um.getHashedPass("agente" + n), um.getAuthentication("agente" + n));

		User u = um.getById(id);
		u.setStatus(3);
		// updateStatus alone is checked here for the status. quickUpdate is then checked for the
		// device, and reset is expected to bring both status and device back to 0.
		um.updateStatus(u);
		assertEquals(3, um.getById(id).getStatus());
		u.setDevice(7);
		u.setStatus(2);
		um.quickUpdate(u);
		assertEquals(7, um.getById(id).getDevice());
		um.reset();
		assertEquals(0, um.getById(id).getStatus());
		assertEquals(0, um.getById(id).getDevice());
	}

	@Test
	public void roleLabelNamesOneRoleOnly() throws Exception {
		int n = unique();
		User agent = new User(TestDb.userId("solo" + n, 0, "agent"));
		User both = new User(TestDb.userId("doble" + n, 0, "admin", "manager"));
		User none = new User(TestDb.userId("nada" + n, 0));
		// getRoleString gives a label only for a single role: "Agente" for agent alone, and empty
		// for two roles or for none. getRole joins both roles with ", ".
		assertEquals("Agente", agent.getRoleString());
		assertEquals("admin, manager", both.getRole());
		assertEquals("", both.getRoleString());
		assertEquals("", none.getRoleString());
	}

	@Test
	public void updateFromBackupKeepsTheOtherColumns() throws Exception {
		int n = unique();
		String id = TestDb.userId("respaldo" + n, 2, "agent");
		// The backup User carries only id, username and rogaid. update must leave the name,
		// location 2, active flag and password hash exactly as userId stored them.
		User backup = new User(id);
		backup.setUsername("respaldo" + n);
		backup.setRogaid("" + n);
		new UserManager(session).update(backup);

		User u = new UserManager(session).getById(id);
		assertEquals("Nombre respaldo" + n, u.getName());
		assertEquals(2, u.getLocation());
		assertTrue(u.getActive());
		assertEquals(new Hasher().SHA1("respaldo" + n, "secreto"), new UserManager(session).getHashedPass("respaldo" + n));
	}

	@Test
	public void logins() throws Exception {
		String id = TestDb.userId("login" + unique(), 0);
		UserLoginManager ulm = new UserLoginManager(session);
		// Two inserts raise the count to 2 and update(id) brings it back to 0, so the count only
		// covers logins that update has not closed.
		assertEquals(0, ulm.getLogins(id).getCount());
		ulm.insert(id);
		ulm.insert(id);
		assertEquals(2, ulm.getLogins(id).getCount());
		ulm.update(id);
		assertEquals(0, ulm.getLogins(id).getCount());
	}

	@Test
	public void configs() throws Exception {
		ConfigManager cm = new ConfigManager(session);
		Config c = new Config();
		c.setName("Monterrey " + unique());
		c.setConnstring("AVAYA#SWITCH2#CSTA#AESHOST");
		c.setUsername("mty");
		c.setPassword("clave");
		// insert returns the new id. save(c) afterwards is seen under that same id, and after
		// delete, load returns null.
		String id = cm.insert(c);
		assertEquals("mty", cm.load(id).getUsername());
		c.setUsername("mty2");
		cm.save(c);
		assertEquals("mty2", cm.load(id).getUsername());
		assertTrue(cm.getAll().stream().anyMatch(x -> x.getId().equals(id)));
		cm.delete(id);
		assertNull(cm.load(id));
	}

	@Test
	public void devices() throws Exception {
		int ext = unique();
		DeviceManager dm = new DeviceManager(session);
		Device d = new Device();
		// The extension is the unique number. The device is tied to the existing Chihuahua config
		// by id only, and getByExtension is expected to fill in that config's name.
		d.setExtension(ext);
		d.setLocation("Caja " + ext);
		d.setMacaddr("00-11-22-33-" + ext);
		Config c = new Config();
		c.setId((String) value("SELECT id FROM configs WHERE name = 'Chihuahua'"));
		d.setConfig(c);
		String id = dm.insert(d);

		Device got = dm.getByExtension(ext);
		assertEquals(id, got.getId());
		assertEquals("Chihuahua", got.getConfig().getName());
		assertEquals("00-11-22-33-" + ext, value("SELECT macaddr FROM devices WHERE id = ?", id));
		assertEquals(ext, dm.get(id).getExtension());
		assertTrue(dm.getAll().stream().anyMatch(x -> x.getId().equals(id)));
		// monitor sets status 1. changeStatus finds the device by extension alone, since byExt has
		// no id, and reset brings the status back to 0.
		dm.monitor(ext);
		assertEquals(1, dm.getByExtension(ext).getStatus());
		Device byExt = new Device();
		byExt.setExtension(ext);
		byExt.setStatus(-1);
		dm.changeStatus(byExt);
		assertEquals(-1, dm.getByExtension(ext).getStatus());
		got.setLocation("Caja nueva");
		dm.update(got);
		assertEquals("Caja nueva", dm.getByExtension(ext).getLocation());
		dm.reset();
		assertEquals(0, dm.getByExtension(ext).getStatus());

		// release(ext) sets the device of the user sitting on that extension back to 0.
		String user = TestDb.userId("libera" + ext, 0);
		exec("UPDATE users SET device = ? WHERE id = ?", ext, user);
		dm.release(ext);
		assertEquals(0, value("SELECT device FROM users WHERE id = ?", user));
		dm.delete(id);
		assertNull(dm.getByExtension(ext));
	}

	@Test
	public void calls() throws Exception {
		int n = unique();
		// Both calls belong to one agent at location 2 on device n: calltype true is the incoming
		// one and false the outgoing one.
		String agent = TestDb.userId("llamadas" + n, 2);
		User u = new User(agent);
		CallManager cm = new CallManager(session);
		CCCall in = call("in" + n, true, u, n);
		CCCall out = call("out" + n, false, u, n);
		cm.insert(in);
		cm.insert(out);

		assertEquals(in.getId(), cm.getById(in.getId()).getId());
		assertEquals(agent, cm.getByUCID("out" + n).getUser().getId());
		assertTrue(ucids(cm.getIncoming()).contains("in" + n) && !ucids(cm.getIncoming()).contains("out" + n));
		assertTrue(ucids(cm.getOutgoing()).contains("out" + n) && !ucids(cm.getOutgoing()).contains("in" + n));
		assertTrue(ucids(cm.getAll()).containsAll(List.of("in" + n, "out" + n)));
		// Location lists may also hold calls from other runs, so only UCIDs ending in n are kept
		// before comparing.
		assertEquals(List.of("in" + n), ucids(cm.getIncomingByLocation(2)).stream().filter(x -> x.endsWith("" + n)).toList());
		assertEquals(List.of("out" + n), ucids(cm.getOutgoingByLocation(2)).stream().filter(x -> x.endsWith("" + n)).toList());
		assertEquals(2, cm.getAllByLocation(2).stream().filter(x -> x.getUCID().endsWith("" + n)).count());
		assertEquals(2, cm.getByAgent(agent).size());
		assertEquals(2, cm.getByDevice("" + n).size());
		// With true, only the incoming call comes back for this agent.
		assertEquals(List.of("in" + n), ucids(cm.getByAgentAndStatus(agent, true)));

		// After pickup and hangup the outgoing call has status 1 with both times set. updateEnded
		// then moves it to status 2 without touching duration 42 or classification 4.
		cm.updatePickup("out" + n);
		cm.updateHangup("out" + n);
		CCCall picked = cm.getByUCID("out" + n);
		assertEquals(1, picked.getStatus());
		assertTrue(picked.getPickuptime() != null && picked.getEndtime() != null);
		picked.setDuration(42);
		cm.updateDuration(picked);
		picked.setClassification(4);
		cm.updateClassification(picked);
		cm.updateEnded("out" + n);
		picked = cm.getByUCID("out" + n);
		assertEquals(42, picked.getDuration());
		assertEquals(Integer.valueOf(4), picked.getClassification());
		assertEquals(2, picked.getStatus());

		// update stores the factura and updateC2D the customer. isSuccessfull is true for factura
		// n, which the out call now carries, and false for n + 1, which no call carries.
		out.setFactura(n);
		out.setCustomer(5);
		cm.update(out);
		assertEquals(n, cm.getByUCID("out" + n).getFactura());
		out.setCustomer(6);
		cm.updateC2D(out);
		assertEquals(6, cm.getByUCID("out" + n).getCustomer());
		Bill b = new Bill();
		b.setFactura(n);
		assertTrue(cm.isSuccessfull(b));
		b.setFactura(n + 1);
		assertFalse(cm.isSuccessfull(b));
	}

	@Test
	public void alertsExpireAndSync() throws Exception {
		AlertManager am = new AlertManager(session);
		Alert a = new Alert();
		a.setPriority(1);
		a.setType(2);
		a.setSummary("Resumen");
		a.setDescription("Detalle");
		String id = am.insert(a);
		assertEquals("Resumen", am.getById(id).get(0).getSummary());
		a.setSummary("Otro");
		am.update(a);
		assertEquals("Otro", am.getById(id).get(0).getSummary());
		assertTrue(am.getAll().stream().anyMatch(x -> x.getId().equals(id)));

		// expire() alone keeps this alert. Once its expiry is moved a minute into the past outside
		// the session, the Runnable from sync() removes it. The cache is cleared so getById does
		// not return the session's earlier result.
		am.expire();
		assertEquals(1, am.getById(id).size());
		exec("UPDATE alerts SET expires = NOW() - INTERVAL 1 MINUTE WHERE id = ?", id);
		am.sync().run();
		session.clearCache();
		assertTrue(am.getById(id).isEmpty());
		assertFalse(am.getAll().stream().anyMatch(x -> x.getId().equals(id)));

		// a is reused here, and delete(a) must remove the row with id gone, the id returned by the
		// second insert.
		String gone = am.insert(a);
		am.delete(a);
		assertNull(value("SELECT id FROM alerts WHERE id = ?", gone));
	}

	@Test
	public void billsAndNextAfterEachSkip() throws Exception {
		int n = unique();
		String rogaid = "" + n;
		// Four bills share rogaid n. Three carry factura n: two with customer n and one with
		// customer n + 1. The fourth carries factura n + 1 with customer n + 2, and every
		// nombre_cliente is "Cliente " plus the factura.
		TestDb.bill(rogaid, n, n, "61411" + n, "Grupo", true);
		TestDb.bill(rogaid, n, n, "61422" + n, "Grupo", true);
		TestDb.bill(rogaid, n, n + 1, "61433" + n, "Grupo", true);
		TestDb.bill(rogaid, n + 1, n + 2, "61444" + n, "Grupo", true);
		BillManager bm = new BillManager(session);

		Bill next = bm.getNext(rogaid);
		assertEquals("61411" + n, next.getTelefono());
		assertEquals(rogaid, next.getUser().getRogaid());
		assertEquals("Cliente " + n, bm.getCustomerByBill(n));
		// Customer n + 2 belongs only to the factura n + 1 bill, so its name is "Cliente " + (n +
		// 1). Factura -n matches no bill and gives "".
		assertEquals("Cliente " + (n + 1), bm.getCustomerByCustomer(n + 2));
		assertEquals("", bm.getCustomerByBill(-n));
		assertEquals(next.getId(), bm.getById(next.getId()).getId());
		assertEquals(next.getId(), bm.getByPhone("61411" + n).getId());
		assertEquals(next.getId(), bm.getBill(next).getId());
		assertEquals(next.getId(), bm.guessBill(next).getId());

		// Each skip moves getNext on by one phone: first a direct skip, then a classification on
		// factura n for customer n. After grupo becomes 'Cliente' for factura n, a classification
		// for customer n + 1 moves it on to the factura n + 1 bill.
		bm.skipNumber(next);
		assertEquals("61422" + n, bm.getNext(rogaid).getTelefono());
		skipByClassification(n, n, "61422" + n);
		assertEquals("61433" + n, bm.getNext(rogaid).getTelefono());
		exec("UPDATE bills SET grupo = 'Cliente' WHERE factura = ?", n);
		skipByClassification(n, n + 1, "61433" + n);
		assertEquals("61444" + n, bm.getNext(rogaid).getTelefono());
	}

	@Test
	public void miscAndBillingCheck() throws Exception {
		MiscManager mm = new MiscManager(session);
		// The seeded security_code is "2222". Saving reasonable_time unchanged must keep its
		// value.
		assertEquals("2222", mm.load("security_code").getValue());
		Misc t = mm.load("reasonable_time");
		mm.save(t);
		assertEquals(t.getValue(), mm.load("reasonable_time").getValue());

		int n = unique();
		TestDb.bill("" + n, n, 1, "614" + n, "Grupo", true);
		TestDb.bill("" + n, n + 1, 1, "615" + n, "Grupo", false);
		SqlSession ms = MSSQLDataConnection.openSession();
		try {
			Bill active = new BillManager(session).getNext("" + n);
			// bill() stored rogaid in billing.facturas as LPAD(rogaid, 7, ' '), so it is padded
			// the same way here: 12345 becomes "  12345".
			active.getUser().setRogaid(String.format("%7s", n));
			assertEquals(1, new StoredProcedureManager(ms).isActive(active));
			// Skipping the active bill outside the session, then clearing the cache, makes getNext
			// return the factura n + 1 bill. bill() marked that one inactive, so isActive gives 0.
			exec("UPDATE bills SET skipped = 1 WHERE id = ?", active.getId());
			session.clearCache();
			Bill inactive = new BillManager(session).getNext("" + n);
			inactive.getUser().setRogaid(String.format("%7s", n));
			assertEquals(0, new StoredProcedureManager(ms).isActive(inactive));
		} finally {
			ms.close();
		}
	}

	/**
	 * Stores a call with no user or device on the given factura, customer and phone, then skips
	 * bills by that call's UCID. The cache is cleared so the next getNext sees the new skipped
	 * flags.
	 */
	private void skipByClassification(int factura, int customer, String phone) throws Exception {
		CCCall c = call("skip" + unique(), false, null, 0);
		c.setFactura(factura);
		c.setCustomer(customer);
		c.setPhone(phone);
		new CallManager(session).insert(c);
		new BillManager(session).skipBillClassification(c.getUCID());
		session.clearCache();
	}

	/**
	 * Builds an unsaved call with a fixed phone. calltype true makes it incoming, as the calls
	 * test expects.
	 */
	private static CCCall call(String ucid, boolean incoming, User u, int device) {
		CCCall c = new CCCall();
		c.setUCID(ucid);
		c.setCalltype(incoming);
		c.setUser(u);
		c.setDevice(device);
		c.setPhone("6140000000");
		return c;
	}

	private static List<String> ids(List<User> users) {
		return users.stream().map(User::getId).toList();
	}

	private static List<String> ucids(List<CCCall> calls) {
		return calls.stream().map(CCCall::getUCID).toList();
	}
}

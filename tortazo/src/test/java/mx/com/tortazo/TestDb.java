package mx.com.tortazo;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.util.Random;

/** Plain SQL on the local databases, for the tests' own data and checks. */
public class TestDb {
	private static final Random random = new Random();

	/** A number no earlier run used for the same purpose. */
	public static int unique() {
		return 10000 + random.nextInt(89999);
	}

	public static void exec(String sql, Object... params) throws Exception {
		try (Connection c = connect(); PreparedStatement ps = prepare(c, sql, params)) {
			ps.executeUpdate();
		}
	}

	/** The first column of the first row, or null. */
	public static Object value(String sql, Object... params) throws Exception {
		try (Connection c = connect(); PreparedStatement ps = prepare(c, sql, params); ResultSet rs = ps.executeQuery()) {
			return rs.next() ? rs.getObject(1) : null;
		}
	}

	/** The first column of the first row, as a number. */
	public static long number(String sql, Object... params) throws Exception {
		return ((Number) value(sql, params)).longValue();
	}

	public static String userId(String username, int location, String... roles) throws Exception {
		exec("INSERT INTO users (id, username, password, rogaid, name, email, location) VALUES (UUID(), ?, SHA1(CONCAT(?, 'secreto')), ?, ?, ?, ?)",
				username, username, username.replaceAll("\\D", ""), "Nombre " + username, username + "@cte.mx", location);
		String id = (String) value("SELECT id FROM users WHERE username = ?", username);
		for (String role : roles) exec("INSERT INTO user_roles (user_id, role) VALUES (?, ?)", id, role);
		return id;
	}

	/** A bill in the gestor's queue, active or not in the billing stand-in. */
	public static void bill(String rogaid, int factura, int customer, String telefono, String grupo, boolean active) throws Exception {
		exec("INSERT INTO bills (factura, customer, orden, telefono, grupo, nombre_cliente, rogaid) VALUES (?, ?, 1, ?, ?, ?, ?)",
				factura, customer, telefono, grupo, "Cliente " + factura, rogaid);
		exec("INSERT INTO billing.facturas VALUES (?, ?, 1, ?, LPAD(?, 7, ' '), ?)", factura, customer, telefono, rogaid, active ? 1 : 0);
	}

	private static Connection connect() throws Exception {
		return DriverManager.getConnection("jdbc:mariadb://localhost:3306/callcenter", "cte", "cte");
	}

	private static PreparedStatement prepare(Connection c, String sql, Object... params) throws Exception {
		PreparedStatement ps = c.prepareStatement(sql);
		for (int i = 0; i < params.length; i++) ps.setObject(i + 1, params[i]);
		return ps;
	}
}

package mx.com.tortazo.dialer;

import java.awt.Component;
import java.awt.Container;
import java.awt.Window;
import java.security.Permission;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;

import javax.swing.AbstractButton;
import javax.swing.JOptionPane;
import javax.swing.SwingUtilities;

import mx.com.tortazo.connection.DataConnection;

import org.apache.ibatis.datasource.pooled.PooledDataSource;
import org.apache.ibatis.session.SqlSession;

/** What the tests need of the screen, of System.exit and of the database being down. */
public class Screen {

	/** System.exit, stopped so that the test run goes on. */
	public static class Exit extends SecurityException {
		private static final long serialVersionUID = 1L;
	}

	public static void trapExit() {
		System.setSecurityManager(new SecurityManager() {
			public void checkPermission(Permission perm) {
			}

			public void checkExit(int status) {
				throw new Exit();
			}
		});
	}

	public static void releaseExit() {
		System.setSecurityManager(null);
	}

	/**
	 * Waits for the next message box, reads its text and closes it with the option; boxes that
	 * follow within two seconds (a trapped exit goes on to the next catch) are closed too.
	 */
	public static Future<String> answer(final int option) {
		return Executors.newSingleThreadExecutor().submit(new Callable<String>() {
			public String call() throws Exception {
				String first = null;
				for (int i = 0, left = 300; i < left; i++) {
					for (Window w : Window.getWindows()) {
						List<JOptionPane> panes = find(w, JOptionPane.class);
						if (w.isShowing() && !panes.isEmpty() && panes.get(0).getValue() == JOptionPane.UNINITIALIZED_VALUE) {
							final JOptionPane pane = panes.get(0);
							if (first == null) {
								first = String.valueOf(pane.getMessage());
								left = i + 20;
							}
							// after the box has shown: showing resets the value it holds
							Thread.sleep(300);
							SwingUtilities.invokeLater(() -> pane.setValue(option));
						}
					}
					Thread.sleep(100);
				}
				return first;
			}
		});
	}

	public static <T> List<T> find(Component c, Class<T> type) {
		List<T> found = new ArrayList<T>();
		if (type.isInstance(c)) found.add(type.cast(c));
		if (c instanceof Container) {
			for (Component child : ((Container) c).getComponents()) found.addAll(find(child, type));
		}
		return found;
	}

	public static void click(Container c, String text) {
		for (AbstractButton b : find(c, AbstractButton.class)) {
			if (text.equals(b.getText())) {
				b.doClick();
				return;
			}
		}
		throw new AssertionError("no button " + text);
	}

	public static <T extends Window> T showing(Class<T> type) {
		for (Window w : Window.getWindows()) {
			if (type.isInstance(w) && w.isShowing()) return type.cast(w);
		}
		return null;
	}

	public static void waitFor(Callable<Boolean> condition, int seconds) throws Exception {
		for (int i = 0; i < seconds * 10; i++) {
			if (Boolean.TRUE.equals(condition.call())) return;
			Thread.sleep(100);
		}
		throw new AssertionError("still waiting after " + seconds + " s");
	}

	/** The database unreachable, or reachable again. */
	public static void database(boolean up) {
		pool().setUrl(up ? "jdbc:mariadb://localhost:3306/callcenter" : "jdbc:mariadb://localhost:1/callcenter");
	}

	/** Connections of the pool that are handed out and not yet back. */
	public static int activeConnections() {
		return pool().getPoolState().getActiveConnectionCount();
	}

	private static PooledDataSource pool() {
		SqlSession s = DataConnection.openSession();
		PooledDataSource pool = (PooledDataSource) s.getConfiguration().getEnvironment().getDataSource();
		s.close();
		return pool;
	}
}

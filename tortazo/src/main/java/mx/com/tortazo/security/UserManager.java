/*
 * A thin data-access layer over a MyBatis SqlSession: each method asks the session for a
 * UserMapper, forwards its arguments and returns the mapper's result unchanged. The write methods
 * update, quickUpdate, updateStatus and reset commit the session right after the statement, while
 * reads never commit. When built with a null session it owns a session of its own, which the
 * caller must release with close(); a session passed in stays the caller's to close.
 */
package mx.com.tortazo.security;

import java.sql.SQLException;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import mx.com.tortazo.connection.DataConnection;

import org.apache.ibatis.session.SqlSession;

public class UserManager {
	private SqlSession session;
	/** The session opened here for a null argument, closed by close(). */
	private SqlSession opened;
	
	/**
	 * With a null session this opens its own, which close() closes. A borrowed session is never
	 * closed here.
	 */
	public UserManager(SqlSession session) {
		if(session != null){
			this.session = session;
		} else {
			// Both fields point at the same session here, which lets close() tell an owned session
			// from a borrowed one.
			this.session = this.opened = DataConnection.openSession();
		}
	}
	
	public List<User> getAll() throws Exception {
		// Each call gets a fresh mapper proxy bound to this manager's session; nothing is cached
		// between calls.
		UserMapper uMapper = session.getMapper(UserMapper.class);
		return uMapper.getAll();
	}
	
	public List<User> getAgents() throws Exception {
		UserMapper uMapper = session.getMapper(UserMapper.class);
		return uMapper.getAgents();
	}
	
	public List<User> getAgentsByLocation(int location) throws Exception {
		UserMapper uMapper = session.getMapper(UserMapper.class);
			return uMapper.getAgentsByLocation(location);
	}
	
	public List<User> getAgentsByStatus(int status) throws Exception {
		UserMapper uMapper = session.getMapper(UserMapper.class);
			return uMapper.getAgentsByStatus(status);
	}
	
	public List<User> getAgentsByStatusAndLocation(int status, int location) throws Exception {
		// The two values travel as one map, and its keys "status" and "location" must match the
		// names used by the mapped statement.
		Map<String,Integer> params = new HashMap<String,Integer>();
		params.put("status", status);
		params.put("location", location);
		UserMapper uMapper = session.getMapper(UserMapper.class);
			return uMapper.getAgentsByStatusAndLocation(params);
	}
	
	public List<User> getNames() throws Exception {
		UserMapper uMapper = session.getMapper(UserMapper.class);
		return uMapper.getAllNames();
	}
	
	public User getById(String id) throws Exception {
		UserMapper uMapper = session.getMapper(UserMapper.class);
		return uMapper.getById(id);
	}
	
	public User getByRogaId(String id) throws Exception {
		UserMapper uMapper = session.getMapper(UserMapper.class);
		return uMapper.getByRogaId(id);
	}
	
	public User getByUsername(String username) throws Exception {
		UserMapper uMapper = session.getMapper(UserMapper.class);
		return uMapper.getByUsername(username);
	}
	
	public List<User> getAllByDevice(int device) throws Exception {
		UserMapper uMapper = session.getMapper(UserMapper.class);
		return uMapper.getAllByDevice(device);
	}
	
	public User getByDevice(int device) throws Exception {
		UserMapper uMapper = session.getMapper(UserMapper.class);
		return uMapper.getByDevice(device);
	}
	
	public User getByEmail(String email) throws Exception {
		UserMapper uMapper = session.getMapper(UserMapper.class);
		return uMapper.getByEmail(email);
	}
	
	public List<User> getByRole(String role) throws Exception {
		UserMapper uMapper = session.getMapper(UserMapper.class);
		return uMapper.getByRole(role);
	}
	
	/**
	 * Returns whatever the getPass statement yields for this username, or null when MyBatis finds
	 * no row.
	 */
	public String getHashedPass(String username) throws Exception {
		UserMapper uMapper = session.getMapper(UserMapper.class);
		return uMapper.getPass(username);
	}
	
	public void update(User user) throws Exception {
		UserMapper uMapper = session.getMapper(UserMapper.class);
		uMapper.update(user);
		// Commits the session's whole transaction, so with a borrowed session any other pending
		// work on it is committed too.
		session.commit();
	}
	
	public void quickUpdate(User user) throws Exception {
		UserMapper uMapper = session.getMapper(UserMapper.class);
		uMapper.quickUpdate(user);
		session.commit();
	}
	
	public void updateStatus(User user) throws Exception {
		UserMapper uMapper = session.getMapper(UserMapper.class);
		uMapper.updateStatus(user);
		session.commit();
	}
	
	public void reset() throws SQLException {
		UserMapper uMapper = session.getMapper(UserMapper.class);
		uMapper.reset();
		session.commit();
	}

	/**
	 * Unlike the methods above, this and getAuthentication declare no checked exception; MyBatis
	 * failures reach the caller as runtime exceptions, which User.getRoles catches.
	 */
	public List<String> getRoles(String id) {
		UserMapper uMapper = session.getMapper(UserMapper.class);
		return uMapper.getRoles(id);
	}
	
	public String getAuthentication(String username) {
		UserMapper uMapper = session.getMapper(UserMapper.class);
		return uMapper.getAuthentication(username);
	}

	/**
	 * Cierra la sesión que abrió el constructor al recibir nulo. Una sesión recibida no se cierra
	 * aquí: la cierra quien la abrió.
	 */
	public void close() {
		if (this.opened != null) this.opened.close();
	}
}

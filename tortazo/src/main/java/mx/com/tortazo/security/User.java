/*
 * A serializable user record that reads its roles from the database on first use: getRoles loads
 * them through UserManager with this user's id when none were set, and getRole joins and caches
 * them. getRoleString, getStatusText and getLocationString turn the joined role and the status and
 * location codes into Spanish labels.
 */
package mx.com.tortazo.security;

import java.io.Serializable;
import java.util.List;

import mx.com.tortazo.connection.DataConnection;

import org.apache.ibatis.session.SqlSession;

public class User implements Serializable {
	private static final long serialVersionUID = -4472110044464679953L;
	private String id;
	private String username;
	private String rogaid;
	private String password = null;
	private int device;
	private int status;
	private String name;
	private Boolean active;
	private List<String> roles;
	private String role;
	private int location;
	
	public User() {}
	
	public User(String id) { 
		this.id = id;
	}

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getUsername() {
		return username;
	}

	public void setUsername(String username) {
		this.username = username;
	}

	public String getPassword() {
		return password;
	}

	public void setPassword(String password) {
		this.password = password;
	}

	public String getRogaid() {
		return rogaid;
	}

	public void setRogaid(String rogaid) {
		this.rogaid = rogaid;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}
	
	public List<String> getRoles() {
		// Only a null list triggers a load; a failed load leaves it null, so each later call opens
		// a fresh session and tries again, while an empty list is kept and never reloaded.
		if(roles == null) {
			SqlSession session = DataConnection.openSession();
			try {
				roles = new UserManager(session).getRoles(this.getId());
			} catch (Exception e) {
				e.printStackTrace();
			} finally {
				session.close();
			}
		}
		return roles;
	}

	public void setRoles(List<String> roles) {
		this.roles = roles;
	}
	
	// Joins all roles into a comma-separated string
	public String getRole() {
		// Computed once: calling setRoles after this has run leaves the cached text alone.
		// ["admin", "agent"] gives "admin, agent"; an empty or unreadable list leaves the result
		// null.
		if(role == null) {
			if(getRoles() != null) {
				if(roles.size() > 0) {
					role = "";
					for(int i = 0; i < roles.size(); i++) {
						role += roles.get(i);
						if(i != roles.size() - 1) role += ", ";
					}
				}
			}
		}
		return role;
	}
	
	public int getDevice() {
		return device;
	}

	public void setDevice(int device) {
		this.device = device;
	}

	public void setRole(String role) {
		this.role = role;
	}
	
	public String getRoleString() {
		String role = "";
		
		// Compares the whole joined text, so a user with two roles, such as "admin, agent", gets
		// ""; a null role also gives "".
		if("admin".equalsIgnoreCase(getRole())) {
			role = "Administrador";
		} else if("manager".equalsIgnoreCase(getRole())) {
			role = "Supervisor";
		} else if("agent".equalsIgnoreCase(getRole())) {
			role = "Agente";
		}
		
		return role;
	}
	
	public Boolean getActive() {
		// Null is turned into false both here and in the setter, so callers never get null.
		if(active == null) active = false;
		return active;
	}

	public void setActive(Boolean active) {
		if(active == null) active = false;
		this.active = active;
	}

	public int getStatus() {
		return status;
	}

	public void setStatus(int status) {
		this.status = status;
	}
	
	public String getStatusText() {
		String text = "";
		
		// Codes 0 to 3 have labels; any other value gives "Default".
		switch(status) {
		  case(0):
			  text = "Fuera de Linea";
			  break;
		  case(1):
			  text = "Disponible";
			  break;
		  case(2):
			  text = "Modo Manual";
			  break;
		  case(3):
			  text = "Ocupado";
			  break;
		  default:
			  text = "Default";		
		}
		
		return text;
	}

	public int getLocation() {
		return location;
	}

	public void setLocation(int location) {
		this.location = location;
	}
	
	public String getLocationString() {
		String loc = "";
		
		// Only 1 to 3 have names; 0, the value of an unset field, falls to "Sin Clasificar".
		switch(location) {
		  case(1):
			  loc = "Chihuahua";
			  break;
		  case(2):
			  loc = "Monterrey";
			  break;
		  case(3):
			  loc = "Cd. Juarez";
			  break;
		  default:
			  loc = "Sin Clasificar";		
		}
		
		return loc;
	}



}

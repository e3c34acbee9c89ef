/*
 * MyBatis mapper interface whose methods UserManager reaches through session.getMapper; each maps
 * to a statement of the same name in the mapper configuration. Single-object methods return null
 * when no row matches, and MyBatis throws when such a query returns more than one row.
 */
package mx.com.tortazo.security;

import java.util.List;
import java.util.Map;

public interface UserMapper {
		public List<User> getAll();
		public List<User> getAgents();
		public List<User> getAgentsByLocation(int location);
		public List<User> getAgentsByStatus(int status);
		public List<User> getAgentsByStatusAndLocation(Map<String,Integer> params);
		public List<User> getAllNames();
		public User getById(String id);
		public User getByRogaId(String rogaId);
		public User getByUsername(String username);
		public List<User> getAllByDevice(int device);
		public User getByDevice(int device);
		public User getByEmail(String email);
		public List<User> getByRole(String role);
		public String getPass(String username);
		public void update(User user);
		public void quickUpdate(User user);
		public void updateStatus(User user);
		public List<String> getRoles(String id);
		public void reset();
		public String getAuthentication(String username);
}

/*
 * Builds a single MyBatis session factory when the class loads, and opens sessions from it with
 * JDBC autocommit turned on.
 */
package mx.com.tortazo.connection;

import java.io.Reader;

import mx.com.tortazo.dialer.Main;

import org.apache.ibatis.io.Resources;
import org.apache.ibatis.session.SqlSession;
import org.apache.ibatis.session.SqlSessionFactory;
import org.apache.ibatis.session.SqlSessionFactoryBuilder;

public class DataConnection {
  protected static final SqlSessionFactory factory;

  static {
    try {
      Reader reader = null;
      // Main.isDebugging() is read only once, at class load, to choose DebugMapperConfig.xml or
      // MapperConfig.xml. Changing it later has no effect.
      if (!Main.isDebugging()) {
        reader = Resources.getResourceAsReader("MapperConfig.xml");
      } else {
        reader = Resources.getResourceAsReader("DebugMapperConfig.xml");
      }
      factory = new SqlSessionFactoryBuilder().build(reader);
    } catch (Exception e) {
      throw new RuntimeException("Fatal Error.  Cause: " + e, e);
    }
  }

  public static SqlSession openSession() {
    SqlSession session = factory.openSession();
    try {
      System.out.println("Trying to open session");
      // With autocommit on, each statement commits as it runs, so callers never call commit. If
      // this step throws, the error is printed and the session is still returned.
      session.getConnection().setAutoCommit(true);
    } catch (Exception e) {
      System.out.println("Sql error" + e.getMessage());
      e.printStackTrace();
    }
    return session;
  }

}

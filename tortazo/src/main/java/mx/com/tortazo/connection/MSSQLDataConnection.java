/*
 * Builds one MyBatis SqlSessionFactory from MSMapperConfig.xml when the class loads, and hands out
 * sessions with MyBatis defaults. If the build fails, class initialization fails, so any later use
 * of the class fails too.
 */
package mx.com.tortazo.connection;

import java.io.Reader;

import org.apache.ibatis.io.Resources;
import org.apache.ibatis.session.SqlSession;
import org.apache.ibatis.session.SqlSessionFactory;
import org.apache.ibatis.session.SqlSessionFactoryBuilder;

public class MSSQLDataConnection {
  protected static final SqlSessionFactory factory;

  static {
    try {
      Reader reader = Resources.getResourceAsReader("MSMapperConfig.xml");

      factory = new SqlSessionFactoryBuilder().build(reader);
    } catch (Exception e) {
      throw new RuntimeException("Fatal Error.  Cause: " + e, e);
    }
  }

  public static SqlSession openSession() {
    return factory.openSession();
  }
}
